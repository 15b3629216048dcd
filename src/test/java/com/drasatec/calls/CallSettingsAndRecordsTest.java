/*
 * Covers the dial settings screen and the call record flow for a logged-in user. The first test
 * turns each setting off and checks that YiUserInfo saves the change and the next opening shows
 * it. It also checks that turning ring-on-call back on starts MusicService. The second test places
 * a call-back, closes the call screen and waits until the backend lists the record. It then opens
 * the main screen and waits for the record in the local CallRecords table, which savedRecords
 * reads with a raw query.
 */
package com.drasatec.calls;

import static com.drasatec.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.CompoundButton;

import com.drasatec.AppTestSupport;
import com.drasatec.R;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.entity.CallRecords;
import com.drasatec.old.entity.CallWay;
import com.drasatec.old.ui.activity.ActMain;
import com.drasatec.old.ui.activity.ActSetDial;
import com.drasatec.wzg.call.ActCall;
import com.drasatec.wzg.call.MusicService;
import com.drasatec.wzg.tools.Common;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallSettingsAndRecordsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean checked(Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void callSettingsAreKeptAndRingOnCallLeavesRoomAutoJoinAlone() throws Exception {
        CallsSupport.installPhoneProviders();
        String phone = AppTestSupport.newPhone();
        AppTestSupport.registerOnBackend(phone);
        Activity main = AppTestSupport.login(phone, AppTestSupport.PASSWORD);
        // Pressing a digit on the main tab opens the dial screen, and a long press on its settings
        // button opens the settings.
        CallsSupport.press(main, "1");
        Activity dial = AppTestSupport.next(main);
        dial.findViewById(R.id.dialSetting).performLongClick();
        Activity settings = AppTestSupport.next(dial);
        assertEquals(ActSetDial.class, settings.getClass());
        settings.findViewById(R.id.callWayOut).performClick();
        // Each of these switches starts on and is turned off by one click, as the asserts show;
        // auto join is not touched and must stay on.
        for (int id : new int[]{R.id.ringOnCall, R.id.ringOnDial, R.id.vibrateOnDial}) {
            settings.findViewById(id).performClick();
        }
        YiUserInfo user = YiUserInfo.getUserInfo(app);
        assertEquals(CallWay.CALL_OUT, user.getCallWay());
        assertFalse(user.isRingOnCall() || user.isRingOnDial() || user.isVibrateOnDial());
        assertTrue(user.isAutoJoin());

        dial.findViewById(R.id.dialSetting).performLongClick();
        Activity again = AppTestSupport.next(dial);
        assertTrue(checked(again, R.id.callWayOut));
        assertFalse(checked(again, R.id.ringOnCall) || checked(again, R.id.ringOnDial) || checked(again, R.id.vibrateOnDial));
        // Clearing the started services first makes the next started service the one this click
        // caused.
        shadowOf(app).clearStartedServices();
        again.findViewById(R.id.ringOnCall).performClick();
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Reads rows through DBFlow's model adapter so fields are loaded the way the app loads them;
     * try-with-resources closes the cursor.
     */
    private static List<CallRecords> savedRecords(String to) {
        ModelAdapter<CallRecords> adapter = FlowManager.getModelAdapter(CallRecords.class);
        List<CallRecords> list = new ArrayList<>();
        try (Cursor c = FlowManager.getWritableDatabase().rawQuery("SELECT * FROM CallRecords WHERE to_phone=?", new String[]{to})) {
            while (c.moveToNext()) {
                CallRecords r = adapter.newInstance();
                adapter.loadFromCursor(c, r);
                list.add(r);
            }
        }
        return list;
    }

    @Test
    public void aCallBackIsReportedWhenItsScreenClosesAndTheDialTabSavesTheBackendsRecord() throws Exception {
        CallsSupport.installPhoneProviders();
        String callee = AppTestSupport.newPhone();
        Activity main = CallsSupport.loginWithCredit(AppTestSupport.newPhone());
        CallsSupport.press(main, "1");
        Activity dial = AppTestSupport.next(main);
        // The first digit was already pressed on the main tab, so only the rest of the number is
        // typed here.
        CallsSupport.press(dial, callee.substring(1));
        dial.findViewById(R.id.todial).performClick();
        // The dial button asks for confirmation first; its positive button then starts the call
        // screen, which is awaited as a started intent.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(dial).peekNextStartedActivity() != null);
        // The call screen is built from that intent and taken through its lifecycle by hand, so
        // hanging up and destroying it is what leads to the report.
        ActivityController<ActCall> call = Robolectric.buildActivity(ActCall.class, shadowOf(dial).getNextStartedActivity()).setup();
        call.get().findViewById(R.id.hangUp).performClick();
        call.pause().stop().destroy();
        String session = Common.getValue("sessionId");
        // The backend's call record list is polled with the current session until it names the
        // callee.
        waitFor(() -> AppTestSupport.post("/moblie/getCallRecords.do", "sessionId", session).contains(callee));

        Robolectric.buildActivity(ActMain.class).setup();
        // A fresh main screen is what brings the backend record into the local table, so the wait
        // is for exactly one row for the callee. Its sender must be the logged-in user's
        // xusername.
        waitFor(() -> savedRecords(callee).size() == 1);
        CallRecords record = savedRecords(callee).get(0);
        assertEquals(Common.getValue("xusername"), record.from_weuser);
    }
}
