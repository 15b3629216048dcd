/*
 * Checks the call log on the main tabs' dial tab. Calls to the same number merge into one row that
 * shows the name when one is known, and a long press deletes a row. The log comes back when the
 * tab's view is rebuilt, and a key press opens the dial screen with that digit.
 */
package com.drasatec.calls;

import static com.drasatec.AppTestSupport.waitFor;
import static com.drasatec.calls.CallsSupport.count;
import static com.drasatec.calls.CallsSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.drasatec.AppTestSupport;
import com.drasatec.R;
import com.drasatec.old.ui.activity.ToDialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DialTabTest {
    @Before
    public void phone() {
        CallsSupport.installPhoneProviders();
    }

    @Test
    public void callLogMergedByNumberLongPressDeletesAndKeysOpenTheDialScreen() throws Exception {
        CallsSupport.logCall("13800000001", "张三");
        CallsSupport.logCall("13900000002", null);
        // A second call to the first number, so three logged calls give two rows.
        CallsSupport.logCall("13800000001", "张三");
        String phone = AppTestSupport.newPhone();
        AppTestSupport.registerOnBackend(phone);
        Activity main = AppTestSupport.login(phone, AppTestSupport.PASSWORD);

        ListView log = main.findViewById(R.id.lvCallLog);
        waitFor(() -> count(log) == 2);
        assertEquals("张三", row(log, 0, R.id.call_name));
        // A number logged without a name shows the number in the name field.
        assertEquals("13900000002", row(log, 1, R.id.call_name));

        // Calls the listener directly for row 0. The dialog's title is that row's name, and its
        // positive button deletes the row.
        log.getOnItemLongClickListener().onItemLongClick(log, null, 0, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("张三", shadowOf(menu).getTitle());
        menu.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(log) == 1);
        assertEquals("13900000002", row(log, 0, R.id.call_phone));

        // the tab's view made anew (the fragment kept) shows the log again
        Fragment tong = ReflectionHelpers.<Fragment[]>getField(main, "mFragments")[0];
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        fm.beginTransaction().detach(tong).commit();
        // Each transaction runs at once, so the view is destroyed before the attach recreates it
        // and the list is looked up again.
        fm.executePendingTransactions();
        fm.beginTransaction().attach(tong).commit();
        fm.executePendingTransactions();
        ListView log2 = main.findViewById(R.id.lvCallLog);
        waitFor(() -> count(log2) == 1);

        CallsSupport.press(main, "5");
        Activity dial = AppTestSupport.next(main);
        assertEquals(ToDialActivity.class, dial.getClass());
        assertEquals("5", CallsSupport.text(dial, R.id.phone_numer));
    }
}
