/*
 * Checks the address book screen against contacts held in the test's fake contacts provider. The
 * checks cover sort order and section letters, the letter bar's bubble, a reload when contacts
 * change, a recreated activity keeping its list, search by number, name, sort key and initials,
 * and a tap that places a call-back through SDKUtils.
 */
package com.drasatec.calls;

import static com.drasatec.AppTestSupport.waitFor;
import static com.drasatec.calls.CallsSupport.count;
import static com.drasatec.calls.CallsSupport.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatec.AppTestSupport;
import com.drasatec.R;
import com.drasatec.old.ui.activity.ActContactActivity;
import com.drasatec.wzg.call.ActCall;
import com.lzy.sdk.SDKUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    @Test
    public void contactsWithLetterBarAndSearchAndATapPlacesACallBack() throws Exception {
        CallsSupport.installPhoneProviders();
        CallsSupport.addContact("张三", "13800000001", "zhang san", "Z");
        CallsSupport.addContact("Alice", "13600000003", "Alice", "A");
        CallsSupport.addContact("李四", "13900000002", "li si", "L");
        String phone = AppTestSupport.newPhone();
        AppTestSupport.registerOnBackend(phone);
        Activity main = AppTestSupport.login(phone, AppTestSupport.PASSWORD);
        main.findViewById(R.id.contacts).performClick();
        Activity book = AppTestSupport.next(main);
        ListView list = book.findViewById(R.id.contactList);
        // Contacts load asynchronously, so the count is polled. Rows come in sort-key order, which
        // puts Alice first and the Z entry last.
        waitFor(() -> count(list) == 3);
        assertEquals("Alice", row(list, 0, R.id.contactName));
        assertEquals("A", row(list, 0, R.id.contactAlpha));
        assertEquals("Z", row(list, 2, R.id.contactAlpha));

        View bar = book.findViewById(R.id.contactAlaphaRule);
        // The first pass touches the bar as first loaded. The second adds a contact and forces the
        // loader to reload, checking that the bar still works with the new cursor.
        for (String added : new String[]{null, "Bob"}) {
            if (added != null) { // the phone's contacts change while the page is open
                CallsSupport.addContact(added, "13700000004", added, "B");
                ((FragmentActivity) book).getSupportLoaderManager().getLoader(0).onContentChanged();
                waitFor(() -> count(list) == 4);
            }
            // A touch two pixels above the bar's bottom lands on its last letter, so the bubble
            // must read Z.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 2, 0));
            boolean bubble = false;
            // The bubble is searched for among the views held by the window manager shadow: any
            // shown TextView reading Z counts.
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(book.getSystemService(WindowManager.class))).getViews()) {
                bubble |= v instanceof TextView && v.isShown() && "Z".contentEquals(((TextView) v).getText());
            }
            assertTrue(bubble);
        }
        // A second, separate activity is used so that recreating it leaves the screen under test
        // alone.
        ActivityController<ActContactActivity> turned = Robolectric.buildActivity(ActContactActivity.class).setup();
        waitFor(() -> count(turned.get().findViewById(R.id.contactList)) == 4);
        turned.recreate(); // the screen turns: the loader hands the same cursor to the new page
        waitFor(() -> count(turned.get().findViewById(R.id.contactList)) == 4);

        EditText search = book.findViewById(R.id.contactSearchText);
        // Each case is a search text and the only contact it may leave: a number prefix, a
        // character of the name, a sort key typed without spaces, and the initials of a sort key.
        String[][] cases = {{"1390", "李四"}, {"张", "张三"}, {"lisi", "李四"}, {"zs", "张三"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            assertEquals(c[0], 1, count(list));
            assertEquals(c[0], c[1], row(list, 0, R.id.contactName));
        }

        // The first row is the only match of the last search, so the call screen must be for that
        // contact. The newest entry in SDKUtils.CALLS pairs the caller's phone with the contact's
        // number.
        list.performItemClick(null, 0, 0);
        Activity call = AppTestSupport.next(book);
        assertEquals(ActCall.class, call.getClass());
        assertEquals("张三", CallsSupport.text(call, R.id.name));
        assertArrayEquals(new String[]{phone, "13800000001"}, SDKUtils.CALLS.get(SDKUtils.CALLS.size() - 1));
    }
}
