/*
 * Robolectric tests for crash reporting and for the Baidu PCS upload helper. The first test
 * crashes a thread under the default uncaught-exception handler, then checks the report file
 * written under files/crash, the uploaded copy that appears in a directory under the temp dir, the
 * toast shown, and that the process was killed. The second test clears BaiduPcs's static client
 * and token by reflection, then checks that upload returns null without a token or a file and
 * copies the file once a token is set.
 */
package com.drasatec.views;

import static com.drasatec.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcsdemo.BaiduPcs;
import com.dalvitec.support.common.YiCrashHandler;
import com.drasatec.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * Local directory where uploads from BaiduPcs appear in these tests; both tests read the
     * uploaded files back from it.
     */
    private static final File PCS = new File(System.getProperty("java.io.tmpdir"), "pcs/apps/wp2pcs");

    @Test
    public void anUncaughtExceptionWritesTheReportAndUploadsIt() throws Exception {
        // Mounted external storage lets the handler take its storage path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        YiCrashHandler.setUsername(null); // no one logged in: the upload goes under the date
        // Denies phone-state access, so the report has to be built without telephony details.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The app is expected to have installed YiCrashHandler as the default handler by the time
        // a test runs.
        assertTrue(handler instanceof YiCrashHandler);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("测试崩溃");
        });
        // Exit is refused only around the crash, and allowExit sits in finally so it is restored
        // even if join is interrupted.
        Host.refuseExit();
        try {
            crashing.start();
            crashing.join(); // the handler waits 3 s, then ends the process
        } finally {
            Host.allowExit();
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        File[] reports = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash").listFiles();
        // Exactly one report is expected, so the crash directory must start empty.
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("MODEL=" + Build.MODEL) && report.contains("IllegalStateException: 测试崩溃"));
        // The first eight characters of the report's name name the upload folder, matching the
        // no-user case set above.
        File uploaded = new File(PCS, reports[0].getName().substring(0, 8) + "/" + reports[0].getName());
        // The upload is asynchronous, so equal lengths are polled for.
        waitFor(() -> uploaded.length() == reports[0].length());
        waitFor(() -> "很抱歉，程序出现异常，即将退出...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void baiduPcsUploadsUnderAPathAndGivesNothingWithoutTokenOrFile() throws Exception {
        File log = File.createTempFile("log", ".txt");
        Files.write(log.toPath(), "日志".getBytes(StandardCharsets.UTF_8));
        Field client = BaiduPcs.class.getDeclaredField("pcsClient");
        client.setAccessible(true);
        // Clearing the static client and token sends upload down its no-token path.
        client.set(null, null);
        BaiduPcs.mToken = null;
        assertNull(BaiduPcs.upload(log, "views/" + log.getName(), null));

        BaiduPcs.setToken("YOUR_ACCESS_TOKEN");
        // A file that does not exist yields null even with a token set.
        assertNull(BaiduPcs.upload(new File(log.getPath() + ".gone"), "views/gone.txt", null));
        BaiduPCSActionInfo.PCSFileInfoResponse response = BaiduPcs.upload(log, "views/" + log.getName(), null);
        // Success shows as error code 0 and a size equal to the local file's length.
        assertEquals(0, response.status.errorCode);
        assertEquals(log.length(), response.commonFileInfo.size);
        assertEquals("日志", new String(Files.readAllBytes(new File(PCS, "views/" + log.getName()).toPath()), StandardCharsets.UTF_8));
    }
}
