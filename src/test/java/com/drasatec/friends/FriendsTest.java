/*
 * End-to-end tests of the friends, chat, request, search, scan and blacklist screens, run under
 * Robolectric against a live backend and a local XMPP server. Each test logs in a fresh account
 * through AppTestSupport, then creates other users as plain Smack connections that register on the
 * backend, store a vCard nickname and, unless changed, accept every subscription. Static helpers
 * find views by id or exact text, open the next started activity, answer the latest dialog and
 * read a peer's roster type, so assertions can check both the app's screens and the state seen
 * from the other side. Most checks poll with waitFor because the app does its network work off the
 * main thread.
 */
package com.drasatec.friends;

import static com.drasatec.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatec.AppTestSupport;
import com.drasatec.Host;
import com.drasatec.R;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.ui.activity.ActChat;
import com.drasatec.old.ui.discovery.ActQuan;
import com.drasatec.old.ui.friend.ActSetInfo;
import com.drasatec.old.ui.friend.UserInfoActivity;
import com.drasatec.wzg.tools.Common;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.syrotra.yiim.sdk.api.YiIMSDK;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket.ItemType;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The friends and chat jobs, from the launcher's start, with second users as plain XMPP clients. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    static Activity loginNew() throws Exception {
        String phone = AppTestSupport.newPhone();
        AppTestSupport.registerOnBackend(phone);
        return AppTestSupport.login(phone, AppTestSupport.PASSWORD);
    }

    /** A user of the backend, online as a plain XMPP client that accepts every subscription. */
    static AbstractXMPPConnection peer(String phone, String nick) throws Exception {
        String account = AppTestSupport.registerOnBackend(phone);
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
                .setHost("127.0.0.1").setPort(5222).setSecurityMode(SecurityMode.disabled)
                .setUsernameAndPassword(account, AppTestSupport.PASSWORD).build());
        // The mode is set before connecting so requests arriving at login are already accepted;
        // the nickname saved below is the name the app's lists show for this user.
        Roster.getInstanceFor(c).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        c.connect().login();
        VCard card = new VCard();
        card.setNickName(nick);
        VCardManager.getInstanceFor(c).saveVCard(card);
        return c;
    }

    static String jid(AbstractXMPPConnection c) {
        // The bare jid, without resource, is the form the app's roster and intents carry.
        return c.getUser().asBareJid().toString();
    }

    static String me() {
        return YiIMSDK.getInstance().getCurrentUserJid();
    }

    /** I subscribe to the peer, who accepts. */
    static void befriend(AbstractXMPPConnection c) throws Exception {
        // Sends my subscription request, then polls the roster cursor until a row with the peer's
        // jid in column 1 holds 4 in column 4, the state this helper waits for.
        YiIMSDK.getInstance().addFriend(jid(c), "", "");
        waitFor(() -> {
            // Try-with-resources closes the cursor on every poll, including the early return.
            try (Cursor r = YiIMSDK.getInstance().getRoster()) {
                while (r.moveToNext()) if (jid(c).equals(r.getString(1)) && r.getInt(4) == 4) return true;
            }
            return false;
        });
    }

    static View byText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so the loop keeps only a view
        // whose whole text is equal; each match is cast to TextView.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(text)) return v;
        throw new AssertionError("no view shows " + text);
    }

    static Activity click(Activity a, View v) throws Exception {
        v.performClick();
        // Returns the activity the click started, as resolved by AppTestSupport.next.
        return AppTestSupport.next(a);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of the request list whose detail reads so. */
    static View request(ListView list, String detail) {
        // Rows are built fresh through the adapter, so the check does not depend on what is laid
        // out; null means no row has that detail, which some callers test for.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.item_friend_detail).equals(detail)) return row;
        }
        return null;
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.dialogMsg)).getText().toString();
    }

    static void answerDialog(boolean yes) {
        ShadowDialog.getLatestDialog().findViewById(yes ? com.dalvitec.support.R.id.dialogYes : com.dalvitec.support.R.id.dialogNo).performClick();
    }

    static ItemType typeAt(AbstractXMPPConnection c, String jid) throws Exception {
        RosterEntry e = Roster.getInstanceFor(c).getEntry(JidCreate.bareFrom(jid));
        // Gives null when the peer's roster has no entry for that jid.
        return e == null ? null : e.getType();
    }

    @Test
    public void friendsTabListsFriendsByLetterWithOnlineStateAndOpensTheChat() throws Exception {
        Activity main = loginNew();
        // Both peers accept my subscription; only 安娜 goes offline afterwards.
        AbstractXMPPConnection zhang = peer(AppTestSupport.newPhone(), "张三"), an = peer(AppTestSupport.newPhone(), "安娜");
        befriend(zhang);
        befriend(an);
        an.disconnect();
        // A third user only asks to be my friend, which shows up as one unread of type 0 and adds
        // no friend row.
        Roster.getInstanceFor(peer(AppTestSupport.newPhone(), "新人")).createItemAndRequestSubscription(JidCreate.bareFrom(me()), null, null);
        waitFor(() -> YiIMSDK.getInstance().totalUnReadByType(0) == 1);
        main.findViewById(R.id.tabYou).performClick();
        ListView list = main.findViewById(R.id.contactList);
        // Three rows: the header at position 0 and the two friends, 安娜 sorted ahead of 张三.
        waitFor(() -> list.getCount() == 3);
        assertFalse(((Friend) list.getItemAtPosition(1)).isOnline());
        assertEquals("安娜", ((Friend) list.getItemAtPosition(1)).getMessage());
        assertEquals("张三", ((Friend) list.getItemAtPosition(2)).getMessage());
        assertTrue(((Friend) list.getItemAtPosition(2)).isOnline());
        // The pending request lights the unread marker.
        assertEquals(View.VISIBLE, main.findViewById(R.id.has_unread).getVisibility());

        // the list loads again on coming back to the tab; the letter bar jumps to Z
        main.findViewById(R.id.tabMe).performClick();
        main.findViewById(R.id.tabYou).performClick();
        // Runs main-thread work due within the next second, so the reloaded list and the bar are
        // settled before the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View bar = main.findViewById(R.id.contactAlaphaRule);
        // The bar is treated as 27 equal slots and the touch lands in the middle of zero-based
        // slot 25: with a 270-pixel bar, y is 255.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The jump selects position 2, 张三's row.
        assertEquals(2, list.getSelectedItemPosition());

        shadowOf(list).performItemClick(0); // the header row opens nothing
        // The click opens a chat whose to extra is the friend's bare jid.
        shadowOf(list).performItemClick(2);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ActChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(jid(zhang), chat.getStringExtra("to"));
    }

    @Test
    public void chatSendsAndReceivesKeepsTheHistoryClearsUnreadAndItsInfoShowsAndClearsTheRecords() throws Exception {
        Activity main = loginNew();
        AbstractXMPPConnection li = peer(AppTestSupport.newPhone(), "小李");
        befriend(li);
        ChatManager chats = ChatManager.getInstanceFor(li);
        // Completes with the first body the peer receives, so the app's send is checked without
        // polling.
        CompletableFuture<String> got = new CompletableFuture<>();
        chats.addIncomingListener((from, message, c) -> got.complete(message.getBody()));
        // The peer writes first, before any chat screen exists.
        chats.chatWith(JidCreate.entityBareFrom(me())).send("在吗");
        main.findViewById(R.id.tabYou).performClick();
        // unread: the note that the friend accepted me, and the message
        waitFor(() -> text(main, R.id.unread_message).equals("芝麻(2)"));
        ListView contacts = main.findViewById(R.id.contactList);
        // The header plus the one friend.
        waitFor(() -> contacts.getCount() == 2);
        shadowOf(contacts).performItemClick(1);
        Activity chat = AppTestSupport.next(main);
        ListView messages = chat.findViewById(R.id.msgList);
        assertEquals(2, messages.getCount());
        // Opening the chat resets the unread count.
        waitFor(() -> text(main, R.id.unread_message).equals("芝麻(0)"));

        byText(chat, "发送").performClick(); // nothing typed: nothing sent
        assertEquals(2, messages.getCount());
        ((EditText) chat.findViewById(R.id.chatInput)).setText("hi");
        byText(chat, "发送").performClick();
        // Waits up to 10 seconds for the peer to receive the typed text.
        assertEquals("hi", got.get(10, TimeUnit.SECONDS));
        chats.chatWith(JidCreate.entityBareFrom(me())).send("你好");
        // Four entries: the two loaded on opening, my hi and the peer's reply.
        waitFor(() -> messages.getCount() == 4);
        // A message arriving while the chat is open does not count as unread.
        assertEquals("芝麻(0)", text(main, R.id.unread_message));

        Activity info = click(chat, chat.findViewById(R.id.title_right_btn));
        Activity records = click(info, byText(info, "聊天记录"));
        assertEquals(4, ((ListView) records.findViewById(R.id.msgList)).getCount());
        info.findViewById(R.id.clear_chat_recode).performClick();
        assertEquals(info.getString(R.string.str_clear_chat_record_confirm), dialogText());
        answerDialog(true);
        // Clearing is confirmed by the local message count for the peer reaching zero; a fresh
        // records screen then lists none.
        waitFor(() -> YiIMSDK.getInstance().totalMessageOfJid(jid(li)) == 0);
        records = click(info, byText(info, "聊天记录"));
        assertEquals(0, ((ListView) records.findViewById(R.id.msgList)).getCount());
    }

    @Test
    public void newFriendRequestIsAgreedAndBothSidesAreFriends() throws Exception {
        Activity main = loginNew();
        AbstractXMPPConnection wang = peer(AppTestSupport.newPhone(), "王五");
        // The peer asks me; with accept_all on its side, my agreeing completes both directions.
        Roster.getInstanceFor(wang).createItemAndRequestSubscription(JidCreate.bareFrom(me()), null, null);
        waitFor(() -> YiIMSDK.getInstance().totalUnReadByType(0) == 1);
        main.findViewById(R.id.tabYou).performClick();
        Activity news = click(main, main.findViewById(R.id.new_friend));
        ListView list = news.findViewById(R.id.all_new_friend);
        // The request row starts in the 待处理 state.
        assertEquals("待处理", text(request(list, "请求添加你为好友"), R.id.requet_state));
        shadowOf(list).performItemClick(0);
        assertEquals(news.getString(R.string.str_agree_add_friend), dialogText());
        answerDialog(true);
        // both means each side is subscribed to the other.
        waitFor(() -> typeAt(wang, me()) == ItemType.both);
        waitFor(() -> text(request(list, "请求添加你为好友"), R.id.requet_state).equals("已处理"));
        shadowOf(list).performItemClick(0); // a request dealt with opens the profile
        assertEquals(jid(wang), AppTestSupport.next(news).getIntent().getStringExtra("jid"));
        // Searching from this screen with no keyword is refused by a dialog.
        byText(news, "搜索").performClick(); // no keyword
        assertEquals(news.getString(R.string.empty_search_word), dialogText());
    }

    @Test
    public void newFriendsListShowsRequestsAndInvitationsArrivingWhileOpenAndDeniesAndDeletes() throws Exception {
        Activity main = loginNew();
        main.findViewById(R.id.tabYou).performClick();
        // The list is open before anything arrives, so the rows come in live.
        Activity news = click(main, main.findViewById(R.id.new_friend));
        ListView list = news.findViewById(R.id.all_new_friend);
        AbstractXMPPConnection zhao = peer(AppTestSupport.newPhone(), "赵六");
        Roster.getInstanceFor(zhao).createItemAndRequestSubscription(JidCreate.bareFrom(me()), null, null);
        // nanoTime gives each run a new room name on the shared server.
        MultiUserChat room = MultiUserChatManager.getInstanceFor(zhao)
                .getMultiUserChat(JidCreate.entityBareFrom("r" + System.nanoTime() + "@conference.localhost"));
        room.create(Resourcepart.from("zhao")).makeInstant();
        room.invite(JidCreate.entityBareFrom(me()), "");
        // Two rows, the friend request and the group invitation, in either order.
        waitFor(() -> list.getCount() == 2 && request(list, "邀请你加入群组") != null);

        // Clicks whichever of rows 0 and 1 holds the friend request.
        shadowOf(list).performItemClick(text(list.getAdapter().getView(0, null, list), R.id.item_friend_detail)
                .equals("请求添加你为好友") ? 0 : 1);
        answerDialog(false);
        // Denying clears the pending subscription on the peer's roster.
        waitFor(() -> !Roster.getInstanceFor(zhao).getEntry(JidCreate.bareFrom(me())).isSubscriptionPending());
        waitFor(() -> text(request(list, "请求添加你为好友"), R.id.requet_state).equals("已处理"));
        request(list, "请求添加你为好友").findViewById(R.id.item_friend_delete).performClick();
        // Deleting the handled request leaves only the invitation.
        waitFor(() -> list.getCount() == 1);
    }

    @Test
    public void findPeopleByKeywordOrByScanningTheirCodeOpensTheirProfile() throws Exception {
        Activity main = loginNew();
        // A backend user with no XMPP session; both the search and the scan target its jid.
        String phone = AppTestSupport.newPhone(), jid = AppTestSupport.registerOnBackend(phone) + "@localhost";
        main.findViewById(R.id.tabYou).performClick();
        Activity find = click(main, byText(main, "添加"));
        byText(find, "搜索").performClick(); // no keyword
        assertEquals(find.getString(R.string.empty_search_word), dialogText());
        // The refused search starts no activity.
        assertNull(shadowOf(find).getNextStartedActivity());
        ((EditText) find.findViewById(R.id.find_friend_edittext)).setText(phone);
        Activity result = click(find, byText(find, "搜索"));
        ListView list = result.findViewById(R.id.search_list);
        waitFor(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        Activity profile = AppTestSupport.next(result);
        assertEquals(jid, profile.getIntent().getStringExtra("jid"));
        // A stranger's profile shows the phone and an add button.
        waitFor(() -> text(profile, R.id.phone).equals(phone) && profile.findViewById(R.id.userinfo_add).isShown());

        // The scanner is opened from the find screen, not from the profile.
        Activity scan = click(find, find.findViewById(R.id.saoyisao));
        // The scanner's camera is read from its mCamera field; the QR code is drawn as a square
        // whose side is the preview height.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(jid, BarcodeFormat.QR_CODE, size.height, size.height);
        // A YUV 4:2:0 frame: width × height luminance bytes plus half as many chroma bytes, so 640
        // × 480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            // Only the luminance plane is written: dark modules become 0, light ones and every
            // column right of the code square 255; the chroma bytes stay 0.
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (x < size.height && code.get(x, y) ? 0 : 255);
        }
        // Delivering the frame makes the scanner decode it and open the profile of the encoded
        // jid.
        shadowOf(camera).invokePreviewCallback(frame);
        Intent shown = shadowOf(scan).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(jid, shown.getStringExtra("jid"));
    }

    @Test
    public void searchMyFriendsFiltersAsITypeAndOpensTheProfile() throws Exception {
        Activity main = loginNew();
        AbstractXMPPConnection ming = peer(AppTestSupport.newPhone(), "王小明");
        befriend(ming);
        main.findViewById(R.id.tabYou).performClick();
        waitFor(() -> ((ListView) main.findViewById(R.id.contactList)).getCount() == 2);
        Activity search = click(main, byText(main, "搜索"));
        EditText key = search.findViewById(R.id.edt_key);
        ListView list = search.findViewById(R.id.search_list);
        // Setting the text inside the poll reruns the filter on each try, so the check passes once
        // the friend can be found.
        waitFor(() -> {
            key.setText("小明");
            return list.getCount() == 1;
        });
        assertEquals("王小明", text(list.getAdapter().getView(0, null, list), R.id.contactName));
        key.setText("无此人");
        // A name matching nobody empties the list.
        assertEquals(0, list.getCount());
        key.setText("小明");
        shadowOf(list).performItemClick(0);
        Activity profile = AppTestSupport.next(search);
        assertEquals(jid(ming), profile.getIntent().getStringExtra("jid"));
        waitFor(() -> profile.findViewById(R.id.userinfo_send).getVisibility() == View.VISIBLE);
        // An empty key shows no rows rather than all friends.
        key.setText("");
        assertEquals(0, list.getCount());
    }

    @Test
    public void profileAddsAsFriendAndOnceAcceptedLeadsToChatSettingsAndAlbums() throws Exception {
        Activity main = loginNew();
        String phone = AppTestSupport.newPhone();
        AbstractXMPPConnection zhou = peer(phone, "周七");
        main.findViewById(R.id.tabYou).performClick();
        Activity find = click(main, byText(main, "添加"));
        ((EditText) find.findViewById(R.id.find_friend_edittext)).setText(phone);
        Activity result = click(find, byText(find, "搜索"));
        ListView list = result.findViewById(R.id.search_list);
        waitFor(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        Activity profile = AppTestSupport.next(result);
        // The add button is shown because the searched user is not yet a friend.
        waitFor(() -> profile.findViewById(R.id.userinfo_add).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.userinfo_add).performClick();
        assertEquals("已发送好友请求", ShadowToast.getTextOfLatestToast());
        waitFor(() -> typeAt(zhou, me()) == ItemType.from);
        waitFor(() -> profile.findViewById(R.id.userinfo_send).getVisibility() == View.VISIBLE);

        profile.findViewById(R.id.userinfo_send).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ActChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(jid(zhou), chat.getStringExtra("to"));
        // The albums entry opens ActQuan for the peer's jid, and the title button opens the friend
        // settings.
        profile.findViewById(R.id.toxiangce).performClick();
        Intent albums = shadowOf(profile).getNextStartedActivity();
        assertEquals(ActQuan.class.getName(), albums.getComponent().getClassName());
        assertEquals(jid(zhou), albums.getStringExtra("jid"));
        assertEquals(ActSetInfo.class, click(profile, profile.findViewById(R.id.title_right_btn)).getClass());
    }

    @Test
    public void theSheetOfAProfileAskedButNotYetAnsweredOffersToDeleteTheFriend() throws Exception {
        Activity main = loginNew();
        AbstractXMPPConnection xu = peer(AppTestSupport.newPhone(), "徐九");
        // Manual mode leaves my request unanswered, so the friendship is asked but not accepted.
        Roster.getInstanceFor(xu).setSubscriptionMode(Roster.SubscriptionMode.manual);
        YiIMSDK.getInstance().addFriend(jid(xu), "", "");
        UserInfoActivity profile = (UserInfoActivity) Host.start(new Intent(main, UserInfoActivity.class).putExtra("jid", jid(xu)), 500);
        waitFor(() -> profile.findViewById(R.id.userinfo_send).getVisibility() == View.VISIBLE);
        // Choosing sheet item 0 asks to delete the friend, named by the nickname.
        profile.onOtherButtonClick(null, 0);
        assertEquals(profile.getString(R.string.str_delete_friend_tip, "徐九"), dialogText());
    }

    @Test
    public void friendSettingsSetCirclePrivacyBlacklistRemarkGroupAndDeleteTheFriend() throws Exception {
        Activity main = loginNew();
        String phone = AppTestSupport.newPhone();
        AbstractXMPPConnection wu = peer(phone, "吴八");
        befriend(wu);
        main.findViewById(R.id.tabYou).performClick();
        waitFor(() -> ((ListView) main.findViewById(R.id.contactList)).getCount() == 2);
        Activity search = click(main, byText(main, "搜索"));
        ListView found = search.findViewById(R.id.search_list);
        waitFor(() -> {
            ((EditText) search.findViewById(R.id.edt_key)).setText("吴八");
            return found.getCount() == 1;
        });
        shadowOf(found).performItemClick(0);
        Activity profile = AppTestSupport.next(search);
        waitFor(() -> text(profile, R.id.phone).equals(phone));

        Activity settings = click(profile, profile.findViewById(R.id.title_right_btn));
        // The two circle privacy switches and the blacklist switch are each sent to the backend.
        settings.findViewById(R.id.dont_her_watch).performClick();
        settings.findViewById(R.id.me_dont_watch).performClick();
        settings.findViewById(R.id.add_to_blacklist).performClick();
        // Polls the backend's friend detail, keyed by the account part of the jid, until both
        // cricle fields read 1 and friend_type reads 3.
        waitFor(() -> AppTestSupport.post("/moblie/getWeuserFriendDetail.do", "sessionId", Common.getValue("sessionId"),
                "openfireaccount", jid(wu).split("@")[0]).contains("\"notread_his_cricles\":1,\"notread_my_cricles\":1,\"friend_type\":3"));

        // The remark row is the parent of the beizhu text view.
        Activity memo = click(settings, (View) settings.findViewById(R.id.beizhu).getParent());
        ((EditText) memo.findViewById(R.id.inputEdit)).setText("老吴");
        memo.findViewById(R.id.title_right_btn).performClick();
        waitFor(() -> text(settings, R.id.beizhu).equals("老吴"));

        Activity group = click(profile, byText(profile, "设置分组"));
        ((EditText) group.findViewById(R.id.inputEdit)).setText("同事");
        group.findViewById(R.id.title_right_btn).performClick();
        // Reopening the group editor shows the saved group as its text.
        waitFor(() -> text(click(profile, byText(profile, "设置分组")), R.id.inputEdit).equals("同事"));

        settings.findViewById(R.id.delete_friend).performClick();
        // The delete prompt now names the friend by the remark 老吴, not the nickname.
        assertEquals(settings.getString(R.string.str_delete_friend_tip, "老吴"), dialogText());
        answerDialog(true);
        // none on the peer's roster means neither side is subscribed any more; the settings screen
        // then closes.
        waitFor(() -> typeAt(wu, me()) == ItemType.none);
        waitFor(settings::isFinishing);
    }

    @Test
    public void blacklistShowsTheBlockedUserWhoCanBeTakenOffIt() throws Exception {
        Activity main = loginNew();
        String phone = AppTestSupport.newPhone(), account = AppTestSupport.registerOnBackend(phone);
        // The settings screen is started directly for a user who is not a friend, and blacklisting
        // still reaches the backend.
        Host.start(new Intent(main, ActSetInfo.class).putExtra("jid", account + "@localhost"), 500) // no friend detail
                .findViewById(R.id.add_to_blacklist).performClick();
        // The backend list for friend_type 3 must now contain the account.
        waitFor(() -> AppTestSupport.post("/moblie/getfriendByuserId_type.do", "sessionId", Common.getValue("sessionId"),
                "friend_type", "3").contains(account));
        main.findViewById(R.id.tabMe).performClick();
        Activity setting = click(main, main.findViewById(R.id.meSetting));
        Activity privacy = click(setting, setting.findViewById(R.id.blacklist));
        ListView list = privacy.findViewById(R.id.contact_base_list);
        waitFor(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        Activity black = AppTestSupport.next(privacy);
        // The blocked user's profile shows their phone and the remove button.
        waitFor(() -> text(black, R.id.phone).equals(phone));
        black.findViewById(R.id.userinfo_removeblack).performClick();
        waitFor(black::isFinishing);
        assertEquals("已移出黑名单", ShadowToast.getTextOfLatestToast());
        // Hands the closed profile's OK result back to the privacy list, which makes it reload.
        shadowOf(privacy).receiveResult(black.getIntent(), Activity.RESULT_OK, null);
        // loadText appears when the reload finds nobody.
        waitFor(() -> privacy.findViewById(R.id.loadText).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getCount());
        // The backend agrees: its data array is empty.
        assertTrue(AppTestSupport.post("/moblie/getfriendByuserId_type.do", "sessionId", Common.getValue("sessionId"),
                "friend_type", "3").contains("\"data\":[]"));
    }

    /**
     * Native graphics mode gives the bitmap real pixels, so ZXing can decode it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myCardShowsAQrCodeOfMyJidAndMyInviteCode() throws Exception {
        Activity main = loginNew();
        main.findViewById(R.id.tabMe).performClick();
        Activity profile = click(main, main.findViewById(R.id.meProfile));
        Activity card = click(profile, profile.findViewById(R.id.rowCard));
        ImageView code = card.findViewById(R.id.erweima);
        waitFor(() -> code.getDrawable() != null);
        // The invite code is one or more word characters, and the card shows it after the label.
        assertTrue(Common.getValue("invite_code").matches("\\w+"));
        assertEquals("我的邀请码：" + Common.getValue("invite_code"), text(card, R.id.invite_code));
        Bitmap qr = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the pixels row by row for ZXing's luminance source; the decoded text must be my
        // jid.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(me(), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }
}
