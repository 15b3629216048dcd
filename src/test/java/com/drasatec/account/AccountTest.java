/*
 * Drives the account screens end to end under Robolectric, against the backend and XMPP server the
 * tests reach. It covers launching with and without a saved login, registration by SMS code,
 * password reset and change, login errors, the agreement and about pages, logout, and the legacy
 * in-band registration. Each test makes its own user with a fresh phone number and walks the real
 * activities by tapping views and typing text. It then checks toasts, dialogs, started activities,
 * backend replies and the XMPP session. The private helpers at the bottom do the tapping, typing
 * and dialog reading, and dropXmppSession runs around every test so no test inherits another's
 * session.
 */
package com.drasatec.account;

import static com.drasatec.AppTestSupport.PASSWORD;
import static com.drasatec.AppTestSupport.launch;
import static com.drasatec.AppTestSupport.newPhone;
import static com.drasatec.AppTestSupport.next;
import static com.drasatec.AppTestSupport.post;
import static com.drasatec.AppTestSupport.registerOnBackend;
import static com.drasatec.AppTestSupport.smsCode;
import static com.drasatec.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatec.AppTestSupport;
import com.drasatec.Host;
import com.drasatec.R;
import com.drasatec.old.MyWebViewActivity;
import com.drasatec.old.common.YiUserInfo;
import com.drasatec.old.ui.activity.ActLogin;
import com.drasatec.old.ui.activity.ActLoginRegActivity;
import com.drasatec.old.ui.activity.ActMain;
import com.drasatec.old.ui.activity.ActRegister;
import com.drasatec.old.ui.activity.ActSetPwd;
import com.drasatec.old.ui.activity.ActUserInfoActivity;
import com.drasatec.old.ui.activity.ActWelcome;
import com.drasatec.old.ui.me.ActAbout;
import com.drasatec.old.ui.me.ActFrogetPwd;
import com.drasatec.wzg.tools.Common;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.core.YiCore;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** Each test starts, and ends, as a new app process would: no XMPP session left over. */
    @Before
    @After
    public void dropXmppSession() {
        // Running as both @Before and @After means a test that fails halfway still leaves no
        // session for the next one.
        YiCore.stop();
    }

    @Test
    public void startShowsWelcomeThenChooserAndWithASavedLoginLogsInToXmppAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.bindServices(app);
        // The app starts through its package launch intent, as the launcher would start it, so the
        // first screen must be the welcome screen.
        Activity welcome = Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 1500);
        assertEquals(ActWelcome.class, welcome.getClass());
        // With no saved login, the welcome screen moves on to the login/register chooser.
        assertEquals(ActLoginRegActivity.class, Host.follow(welcome, 500).getClass());

        // A user who logged in once and was then dropped from XMPP models a restart with saved
        // credentials: launching again must skip the chooser and land on the main tabs.
        String phone = newPhone();
        registerOnBackend(phone);
        AppTestSupport.login(phone, PASSWORD);
        YiCore.stop();
        assertEquals(ActMain.class, launch().getClass());
        // Authentication finishes after the main screen opens, so it is polled. The XMPP name is
        // the phone number with a "zm" prefix.
        waitFor(() -> YiIMSDK.getInstance().authed());
        assertEquals("zm" + phone, YiCore.getCurrentUserName());
    }

    @Test
    public void registerWithSmsCodePasswordAndProfileThenTheNewAccountLogsIn() throws Exception {
        Activity chooser = launch();
        click(chooser, R.id.toregiest);
        Activity reg = next(chooser);
        // An empty number is refused by a toast that is already there when the click returns,
        // while the too-short number below is reported in a dialog that has to be polled.
        click(reg, R.id.getCode);
        assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.edt_phone, "12345");
        click(reg, R.id.getCode);
        waitFor(() -> "手机号不合法".equals(dialogMsg()));

        String phone = newPhone();
        type(reg, R.id.edt_phone, phone);
        click(reg, R.id.getCode);
        // A valid new number makes the backend issue a code, which is read back through smsCode
        // once it exists.
        waitFor(() -> smsCode(phone) != null);
        // A wrong code is rejected first, so the retry with the real code proves the code is
        // really checked.
        type(reg, R.id.edt_code, "0000000");
        click(reg, R.id.submit);
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.edt_code, smsCode(phone));
        click(reg, R.id.submit);

        Activity pwd = next(reg);
        assertEquals(ActSetPwd.class, pwd.getClass());
        type(pwd, R.id.password, PASSWORD);
        // A confirmation that differs from the password must be refused before the matching pair
        // is accepted.
        type(pwd, R.id.surepassword, PASSWORD + "x");
        click(pwd, R.id.regiset);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.surepassword, PASSWORD);
        click(pwd, R.id.regiset);

        Activity info = next(pwd);
        assertEquals(ActUserInfoActivity.class, info.getClass());
        click(info, R.id.img);
        // Tapping the photo entry in the picker dialog starts an activity. Its result is faked
        // below with a 64x64 bitmap in the "data" extra.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), info.getString(R.string.str_choise_photo));
        Bitmap avatar = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", avatar));
        ImageView img = info.findViewById(R.id.img);
        // The comparison is by identity, so the screen must show exactly the bitmap that was
        // returned.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() == avatar);
        type(info, R.id.nickname, "小芝");
        click(info, R.id.next);

        // Saving the profile leads to the login screen, where the new account signs in.
        Activity main = logIn(next(info), phone, PASSWORD);
        assertEquals(ActMain.class, main.getClass());
        assertTrue(YiIMSDK.getInstance().authed());
        assertEquals("zm" + phone, YiCore.getCurrentUserName());
        String me = post("/moblie/user_login.do", "phone", phone, "password", PASSWORD);
        // The backend's own login reply must carry the nickname and an uploaded head photo path,
        // proving the profile reached the server and not only the screen.
        assertTrue(me, me.contains("\"username\":\"小芝\"") && me.contains("\"head_photo\":\"/uploads/headPhoto/"));
        click(main, R.id.tabMe);
        waitFor(() -> "小芝".equals(((TextView) main.findViewById(R.id.username)).getText().toString()));
        ImageView head = main.findViewById(R.id.meHead);
        // The me tab loads the head photo back; a width of 64 matches the bitmap picked earlier.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 64);
    }

    @Test
    public void forgottenPasswordSetsANewOneThatLogsIn() throws Exception {
        String phone = newPhone();
        registerOnBackend(phone);
        Activity chooser = launch();
        click(chooser, R.id.tologin);
        Activity login = next(chooser);
        // The title's right button on the login screen opens the reset flow, which uses the same
        // SMS-code screen as registration.
        click(login, R.id.title_right_btn);
        Activity reg = next(login);
        type(reg, R.id.edt_phone, newPhone());
        click(reg, R.id.getCode);
        // A number that was never registered is refused in a dialog.
        waitFor(() -> "该手机号未注册".equals(dialogMsg()));

        type(reg, R.id.edt_phone, phone);
        // The code left from registration is kept so the wait ends only when a new reset code has
        // been issued; reading smsCode at once could return the old one.
        String registerCode = smsCode(phone);
        click(reg, R.id.getCode);
        waitFor(() -> !registerCode.equals(smsCode(phone)));
        type(reg, R.id.edt_code, smsCode(phone));
        click(reg, R.id.submit);
        Activity pwd = next(reg);
        type(pwd, R.id.password, "new12345");
        type(pwd, R.id.surepassword, "new12345");
        click(pwd, R.id.regiset);

        // Only the new password is typed here, so reaching the main tabs proves the reset took
        // effect.
        Activity main = logIn(next(pwd), phone, "new12345");
        assertEquals(ActMain.class, main.getClass());
        assertTrue(YiIMSDK.getInstance().authed());
    }

    @Test
    public void loginRefusesAnIllegalNameAndAWrongPasswordThenOpensTheMainTabs() throws Exception {
        String phone = newPhone();
        registerOnBackend(phone);
        Activity chooser = launch();
        click(chooser, R.id.tologin);
        Activity login = next(chooser);
        type(login, R.id.loginUsername, "Zhi1");
        type(login, R.id.loginPassword, PASSWORD);
        click(login, R.id.login);
        // A name that is not a phone number is refused at once in a dialog, with no wait for the
        // backend.
        assertEquals(login.getString(R.string.err_illegal_username), dialogMsg());
        type(login, R.id.loginUsername, phone);
        type(login, R.id.loginPassword, "wrong12");
        click(login, R.id.login);
        waitFor(() -> "手机号或密码错误".equals(dialogMsg()));
        // A backend-refused password must leave XMPP unauthenticated.
        assertFalse(YiIMSDK.getInstance().authed());

        // The same login screen then accepts the right password.
        Activity main = logIn(login, phone, PASSWORD);
        assertEquals(ActMain.class, main.getClass());
        assertTrue(YiIMSDK.getInstance().authed());
        assertEquals("zm" + phone, YiCore.getCurrentUserName());
    }

    @Test
    public void agreementAboutUsAndAboutTextShowTheBackendsPages() throws Exception {
        Activity chooser = launch();
        click(chooser, R.id.toregiest);
        Activity reg = next(chooser);
        // The agreement link on the register screen opens the web page activity.
        click(reg, R.id.toaggre);
        assertPage(next(reg), "/agreement_user.html", "用户协议");

        String phone = newPhone();
        registerOnBackend(phone);
        // The about-us entry is in settings, so a user is registered and logged in first.
        Activity setting = settings(AppTestSupport.login(phone, PASSWORD));
        click(setting, R.id.about);
        assertPage(next(setting), "/company_info.html", "关于我们");

        Activity about = Host.start(new Intent(RuntimeEnvironment.getApplication(), ActAbout.class), 500);
        TextView content = about.findViewById(R.id.content);
        // ActAbout fills its text after the screen opens, so the test polls until the text shows.
        // It then checks that the text is part of the about_us reply fetched with the same
        // session.
        waitFor(() -> content.getText().length() > 0);
        assertTrue(post("/moblie/about_us.do", "sessionId", Common.getValue("sessionId")).contains(content.getText()));
    }

    @Test
    public void logoutClosesTheMainScreenDisconnectsAndStopsTheAutoLogin() throws Exception {
        String phone = newPhone();
        registerOnBackend(phone);
        Activity main = AppTestSupport.login(phone, PASSWORD);
        Activity setting = settings(main);
        click(setting, R.id.meLogout);
        // The yes button of the confirmation dialog carries out the logout.
        ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.dialogYes).performClick();
        assertEquals(ActLogin.class, next(setting).getClass());
        waitFor(() -> main.isFinishing() && !YiIMSDK.getInstance().authed());
        // A new launch stops at the chooser because the saved password was cleared, both in the
        // user info stored under the zm name and in Common, as the asserts below check.
        assertEquals(ActLoginRegActivity.class, launch().getClass());
        assertNull(YiUserInfo.getUserInfo(main, "zm" + phone).getPassword());
        assertNull(Common.getPassword());
    }

    @Test
    public void changedPasswordIsUsedByTheNextAutomaticLogin() throws Exception {
        String phone = newPhone();
        registerOnBackend(phone);
        Activity setting = settings(AppTestSupport.login(phone, PASSWORD));
        click(setting, R.id.forget_pwd);
        Activity change = next(setting);
        assertEquals(ActFrogetPwd.class, change.getClass());
        type(change, R.id.old_pwd, PASSWORD);
        type(change, R.id.new_pwd, "new12345");
        type(change, R.id.sure_new_pwd, "new54321");
        click(change, R.id.title_right_btn);
        // A new password that differs from its confirmation is refused by toast.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.sure_new_pwd, "new12345");
        click(change, R.id.title_right_btn);
        // The screen finishing is the sign that the change was accepted.
        waitFor(change::isFinishing);

        YiCore.stop();
        // Dropping XMPP and launching again makes the app log in on its own with what it saved, so
        // succeeding here shows the changed password is the one it now uses.
        assertEquals(ActMain.class, launch().getClass());
        waitFor(() -> YiIMSDK.getInstance().authed());
        assertEquals("zm" + phone, YiCore.getCurrentUserName());
    }

    @Test
    public void legacyInBandRegistrationChecksItsFieldsAndStoresTheVCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.bindServices(app);
        Activity reg = Host.start(new Intent(app, ActRegister.class), 500);
        type(reg, R.id.register_username, "ab");
        type(reg, R.id.register_nickname, "老芝");
        type(reg, R.id.register_password, PASSWORD);
        type(reg, R.id.register_smscode, "1234");
        click(reg, R.id.title_right_btn);
        // A two-letter username is refused before anything is sent.
        assertEquals(reg.getString(R.string.err_illegal_username), dialogMsg());

        // System.nanoTime in base 36 gives a name that is unlikely to clash with users from
        // earlier runs.
        String user = "lg" + Long.toString(System.nanoTime(), 36);
        type(reg, R.id.register_username, user);
        click(reg, R.id.title_right_btn);
        waitFor(() -> reg.getString(R.string.err_register_success).equals(dialogMsg()));
        // A separate plain-text XMPP connection logs in as the new user. This proves the account
        // exists and lets the test read back the nickname stored in its vCard.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
                .setHost("127.0.0.1").setPort(5222).setSecurityMode(SecurityMode.disabled).setUsernameAndPassword(user, PASSWORD).build());
        c.connect().login();
        assertEquals("老芝", VCardManager.getInstanceFor(c).loadVCard().getNickName());
        c.disconnect();
    }

    /** A tap, then the main looper runs what it posted (ButterKnife takes one tap per frame). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly with no key events. Text watchers on the field still run, as setText
     * notifies them.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message of the last YiDialogProxy dialog shown. */
    private static String dialogMsg() {
        // Yields null when no dialog has been shown or the latest one has no message view, so the
        // waitFor conditions that compare with equals stay false instead of throwing.
        TextView msg = ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.dialogMsg);
        return msg == null ? null : msg.getText().toString();
    }

    /**
     * A depth-first walk over the view tree that clicks every TextView whose text equals the given
     * one, not just the first match.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Types phone and password on the login screen and follows it to the screen it opens. */
    private static Activity logIn(Activity login, String phone, String password) throws Exception {
        // Fails early if the caller is not on the login screen, so a wrong flow is reported here
        // and not as a missing view.
        assertEquals(ActLogin.class, login.getClass());
        type(login, R.id.loginUsername, phone);
        type(login, R.id.loginPassword, password);
        click(login, R.id.login);
        return next(login);
    }

    /** From the main tabs: the me tab, then its settings. */
    private static Activity settings(Activity main) throws Exception {
        // Both taps go to main: the me tab brings up the settings button inside the same activity.
        click(main, R.id.tabMe);
        click(main, R.id.meSetting);
        return next(main);
    }

    /**
     * Checks the web activity's title and that its loaded URL is the backend page with a query
     * string. It then fetches that same path and query from the backend and expects a page headed
     * with the same title.
     */
    private static void assertPage(Activity web, String path, String title) throws Exception {
        assertEquals(MyWebViewActivity.class, web.getClass());
        assertEquals(title, ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://203.0.113.10:8080" + path + "?"));
        assertTrue(post(url.substring("http://203.0.113.10:8080".length())).contains("<h3>" + title + "</h3>"));
    }
}
