/*
 * Robolectric tests cover the settings reached from the me tab: local notification switches,
 * privacy switches kept on the backend, the update check and download, and message settings handed
 * to the IM SDK. Each test registers and logs in a fresh user through MeTest's helpers. Screens
 * are opened by clicking a row and taking the next started activity. Server state is seeded or
 * read with direct backend posts, and the backend log is counted to tell when an update check
 * reached the server. The SDK core is stopped after every test.
 */
package com.drasatec.me;

import static com.drasatec.AppTestSupport.PASSWORD;
import static com.drasatec.AppTestSupport.backendLog;
import static com.drasatec.AppTestSupport.launch;
import static com.drasatec.AppTestSupport.login;
import static com.drasatec.AppTestSupport.newPhone;
import static com.drasatec.AppTestSupport.next;
import static com.drasatec.AppTestSupport.post;
import static com.drasatec.AppTestSupport.registerOnBackend;
import static com.drasatec.AppTestSupport.waitFor;
import static com.drasatec.me.MeTest.dialogText;
import static com.drasatec.me.MeTest.meTab;
import static com.drasatec.me.MeTest.tap;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drasatec.Host;
import com.drasatec.R;
import com.drasatec.old.ui.activity.ActSetNews;
import com.drasatec.old.ui.me.ActNewsNotify;
import com.drasatec.wzg.tools.Common;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.core.YiCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void dropXmppSession() {
        YiCore.stop();
    }

    /** A new user, logged in, on the me tab. */
    private static Activity me() throws Exception {
        // Registers the phone on the backend before the UI login, so meTab can sign in with the
        // shared password.
        String phone = newPhone();
        registerOnBackend(phone);
        return meTab(phone);
    }

    /**
     * Clicks the row and returns the activity it started. The calling screen stays open, so the
     * same row can be opened again from it.
     */
    private static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return next(from);
    }

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** Publishes an update package on the backend, as the release process would. */
    private static void publish(String versionNum, byte[] apk) throws Exception {
        // Builds a multipart/form-data request by hand with the boundary b0, sent to the backend's
        // publish endpoint.
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8080/moblie/publishVersion.do").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        String head = "";
        // Each text part is the boundary line, a Content-Disposition header naming the field, a
        // blank line and the value, every line ending in CRLF.
        for (String[] f : new String[][] {{"version", "view_version_for_android_user"}, {"versionNum", versionNum}}) {
            head += "--b0\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n";
        }
        try (OutputStream out = c.getOutputStream()) {
            // The file part follows the text parts, then the raw package bytes and the closing
            // boundary with its trailing dashes.
            out.write((head + "--b0\r\nContent-Disposition: form-data; name=\"apk\"; filename=\"zhima.apk\"\r\n\r\n").getBytes(UTF_8));
            out.write(apk);
            out.write("\r\n--b0--\r\n".getBytes(UTF_8));
        }
        // The backend answers with JSON. Any code other than 0 fails the test before the app is
        // started.
        assertTrue(new String(c.getInputStream().readAllBytes(), UTF_8).contains("\"code\":0"));
    }

    /** How many update checks the backend has answered with "none newer" (its log). */
    private static long noneNewerAnswers() throws Exception {
        // Counts update-endpoint lines that end in -> 1, the answer logged when nothing newer
        // exists. Comparing this count before and after lets a test wait for a check it triggered
        // itself.
        return backendLog().lines()
                .filter(l -> l.contains("/moblie/updatedVersion.do ") && l.endsWith("-> 1")).count();
    }

    @Test
    public void notificationSwitchesAreKept() throws Exception {
        Activity setting = open(me(), R.id.meSetting);
        Activity notify = open(setting, R.id.newTip);
        // Defaults for a new install: notifications on and vibration off.
        assertTrue(checked(notify, R.id.switchNotifyNews));
        assertFalse(checked(notify, R.id.switchVibrateNews));
        notify.findViewById(R.id.switchNotifyNews).performClick();
        notify.findViewById(R.id.switchVibrateNews).performClick();
        // Reopening from settings builds a new screen, so the asserted states come from what was
        // stored. The ring switch, never touched, is expected on.
        Activity again = open(setting, R.id.newTip);
        assertFalse(checked(again, R.id.switchNotifyNews));
        assertTrue(checked(again, R.id.switchRingNews));
        assertTrue(checked(again, R.id.switchVibrateNews));
    }

    @Test
    public void privacySwitchesAreLoadedFromAndSavedOnTheServer() throws Exception {
        Activity setting = open(me(), R.id.meSetting);
        String session = Common.getValue("sessionId");
        // The need-to-ask option is set on the server before the screen opens, so the checked
        // switch proves it is loaded from the server.
        post("/moblie/savePersonAppSet.do", "sessionId", session, "functionName", "add_me_need_ask", "value", "1");
        Activity privacy = open(setting, R.id.setting_private);
        waitFor(() -> checked(privacy, R.id.switchNeedVertify));
        assertFalse(checked(privacy, R.id.switchFriend));
        privacy.findViewById(R.id.switchFriend).performClick();
        // Tapping the friend switch saves at once. Polling the stored settings shows
        // hold_me_push_phonebook set to 1.
        waitFor(() -> post("/moblie/getPersonAppSet.do", "sessionId", session).contains("\"hold_me_push_phonebook\":\"1\""));
        post("/moblie/logout.do", "sessionId", session); // an expired session's answer has no data
        Activity expired = open(setting, R.id.setting_private);
        // After logout the load answer carries no data. The sleep lets the request return, and
        // idling the main looper runs its callback. The switch then stays unchecked instead of
        // showing the earlier server value.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(checked(expired, R.id.switchNeedVertify));
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndCheckedAndWithNoneNewerTheCheckSaysSo() throws Exception {
        // The published package is 50000 zero bytes, not an installable app, so the download
        // completes but the check of the downloaded file fails.
        byte[] notThisApp = new byte[50000];
        publish("1.0.1", notThisApp);
        Activity main = me();
        Activity setting = open(main, R.id.meSetting);
        // Version 1.0.1 on the server is newer than the installed app, so the settings screen
        // shows the new-version marker once its check returns.
        waitFor(() -> setting.findViewById(R.id.has_new).getVisibility() == View.VISIBLE);
        setting.findViewById(R.id.upload_version).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.dialogTitle);
        assertEquals("你确定要升级吗？", title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.dialogYes).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
        // Max and progress both equal the package length, so the size came from the download and
        // every byte was read. The dialog is then dismissed and no installer activity starts.
        assertEquals(notThisApp.length, progress.getMax());
        assertEquals(notThisApp.length, progress.getProgress());
        assertFalse(progress.isShowing());
        assertNull(shadowOf(setting).getNextStartedActivity());

        Application app = RuntimeEnvironment.getApplication();
        // Raising the installed versionName to 99.0 makes the same published 1.0.1 older, so the
        // next check must answer that nothing is newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "99.0";
        long answered = noneNewerAnswers();
        // The count taken just before opening separates this screen's check from any earlier ones.
        Activity latest = open(main, R.id.meSetting);
        waitFor(() -> noneNewerAnswers() > answered); // the check reached the server, which has none newer
        Thread.sleep(300); // the answer's way back
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, latest.findViewById(R.id.has_new).getVisibility());
        latest.findViewById(R.id.upload_version).performClick();
        // When nothing is newer, the row shows an information dialog instead of the upgrade
        // question.
        assertEquals("你已经是最新版本", dialogText());
    }

    @Test
    public void messageSettingsApplyAutoJoinAndReceiptsToTheSdkAndTheNextStartAppliesTheKeptOnes() throws Exception {
        String phone = newPhone();
        registerOnBackend(phone);
        login(phone, PASSWORD);
        YiIMSDK sdk = YiIMSDK.getInstance();
        // Started directly, with a 300 ms wait, rather than through the menus.
        Activity news = Host.start(new Intent(RuntimeEnvironment.getApplication(), ActSetNews.class), 300);
        assertTrue(checked(news, R.id.setRoomAutojoin));
        news.findViewById(R.id.setRoomAutojoin).performClick();
        // The switch changes the SDK singleton immediately, not only the stored value.
        assertFalse(sdk.isAutoJoinRoom());
        // The receipt row has only an onClick in its layout, so it is found by its label.
        tap(news.getWindow().getDecorView(), "消息回执");
        Activity receipt = next(news);
        receipt.findViewById(R.id.switchReceipt).performClick();
        receipt.findViewById(R.id.switchReceiptRequest).performClick();
        assertTrue(sdk.isMessageReceipt());
        assertFalse(sdk.isMessageReceiptRequest());
        tap(news.getWindow().getDecorView(), "消息回执");
        Activity again = next(news);
        // Reopening shows the stored states: receipt on and request off, as set, and response on
        // although it was never touched.
        assertTrue(checked(again, R.id.switchReceipt));
        assertFalse(checked(again, R.id.switchReceiptRequest));
        assertTrue(checked(again, R.id.switchReceiptResponse));
        tap(news.getWindow().getDecorView(), "消息提醒");
        assertEquals(ActNewsNotify.class, next(news).getClass());

        // The SDK is set to the opposite of the stored values first, so the assertions after
        // launch can only pass if startup reapplies the kept settings.
        sdk.setAutoJoinRoom(true); // a new process starts with the SDK's defaults
        sdk.setMessageReceipt(false);
        sdk.setMessageReceiptRequest(true);
        launch();
        assertFalse(sdk.isAutoJoinRoom());
        assertTrue(sdk.isMessageReceipt());
        assertFalse(sdk.isMessageReceiptRequest());
    }
}
