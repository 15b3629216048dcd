/*
 * Robolectric tests drive the me tab of a freshly registered user through its screens, then check
 * the results in the UI and on the servers: the XMPP vCard, the backend's friend-detail answer and
 * the backend log. Profile data is seeded or read back over a separate XMPP login built by asUser,
 * while the app's own session comes from meTab through the shared login helper. The small static
 * helpers read views, click rows by label, pull fields out of JSON and read the latest dialog.
 * SettingsTest and WalletTest import several of them. Every test ends by stopping the SDK core.
 */
package com.drasatec.me;

import static com.drasatec.AppTestSupport.PASSWORD;
import static com.drasatec.AppTestSupport.backendLog;
import static com.drasatec.AppTestSupport.login;
import static com.drasatec.AppTestSupport.newPhone;
import static com.drasatec.AppTestSupport.next;
import static com.drasatec.AppTestSupport.post;
import static com.drasatec.AppTestSupport.registerOnBackend;
import static com.drasatec.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatec.R;
import com.drasatec.old.entity.Region;
import com.drasatec.wzg.tools.Common;
import com.syrotra.yiim.sdk.core.YiCore;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * Runs after every test, pass or fail, so the session one test's login opened does not carry
     * into the next test.
     */
    @After
    public void dropXmppSession() {
        YiCore.stop();
    }

    /**
     * Reads the current text of a TextView by id. A ClassCastException here means the id is not a
     * TextView in that layout.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view that shows this text (rows that only have an android:onClick). */
    static void tap(View v, String text) {
        // Depth-first walk of the view tree: a TextView whose full text matches is clicked, and
        // groups are searched child by child. The walk does not stop at a match, so every view
        // with that exact text gets a click.
        if (v instanceof TextView t && text.equals(t.getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) tap(g.getChildAt(i), text);
        }
    }

    /** A new user logged in through the screens, on the me tab. */
    static Activity meTab(String phone) throws Exception {
        // login returns the main activity reached after the login screens. Clicking the tab
        // switches it to the me page, and the same activity object is returned so later screens
        // are opened from it.
        Activity main = login(phone, PASSWORD);
        main.findViewById(R.id.tabMe).performClick();
        return main;
    }

    static String value(String json, String key) {
        // Captures what follows "key": up to the next quote, comma or closing brace, after an
        // optional opening quote, so quoted and bare values both work. For
        // {"amount":"30.00","id":12}, key amount gives 30.00 and key id gives 12. A value
        // containing a comma or a quote is cut short at that character.
        Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(json);
        // If the key is absent, the test fails with the whole JSON as its message, which shows
        // what the backend actually sent.
        assertTrue(json, m.find());
        return m.group(1);
    }

    static String dialogText() {
        // Takes the message view of the most recently shown dialog from the support layout. It
        // throws if no dialog has been shown or if the latest dialog lacks that view.
        TextView msg = ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.dialogMsg);
        return msg.getText().toString();
    }

    /** Taps the row of the province or city with that name once the list is loaded. */
    static void tapRegion(Activity a, String name) throws Exception {
        // The adapter fills asynchronously, so the search runs inside waitFor until a Region with
        // exactly that name appears. The one-element array lets the lambda hand the index out.
        // With duplicate names, the last matching row wins.
        ListView list = a.findViewById(R.id.list);
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i) instanceof Region r && r.region_name.equals(name)) at[0] = i;
            return at[0] >= 0;
        });
        // The click is made by position with a null view, and the item-click listener receives
        // that position.
        list.performItemClick(null, at[0], 0);
    }

    /** What the backend reports of me (a friend's detail read with my own session). */
    static String myDetail(String account) throws Exception {
        // Posts with the app's stored session and the user's own account, and returns the raw
        // JSON. Callers search that JSON for fields such as area.
        return post("/moblie/getWeuserFriendDetail.do", "sessionId", Common.getValue("sessionId"), "openfireaccount", account);
    }

    /** Logs in to the XMPP server as the user, the way another device of the user would. */
    static XMPPTCPConnection asUser(String account) throws Exception {
        // Plain TCP to the local server on 5222 with TLS disabled, the shared test password and
        // the localhost domain used in the JIDs the tests build.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
                .setHost("127.0.0.1").setPort(5222).setSecurityMode(SecurityMode.disabled)
                .setUsernameAndPassword(account, PASSWORD).build());
        // connect and login block, so the connection is ready for vCard calls when it is returned.
        // Callers disconnect it themselves.
        c.connect().login();
        return c;
    }

    @Test
    public void theMeTabShowsNicknameSignGenderAndAvatarOfMyVCard() throws Exception {
        String phone = newPhone();
        // The vCard is written before the app logs in, so the tab has to take these values from
        // the server on its first load.
        XMPPTCPConnection other = asUser(registerOnBackend(phone));
        VCard card = new VCard();
        card.setNickName("小芝");
        card.setField("sign", "天天开心");
        card.setField("gender", "F");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7x5 PNG gives the avatar a width that the check below can tell apart from a default
        // image.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        card.setAvatar(png.toByteArray());
        VCardManager.getInstanceFor(other).saveVCard(card);
        other.disconnect();

        Activity me = meTab(phone);
        // The nickname arrives asynchronously. Sign and gender are asserted right after it
        // appears, because they come with the same vCard.
        waitFor(() -> "小芝".equals(text(me, R.id.username)));
        assertEquals("天天开心", text(me, R.id.profileSign));
        // Compares the resource id the gender drawable was created from, so gender F must select
        // the female image.
        assertEquals(R.drawable.sex_female, shadowOf(((ImageView) me.findViewById(R.id.img_sex)).getDrawable()).getCreatedFromResId());
        ImageView head = me.findViewById(R.id.meHead);
        // The avatar is decoded separately, so it gets its own wait. A width of 7 proves the
        // seeded PNG is what is shown.
        waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 7);
    }

    @Test
    public void myProfileStoresTheNicknameAndThePickedAreaInMyVCardAndTheAreaOnTheServer() throws Exception {
        String phone = newPhone();
        String account = registerOnBackend(phone);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The avatar is stored first so the test can check at the end that saving the nickname and
        // area leaves the avatar bytes intact.
        Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        VCard avatar = new VCard();
        avatar.setAvatar(png.toByteArray());
        XMPPTCPConnection device = asUser(account);
        VCardManager.getInstanceFor(device).saveVCard(avatar);
        device.disconnect();
        Activity main = meTab(phone);
        main.findViewById(R.id.meProfile).performClick();
        Activity profile = next(main);
        // With no nickname in the vCard, the profile shows the unset placeholder text.
        waitFor(() -> "未设置".equals(text(profile, R.id.username)));
        profile.findViewById(R.id.rowNick).performClick();
        // The test keeps this dialog reference across both attempts, so it relies on reopening the
        // row showing the same dialog again.
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.dialogOK).performClick();
        // OK with an empty field opens a validation dialog instead of saving.
        assertEquals("昵称不能为空", dialogText());
        profile.findViewById(R.id.rowNick).performClick();
        ((EditText) edit.findViewById(R.id.dialogET)).setText("阿芝");
        edit.findViewById(R.id.dialogOK).performClick();
        waitFor(() -> "阿芝".equals(text(profile, R.id.username)));

        profile.findViewById(R.id.rowArea).performClick();
        Activity provinces = next(profile);
        tapRegion(provinces, "广东");
        Activity cities = next(provinces);
        tapRegion(cities, "深圳");
        // Picking a city finishes both region screens. The backend then holds the area as province
        // and city joined by one space.
        waitFor(() -> cities.isFinishing() && provinces.isFinishing() && myDetail(account).contains("\"area\":\"广东 深圳\""));
        XMPPTCPConnection other = asUser(account);
        // Reading the vCard back over another login shows what the app saved on the server: the
        // nickname, the area in a province field and the untouched avatar.
        VCard card = VCardManager.getInstanceFor(other).loadVCard();
        other.disconnect();
        assertEquals("阿芝", card.getNickName());
        assertEquals("广东 深圳", card.getField("province"));
        assertArrayEquals(png.toByteArray(), card.getAvatar());
    }

    @Test
    public void theLastLocatedAreaIsStoredFromTheLocationRow() throws Exception {
        Common.setValue("province", "广东省"); // what the app keeps of the last location fix
        // With both values set before login, the picker's location row shows them joined by two
        // spaces.
        Common.setValue("city", "深圳市");
        String phone = newPhone();
        String account = registerOnBackend(phone);
        Activity main = meTab(phone);
        main.findViewById(R.id.meProfile).performClick();
        Activity profile = next(main);
        profile.findViewById(R.id.rowArea).performClick();
        Activity regions = next(profile);
        waitFor(() -> "广东省  深圳市".equals(text(regions, R.id.location)));
        regions.findViewById(R.id.location_city).performClick();
        // Tapping the location row stores that exact text, two spaces included, as the area. It
        // closes the picker without going through the province list.
        waitFor(() -> regions.isFinishing() && myDetail(account).contains("\"area\":\"广东省  深圳市\""));
    }

    @Test
    public void feedbackRefusesEmptyTextAndTheBackendStoresTheSentText() throws Exception {
        String phone = newPhone();
        String account = registerOnBackend(phone);
        Activity main = meTab(phone);
        main.findViewById(R.id.meFeedback).performClick();
        Activity feedback = next(main);
        // Empty content is refused with a toast and the screen stays open.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.content)).setText(" 希望增加夜间模式 ");
        feedback.findViewById(R.id.submit).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The logged line holds the text without the spaces typed around it, so the content is
        // trimmed before sending. The account in the line ties the feedback to this user.
        assertTrue(backendLog().contains("Feedback from " + account + ": 希望增加夜间模式\n"));
    }
}
