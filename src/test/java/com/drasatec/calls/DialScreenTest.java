/*
 * Drives the dial screen under Robolectric, with a user logged in on the backend. Keys typed or
 * pasted build the number and filter the call log below it. The call button checks the number and
 * the user's call time before it shows a confirm dialog. The call screen that opens closes on a
 * ringing broadcast, on a hang-up or after 50 seconds. phone() installs the phone providers before
 * each test, ahead of the logCall and addContact seeding.
 */
package com.drasatec.calls;

import static com.drasatec.AppTestSupport.waitFor;
import static com.drasatec.calls.CallsSupport.count;
import static com.drasatec.calls.CallsSupport.press;
import static com.drasatec.calls.CallsSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.drasatec.AppTestSupport;
import com.drasatec.R;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.ui.activity.ToDialActivity;
import com.drasatec.wzg.call.ActCall;
import com.drasatec.wzg.call.MusicService;
import com.lzy.sdk.SDKUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DialScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        CallsSupport.installPhoneProviders();
    }

    /**
     * Registers a brand-new phone number on the backend and logs it in, so the user has no call
     * time, as the third test shows. Returns the activity that login gives back, which the tests
     * press keys on as the main tabs.
     */
    private static Activity freshUser() throws Exception {
        String phone = AppTestSupport.newPhone();
        AppTestSupport.registerOnBackend(phone);
        return AppTestSupport.login(phone, AppTestSupport.PASSWORD);
    }

    @Test
    public void typingPastingAndDeletingFilterTheCallLogWhichStaysSingleAfterReturning() throws Exception {
        CallsSupport.logCall("13800000001", "张三");
        CallsSupport.logCall("13900000002", null);
        Activity main = freshUser();
        press(main, "1");
        // Built by hand from the started intent rather than through next(), so the controller is
        // kept for the pause-to-resume cycle below.
        ActivityController<ToDialActivity> screen = Robolectric.buildActivity(ToDialActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ToDialActivity dial = screen.get();
        ListView log = dial.findViewById(R.id.lvCallLog);
        waitFor(() -> count(log) == 2);

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "3800000001"));
        // A long press on the paste key appends the clipboard text to the "1" already typed: "1" +
        // "3800000001" gives "13800000001". Only the log entry containing that number stays, so
        // two rows drop to one.
        dial.findViewById(R.id.dialPaste).performLongClick();
        assertEquals("13800000001", text(dial, R.id.phone_numer));
        assertEquals(1, count(log));

        // This number contains the first one as a substring. It is logged after the screen loaded,
        // so it appears only once the screen reloads on returning.
        CallsSupport.logCall("013800000001", null);
        // Going to the background and back reloads the log. The wait passes only at exactly two
        // rows, the two numbers containing "13800000001", so rows added on top of the old ones
        // would time it out.
        screen.pause().stop().restart().start().resume();
        waitFor(() -> count(log) == 2);

        // Eleven digits plus "2" makes twelve, the limit. The "3" would make thirteen, so it is
        // refused with the toast and the number stays at twelve digits, which no logged number
        // contains.
        press(dial, "23");
        assertEquals("号码不能超过12位...", ShadowToast.getTextOfLatestToast());
        assertEquals("138000000012", text(dial, R.id.phone_numer));
        assertEquals(0, count(log));

        // Deleting the last digit brings back the eleven-digit number and both matching rows.
        dial.findViewById(R.id.dial_del).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife take clicks again
        assertEquals("13800000001", text(dial, R.id.phone_numer));
        assertEquals(2, count(log));
    }

    @Test
    public void callBackPlacedAfterTheCreditCheckAndConfirmRingsBackAndClosesOnTheIncomingRing() throws Exception {
        CallsSupport.logCall("13800138000", "李四");
        String phone = AppTestSupport.newPhone();
        // loginWithCredit gives this user call time, so the call gets past the credit check to the
        // confirm dialog.
        Activity main = CallsSupport.loginWithCredit(phone);
        press(main, "1");
        Activity dial = AppTestSupport.next(main);
        press(dial, "3800138000");
        dial.findViewById(R.id.todial).performClick();
        // The confirm dialog appears only after the credit check answers, hence the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定拨打13800138000吗？", shadowOf(confirm).getMessage());
        // Cleared so that the next started service read below is the one this confirm starts.
        shadowOf(app).clearStartedServices();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity call = AppTestSupport.next(dial);
        assertEquals(ActCall.class, call.getClass());
        assertEquals("李四", text(call, R.id.name));
        assertEquals("13800138000", text(call, R.id.phone));
        // The last recorded SDK call holds the caller's own phone and then the dialled number.
        assertArrayEquals(new String[]{phone, "13800138000"}, SDKUtils.CALLS.get(SDKUtils.CALLS.size() - 1));
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A ringing phone-state broadcast, as when the call back arrives, makes the call screen
        // finish once the main looper runs.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.isFinishing());

        // Four deletes turn "13800138000" into "1380013", and "7777" then gives "13800137777".
        // That number is not in the log, so the second call screen shows no name.
        for (int i = 0; i < 4; i++) {
            dial.findViewById(R.id.dial_del).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        press(dial, "7777");
        dial.findViewById(R.id.todial).performClick();
        // Compared with the first dialog, so the wait ends only when a new confirm is shown.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity second = AppTestSupport.next(dial);
        assertEquals("13800137777", text(second, R.id.phone));
        assertEquals("", text(second, R.id.name));
    }

    @Test
    public void withoutCreditTheServersMessageShowsAndAnInvalidNumberIsNotCalled() throws Exception {
        Activity main = freshUser();
        press(main, "1");
        Activity dial = AppTestSupport.next(main);
        // "1" plus "23" is "123", which is rejected at once with a toast.
        press(dial, "23");
        dial.findViewById(R.id.todial).performClick();
        assertEquals("请输入合法的电话号码", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();

        // Appending gives "12345678901", eleven digits, which passes the check. The fresh user has
        // no call time, so the server's message is toasted and neither a confirm dialog nor a call
        // screen appears.
        press(dial, "45678901");
        dial.findViewById(R.id.todial).performClick();
        waitFor(() -> "通话时长不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(dial).getNextStartedActivity());
    }

    @Test
    public void callScreenRingsOnlyWhenSetAndClosesOnHangUpOrAfter50Seconds() throws Exception {
        CallsSupport.addContact("张三", "13800000001", "zhang san", "Z");
        Activity main = freshUser();
        YiUserInfo user = YiUserInfo.getUserInfo(app);
        // Ringing is switched off and persisted before the call, so opening the call screen must
        // start no service.
        user.setRingOnCall(false);
        user.persist(app);
        main.findViewById(R.id.contacts).performClick();
        Activity contacts = AppTestSupport.next(main);
        ListView list = contacts.findViewById(R.id.contactList);
        waitFor(() -> count(list) == 1);
        // Cleared here so the null check below sees only services started by the call screen.
        shadowOf(app).clearStartedServices();

        list.performItemClick(null, 0, 0);
        Activity call = AppTestSupport.next(contacts);
        assertNull(shadowOf(app).getNextStartedService());
        call.findViewById(R.id.hangUp).performClick();
        assertTrue(call.isFinishing());

        list.performItemClick(null, 0, 0);
        Activity call2 = AppTestSupport.next(contacts);
        // The second call screen closes on its own at 50 seconds: idling for 49 leaves it open,
        // and one more second finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(49));
        assertFalse(call2.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(call2.isFinishing());
    }
}
