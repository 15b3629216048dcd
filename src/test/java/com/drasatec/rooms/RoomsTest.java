/*
 * Robolectric tests for group chat rooms run against a local XMPP server, with plain Smack peers
 * acting as friends, room owners and applicants. Each test starts with loginNewUser, which closes
 * any earlier SDK session, registers and logs in a new user, and waits for the roster and room
 * broadcasts the login triggers. Rooms are made either through the SDK helper or by peerRoom,
 * which uses the Base32 of the name as the room's local part and keeps the name as JSON in the
 * description. The tests then drive creation, invitations and requests, the my-groups lists,
 * search and join, room group names, paging of nearby rooms and the room chat. Results are checked
 * on the peers and in the SDK's cursors.
 */
package com.drasatec.rooms;

import static com.drasatec.AppTestSupport.next;
import static com.drasatec.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatec.AppTestSupport;
import com.drasatec.Host;
import com.drasatec.R;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.ui.activity.ActChat;
import com.drasatec.old.ui.discovery.ActGroups;
import com.drasatec.old.ui.discovery.ActMyGroup;
import com.drasatec.old.ui.friend.ActGroup;
import com.drasatec.old.ui.room.CreateRoomActivity;
import com.drasatec.old.ui.room.FindRoomActivity;
import com.drasatec.old.ui.room.RoomGroupActivity;
import com.drasatec.old.ui.room.RoomInfoActivity;
import com.drasatec.old.util.StringUtils;
import com.drasatec.wzg.tools.Common;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrotra.yiim.sdk.XmppTestSupport;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppRoomInfo;
import com.syrotra.yiim.sdk.util.InBase32;
import com.syrotra.yiim.sdk.util.YiParamsExt;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The group (room) jobs, from the launcher's start on the stand-ins; ActMyGroup and ActGroups, which nothing starts, launched directly. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    /** A new user logged in through the screens (after the session an earlier test left), once the roster and bookmarks that follow the login are loaded. */
    static Activity loginNewUser() throws Exception {
        // A connection left by an earlier test is closed, and the test waits for that to finish,
        // so the new login starts with no session.
        if (YiIMSDK.getInstance().getBackgroundService() != null) {
            XmppTestSupport.await(YiIMSDK.getInstance()::disconect);
        }
        String phone = AppTestSupport.newPhone();
        AppTestSupport.registerOnBackend(phone);
        // The receiver records the distinct actions it sees. The set reaches size 2 only once both
        // a room update and a roster update have arrived, however often each fired. It is
        // registered before login so neither broadcast is missed.
        java.util.Set<String> loaded = new java.util.HashSet<>();
        IntentFilter filter = new IntentFilter("yiim_onRoomUpdated");
        filter.addAction("yiim_onRosterUpdated");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded.add(intent.getAction());
            }
        }, filter);
        Activity main = AppTestSupport.login(phone, AppTestSupport.PASSWORD);
        waitFor(() -> loaded.size() == 2);
        return main;
    }

    static String text(ListView list, int position, int id) {
        // Builds a fresh row view for the position instead of reading a child, so it also works
        // for rows that are scrolled away or not yet laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Unlike MeTest.dialogText, this returns null when no dialog has been shown or the latest
        // one has no message view, so waitFor can poll it before a dialog appears.
        TextView msg = d == null ? null : d.findViewById(com.dalvitec.support.R.id.dialogMsg);
        return msg == null ? null : msg.getText().toString();
    }

    /** A peer that accepts every subscription, added as my friend. */
    static AbstractXMPPConnection friend() throws Exception {
        String name = XmppTestSupport.newUserName("f");
        AbstractXMPPConnection peer = XmppTestSupport.peer(name);
        // The peer accepts every subscription, so the SDK's friend request completes without
        // anyone answering it.
        Roster.getInstanceFor(peer).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        YiIMSDK.getInstance().addFriend(name + "@localhost", "", "");
        return peer;
    }

    @Test
    public void aGroupIsCreatedWithTwoPickedFriendsWhoAreInvited() throws Exception {
        Activity main = loginNewUser();
        List<CompletableFuture<String>> invited = new ArrayList<>();
        // Each of the two friends gets a future, completed with the room JID of the first
        // invitation it receives.
        for (int i = 0; i < 2; i++) {
            CompletableFuture<String> f = new CompletableFuture<>();
            MultiUserChatManager.getInstanceFor(friend()).addInvitationListener((c, muc, inviter, reason, pw, m, inv) -> f.complete(muc.getRoom().toString()));
            invited.add(f);
        }
        main.findViewById(R.id.tabYou).performClick();
        main.findViewById(R.id.my_group).performClick();
        Activity groups = next(main);
        groups.findViewById(R.id.title_right_img_btn).performClick();
        Activity create = next(groups);
        ListView list = create.findViewById(R.id.contactList);
        // Waits for three rows both in the adapter and laid out, because the checkboxes are read
        // from the laid-out children.
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.group_check)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(R.id.title_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("群聊需3人以上", dialogText());
        // the picked friend's row, reused for the other friend, shows that one unpicked
        assertFalse(((CheckBox) list.getAdapter().getView(2, list.getChildAt(1), list).findViewById(R.id.group_check)).isChecked());
        // after a reload (a roster change) the picked friend's new row shows it picked and unpicks it
        Object first = list.getAdapter().getItem(1);
        // The roster broadcast makes the screen reload, which swaps in new item objects. A changed
        // identity at position 1 shows that the reload happened.
        create.sendBroadcast(new Intent("yiim_onRosterUpdated"));
        waitFor(() -> list.getAdapter().getItem(1) != first);
        CheckBox box = list.getAdapter().getView(1, null, list).findViewById(R.id.group_check);
        assertTrue(box.isChecked());
        box.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Unpicking the only picked friend leaves Common.slectjid empty, so picks are held there
        // and not only in the row views.
        assertEquals("", Common.slectjid);
        // Picked again, so that together with the next pick two friends are selected.
        box.setChecked(true);

        ((CheckBox) list.getChildAt(2).findViewById(R.id.group_check)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(R.id.title_right_btn).performClick();
        waitFor(() -> "群组创建成功".equals(dialogText()));
        // Both friends are invited to the same room, each within 10 seconds.
        String room = invited.get(0).get(10, TimeUnit.SECONDS);
        assertEquals(room, invited.get(1).get(10, TimeUnit.SECONDS));
        ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.dialogYes).performClick();
        // Confirming the success dialog finishes the create screen.
        assertTrue(create.isFinishing());

        // A new creation starts with nothing picked: OK does nothing
        groups.findViewById(R.id.title_right_img_btn).performClick();
        Activity again = next(groups);
        // Comparing the number of shown dialogs proves that OK with nothing picked shows no dialog
        // at all, because the selection from the earlier creation was cleared.
        int shown = ShadowDialog.getShownDialogs().size();
        again.findViewById(R.id.title_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** A room named as the app names it, made by a plain XMPP peer who stays in it under its user name (as the app does). */
    static MultiUserChat peerRoom(AbstractXMPPConnection peer, String name) throws Exception {
        // The room's local part is the Base32 of the name's UTF-8 bytes on the conference service.
        // The peer creates the room under its own local part as nickname.
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer)
                .getMultiUserChat(JidCreate.entityBareFrom(InBase32.encode(name.getBytes("UTF-8")) + "@conference.localhost"));
        muc.create(Resourcepart.from(peer.getUser().getLocalpart().toString()));
        FillableForm form = muc.getConfigurationForm().getFillableForm();
        // The description carries the name as JSON, the form in which the app reads a room's
        // display name.
        form.setAnswer("muc#roomconfig_roomdesc", "{\"name\":\"" + name + "\"}");
        // Submitting the configuration form unlocks the newly created room for others.
        muc.sendConfigurationForm(form);
        return muc;
    }

    /** Taps the request row of this room and answers its dialog; returns the dialog's text. */
    static String answer(ListView list, String room, boolean agree) throws Exception {
        // Request rows show the room as escapeUserHost formats it, so the target is formatted the
        // same way before matching.
        String name = StringUtils.escapeUserHost(room);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(text(list, i, R.id.item_friend_name))) {
                // Every row whose name matches is clicked. The dialog read after idling is the
                // latest one shown.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        String msg = dialogText();
        // Yes or No is chosen by agree. The text is captured before this click dismisses the
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(agree ? com.dalvitec.support.R.id.dialogYes : com.dalvitec.support.R.id.dialogNo).performClick();
        return msg;
    }

    static boolean inMyRooms(String room) {
        // Scans the SDK's room cursor, comparing column 1 with the room JID. try-with-resources
        // closes the cursor on every return path.
        try (Cursor c = YiIMSDK.getInstance().getRooms()) {
            while (c.moveToNext()) {
                if (room.equals(c.getString(1))) return true;
            }
        }
        return false;
    }

    @Test
    public void roomInvitationsAndAMembershipRequestAreAnswered() throws Exception {
        Activity main = loginNewUser();
        String me = YiIMSDK.getInstance().getCurrentUserJid();
        // The nanoTime suffix gives each run a new name, and so a new JID derived from it.
        String mine = XmppTestSupport.createRoom(YiIMSDK.getInstance(), "群" + System.nanoTime(), "");
        AbstractXMPPConnection owner = XmppTestSupport.peer(XmppTestSupport.newUserName("o"));
        // Three peer rooms: one is accepted, one declined, and one destroyed before its invitation
        // is answered.
        MultiUserChat accepted = peerRoom(owner, "甲" + System.nanoTime()), declined = peerRoom(owner, "乙" + System.nanoTime()),
                gone = peerRoom(owner, "丙" + System.nanoTime());
        CompletableFuture<String> decline = new CompletableFuture<>();
        // The rejection listener completes with the invitee's JID, which is later compared with
        // mine.
        declined.addInvitationRejectionListener((invitee, reason, m, r) -> decline.complete(invitee.toString()));
        for (MultiUserChat muc : new MultiUserChat[] {accepted, declined, gone}) {
            muc.invite(JidCreate.entityBareFrom(me), "");
        }
        String applicant = XmppTestSupport.newUserName("a");
        AbstractXMPPConnection asker = XmppTestSupport.peer(applicant);
        // what the applicant's app sends to the room's owner
        asker.sendStanza(StanzaBuilder.buildMessage().to(JidCreate.from(me)).addExtension(StandardExtensionElement.builder("x", "urn:yiim:core")
                .addAttribute("type", "register").addAttribute("room", mine).addAttribute("to", applicant + "@localhost").build()).build());
        // Four conversations of type 0 show that the three invitations and the membership request
        // have all been stored before any of them is answered.
        waitFor(() -> {
            try (Cursor c = YiIMSDK.getInstance().getConversationsByType(0)) {
                return c.getCount() == 4;
            }
        });
        // Destroying this room after its invitation is stored makes accepting it fail with the
        // room-missing dialog.
        gone.destroy("", null);

        main.findViewById(R.id.tabYou).performClick();
        main.findViewById(R.id.new_friend).performClick();
        Activity requests = next(main);
        ListView list = requests.findViewById(R.id.all_new_friend);
        assertEquals("对方邀请你加入群组，是否同意？", answer(list, accepted.getRoom().toString(), true));
        // Accepting joins the room, which the SDK's room list then shows.
        waitFor(() -> inMyRooms(accepted.getRoom().toString()));

        answer(list, declined.getRoom().toString(), false);
        assertEquals(me, decline.get(10, TimeUnit.SECONDS));

        answer(list, gone.getRoom().toString(), true);
        waitFor(() -> "群组不存在".equals(dialogText()));

        assertEquals("对方申请加入群组，是否同意？", answer(list, mine, true));
        // Approving the request adds the applicant to my room. Member JIDs are matched by the
        // applicant's name as a prefix.
        waitFor(() -> YiIMSDK.getInstance().getRoomMembers(mine).stream().anyMatch(p -> p.getParam("jid").startsWith(applicant)));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every request row, whatever the answer, shows the same processed-state text
            // afterwards.
            assertEquals("已处理", text(list, i, R.id.requet_state));
        }
        owner.disconnect();
        asker.disconnect();
    }

    static Activity myGroups() throws Exception {
        // ActMyGroup is started directly, with a 500 ms wait.
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), ActMyGroup.class), 500);
    }

    /** Opens the action sheet of my groups and taps one of its items; returns the screen it starts. */
    static Activity fromSheet(Activity myGroups, String item) throws Exception {
        // The title button opens an action-sheet dialog. The item is found by text in that
        // dialog's view tree, and the first match is clicked.
        myGroups.findViewById(R.id.title_right_img_btn).performClick();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        sheet.findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return next(myGroups);
    }

    @Test
    public void myGroupsAreGroupedAndIDestroyMineAndLeaveAnother() throws Exception {
        loginNewUser();
        String name = "群" + System.nanoTime();
        // Created with a group label, so my rooms fall into two sections.
        String mine = XmppTestSupport.createRoom(YiIMSDK.getInstance(), name, "工作");
        AbstractXMPPConnection owner = XmppTestSupport.peer(XmppTestSupport.newUserName("o"));
        String otherName = "他" + System.nanoTime();
        MultiUserChat other = peerRoom(owner, otherName);
        YiXmppRoomInfo info = new YiXmppRoomInfo();
        info.setJid(other.getRoom().toString());
        // Joining the peer's room through the SDK adds it to my rooms without a label.
        assertTrue(XmppTestSupport.await(l -> YiIMSDK.getInstance().joinRoom(info, l)).success());

        Activity groups = myGroups();
        // The expandable list has no id used here, so it is reached as the first child of the
        // first child of frameMain.
        ExpandableListView list = (ExpandableListView) ((ViewGroup) ((ViewGroup) groups.findViewById(R.id.frameMain)).getChildAt(0)).getChildAt(0);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Section 0 is the default section, holding the joined room. Section 1 is the labelled
        // one, holding my own room shown by its name.
        waitFor(() -> a.getGroupCount() == 2 && a.getChildrenCount(0) + a.getChildrenCount(1) == 2);
        assertEquals("我的群组", a.getGroup(0).toString());
        assertEquals(other.getRoom().toString(), ((Friend) a.getChild(0, 0)).getJid());
        assertEquals("工作", a.getGroup(1).toString());
        assertEquals(name, ((TextView) a.getChildView(1, 0, true, null, list).findViewById(R.id.item_friend_name)).getText());

        a.getChildView(1, 0, true, null, list).findViewById(R.id.item_friend_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定解散群组" + name + "吗？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.dialogYes).performClick();
        waitFor(() -> a.getChildrenCount(1) == 0);
        // The owner peer's room-info query must end in a gone error. That proves the room was
        // destroyed on the server, not just removed from the list.
        try {
            MultiUserChatManager.getInstanceFor(owner).getRoomInfo(JidCreate.entityBareFrom(mine));
            fail("the room still exists");
        } catch (XMPPException.XMPPErrorException e) {
            assertEquals(StanzaError.Condition.gone, e.getStanzaError().getCondition());
        }

        a.getChildView(0, 0, true, null, list).findViewById(R.id.item_friend_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定删除群组" + otherName + "吗？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.dialogYes).performClick();
        waitFor(() -> a.getChildrenCount(0) == 0 && other.getOccupantsCount() == 1);
        owner.disconnect();

        // Each sheet item starts its own screen. The my-groups screen stays open between taps.
        assertEquals(FindRoomActivity.class, fromSheet(groups, "查找群组").getClass());
        assertEquals(CreateRoomActivity.class, fromSheet(groups, "创建群组").getClass());
        assertEquals(RoomGroupActivity.class, fromSheet(groups, "分组管理").getClass());
    }

    @Test
    public void aRoomFoundByNameIsJoinedFromItsProfileAndOpensItsChat() throws Exception {
        loginNewUser();
        AbstractXMPPConnection owner = XmppTestSupport.peer(XmppTestSupport.newUserName("o"));
        String name = "找" + System.nanoTime();
        MultiUserChat room = peerRoom(owner, name);
        Activity find = fromSheet(myGroups(), "查找群组");
        EditText input = find.findViewById(R.id.inputEdit);
        // Searching with empty input is refused with a dialog before any request.
        find.findViewById(R.id.title_right_btn).performClick();
        assertEquals("请输入要查找的内容", dialogText());
        input.setText("没有" + System.nanoTime());
        find.findViewById(R.id.title_right_btn).performClick();
        // An unknown name gives the room-missing dialog.
        waitFor(() -> "群组不存在".equals(dialogText()));

        input.setText(name);
        find.findViewById(R.id.title_right_btn).performClick();
        // A found room opens its profile, which loads the name asynchronously.
        Activity info = next(find);
        TextView action = info.findViewById(R.id.roomAction);
        waitFor(() -> name.contentEquals(((TextView) info.findViewById(R.id.roomName)).getText()));
        assertEquals("加入群组", action.getText().toString());
        action.performClick();
        // After joining, the action label changes, the room holds two occupants (the owner and
        // me), and it appears in my rooms.
        waitFor(() -> "进入群聊".contentEquals(action.getText()));
        assertEquals(2, room.getOccupantsCount());
        assertTrue(inMyRooms(room.getRoom().toString()));
        // Tapping the action again starts the chat, with the room JID in the to extra.
        action.performClick();
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(ActChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(room.getRoom().toString(), chat.getStringExtra("to"));
        owner.disconnect();
    }

    /** Answers the latest name dialog of the room groups with this name. */
    static void name(String name) {
        // The dialog's custom view is the EditText itself. The positive button submits the text,
        // and idling runs its handler.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    @Test
    public void roomGroupsAreAddedRenamedAndRemoved() throws Exception {
        loginNewUser();
        Activity groups = fromSheet(myGroups(), "分组管理");
        ListView list = groups.findViewById(R.id.grouplist);
        // A blank name is refused, so only the second add creates a row.
        groups.findViewById(R.id.title_right_btn).performClick();
        name("  ");
        groups.findViewById(R.id.title_right_btn).performClick();
        name("同事");
        assertEquals(List.of("同事"), rows(list));

        // Tapping a row opens the rename dialog for it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        name("老同事");
        assertEquals(List.of("老同事"), rows(list));

        // The long-click listener is called directly with a null view and position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("删除分组老同事？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.dialogYes).performClick();
        assertEquals(List.of(), rows(list));
    }

    /** Pulls the list down (refresh) or up at its end (next page). */
    static void pull(PullToRefreshListView ptr, boolean up) {
        // The list is first scrolled in 30 steps of 100 px to its end or its top, so the pull
        // starts where loading the next page or refreshing can begin.
        ListView list = ptr.getRefreshableView();
        for (int i = 0; i < 30; i++) {
            list.scrollListBy(up ? 100 : -100);
        }
        // Idling for 100 ms lets the scrolling settle before the touches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The gesture: down at y 400 for up or y 20 for down, twenty moves of 19 px each, then up
        // 380 px from the start.
        float y = up ? 400 : 20;
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 20; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y + (up ? -i : i) * 19, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, y + (up ? -380 : 380), 0));
    }

    @Test
    public void nearbyGroupsAreTheRoomsNearMeAPageAtATimeAndOpenTheirProfile() throws Exception {
        loginNewUser();
        Set<String> mine = new HashSet<>();
        // Eleven rooms of mine, each with a unique name.
        for (int i = 0; i < 11; i++) {
            mine.add(XmppTestSupport.createRoom(YiIMSDK.getInstance(), "近" + i + "_" + System.nanoTime(), ""));
        }
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The position is random, between -60 and 60 latitude and between -170 and 170 longitude.
        here.setLatitude(Math.random() * 120 - 60);
        here.setLongitude(Math.random() * 340 - 170);
        here.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted and a fix simulated before the screen starts, so its search has a
        // position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Activity nearby = Host.start(new Intent(app, ActGroups.class), 500);
        // my rooms' locations go out with the search
        waitFor(() -> mine.stream().allMatch(r -> YiIMSDK.getInstance().getLBS(r) != null));

        PullToRefreshListView ptr = nearby.findViewById(R.id.nearbyLV);
        ListView list = ptr.getRefreshableView();
        pull(ptr, false);
        // Twelve entries in the header-wrapping adapter: the header at 0 and the rooms at 1 to 11,
        // the range read below.
        waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter && list.getAdapter().getCount() == 12);
        pull(ptr, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The count right after the up-pull is the baseline that must not change during the sleep.
        int shownBefore = list.getAdapter().getCount();
        Thread.sleep(1500); // the next page, fetched meanwhile, joins the list on the main thread only
        assertEquals(shownBefore, list.getAdapter().getCount());
        // The count then grows past 12 once the next page is added.
        waitFor(() -> list.getAdapter().getCount() > 12);
        Set<String> shown = new HashSet<>();
        for (int i = 1; i <= 11; i++) {
            shown.add(((YiParamsExt) list.getAdapter().getItem(i)).getParam("jid"));
        }
        // The eleven rows after the header are exactly my eleven rooms.
        assertEquals(mine, shown);
        String first = ((YiParamsExt) list.getAdapter().getItem(1)).getParam("jid");
        YiXmppRoomInfo info = new YiXmppRoomInfo();
        // The shown name is compared with the room info loaded on its own for the same JID.
        info.load(app, first, false, false, null);
        assertEquals(info.getName(), text(list, 1, R.id.item_friend_name));
        // Clicking row 1 starts the room profile with that room's JID in the jid extra.
        list.performItemClick(null, 1, 1);
        Intent profile = shadowOf(nearby).getNextStartedActivity();
        assertEquals(RoomInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(first, profile.getStringExtra("jid"));
    }

    @Test
    public void groupChatsListMyRoomsAndTheRoomChatSendsAndReceives() throws Exception {
        Activity main = loginNewUser();
        String name = "群" + System.nanoTime();
        String room = XmppTestSupport.createRoom(YiIMSDK.getInstance(), name, "");
        main.findViewById(R.id.tabYou).performClick();
        main.findViewById(R.id.my_group).performClick();
        Activity groups = next(main);
        assertEquals(ActGroup.class, groups.getClass());
        ListView list = groups.findViewById(R.id.grouplist);
        // Waits for the adapter and a single row: the one room just created.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(name, text(list, 0, R.id.groupname));

        AbstractXMPPConnection peer = XmppTestSupport.peer(XmppTestSupport.newUserName("p"));
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(JidCreate.entityBareFrom(room));
        CompletableFuture<String> got = new CompletableFuture<>();
        // The peer completes the future only on the exact text, so other messages in the room
        // cannot satisfy it.
        muc.addMessageListener(m -> {
            if ("你好大家".equals(m.getBody())) got.complete(m.getBody());
        });
        muc.join(Resourcepart.from("peer"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity chat = next(groups);
        assertEquals(ActChat.class, chat.getClass());
        EditText input = chat.findViewById(R.id.chatInput);
        // The send button is the second child of the input's parent.
        View send = ((ViewGroup) input.getParent()).getChildAt(1);
        ListView messages = chat.findViewById(R.id.msgList);
        // Blank input sends nothing, and the message list stays empty.
        input.setText("  ");
        send.performClick();
        assertEquals(0, messages.getAdapter().getCount());
        input.setText("你好大家");
        send.performClick();
        assertEquals("你好大家", got.get(10, TimeUnit.SECONDS));

        muc.sendMessage("欢迎");
        // The peer's message must appear as text2 of some row in the chat list.
        waitFor(() -> {
            for (int i = 0; i < messages.getAdapter().getCount(); i++) {
                if (text(messages, i, android.R.id.text2).equals("欢迎")) return true;
            }
            return false;
        });
        peer.disconnect();
    }
}
