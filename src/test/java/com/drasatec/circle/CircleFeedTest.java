/*
 * Tests the friends' circle feed: paging with load-more and refresh, liking, unliking, commenting
 * and replying on a friend's post, and deleting my own comment and post. openFeed must run first.
 * It logs in a new user befriended by a Peer, optionally posts for that user through the backend,
 * and opens the feed from the circle tab. It stores the activity and its inner list in fields that
 * posts(), row() and send() read. Each result is checked in the rows and, through the friend's
 * session, on the backend.
 */
package com.drasatec.circle;

import static com.drasatec.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatec.AppTestSupport;
import com.drasatec.R;
import com.drasatec.wzg.tools.Common;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrotra.yiim.sdk.core.YiCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CircleFeedTest {
    /** Each test ends as the app process would: no XMPP session left for the next one. */
    @After
    public void dropXmppSession() {
        YiCore.stop();
    }

    /**
     * Set by openFeed and read by the helpers below; null until openFeed has run.
     */
    private Activity feed;
    private ListView list;

    /** Logs in a new user who is the friend's friend and opens the circle from the discover tab. */
    private String openFeed(CircleSupport.Peer friend, String... myPosts) throws Exception {
        String phone = AppTestSupport.newPhone();
        String me = AppTestSupport.registerOnBackend(phone);
        friend.befriend(me);
        Activity main = AppTestSupport.login(phone, AppTestSupport.PASSWORD);
        // My own posts go directly to the backend with the app's session id before the feed opens,
        // so the first load includes them.
        for (String content : myPosts) {
            AppTestSupport.post("/moblie/addFriend_circles.do", "sessionId", Common.getValue("sessionId"), "content", content);
        }
        main.findViewById(R.id.tabQuan).performClick();
        main.findViewById(R.id.quan2Zhima).performClick();
        feed = AppTestSupport.next(main);
        list = ((PullToRefreshListView) feed.findViewById(R.id.circleLV)).getRefreshableView();
        // Returns only once the first page shows at least one post.
        waitFor(() -> posts() > 0);
        return me;
    }

    private int posts() {
        // Counts only posts, since the adapter also holds the list's header and footer views. For
        // example, ten posts with one header and one footer give an adapter count of 12 and 10
        // here.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private View row(int i) {
        // Row i counts posts from 0, skipping any header views.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Checks the latest dialog's message and presses its dialogNo button. The tests then wait for
     * the deletion, which goes through after this press.
     */
    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(com.dalvitec.support.R.id.dialogMsg)).getText().toString());
        dialog.findViewById(com.dalvitec.support.R.id.dialogNo).performClick();
    }

    /**
     * Types into the shared comment box and presses the view that shows the send text.
     */
    private void send(String text) {
        ((EditText) feed.findViewById(R.id.circleEt)).setText(text);
        CircleSupport.click(feed, "发送");
    }

    @Test
    public void friendsPostsComeByPageWithLoadMoreAndRefresh() throws Exception {
        CircleSupport.Peer friend = new CircleSupport.Peer("页友");
        // With eleven posts, the first page shows ten, newest first, and one load-more brings the
        // eleventh, which is the oldest.
        for (int i = 1; i <= 11; i++) {
            friend.publish("第" + i + "条");
        }
        openFeed(friend);
        assertEquals(10, posts());
        assertEquals("第11条", text(row(0), R.id.contentTv));
        PullToRefreshListView ptr = (PullToRefreshListView) feed.findViewById(R.id.circleLV);
        CircleSupport.pull(ptr, false);
        waitFor(() -> posts() == 11);
        assertEquals("第1条", text(row(10), R.id.contentTv));
        // A second load-more finds nothing left and says so in a toast.
        CircleSupport.pull(ptr, false);
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        friend.publish("新的一条");
        // A refresh reloads only the first page: the feed is back to ten posts, with the new one
        // on top.
        CircleSupport.pull(ptr, true);
        waitFor(() -> posts() == 10 && "新的一条".equals(text(row(0), R.id.contentTv)));
    }

    @Test
    public void likeUnlikeCommentAndReplyOnAFriendsPost() throws Exception {
        CircleSupport.Peer friend = new CircleSupport.Peer("阿福");
        String id = friend.publish("今天天气好");
        // The friend's own comment becomes the first comment row, which the reply step clicks.
        friend.call("addFriend_circles_comment.do", "fcId", id, "comment", "沙发", "openfireaccount", "");
        String me = openFeed(friend);
        String myName = Common.getValue("name");

        // Liking shows my name in the like line and changes the button to the cancel text. On the
        // backend the like is stored as my entry with an empty comment.
        row(0).findViewById(R.id.favortBtn).performClick();
        waitFor(() -> text(row(0), R.id.favortTv).equals("♥ " + myName) && text(row(0), R.id.favortBtn).equals("取消"));
        assertTrue(friend.call("getFriendCircleById.do", "fcId", id).contains("\"openfireaccount\":\"" + me + "\",\"comment\":\"\""));
        // A second click unlikes: the like line hides, and the post no longer has a "type":2
        // entry.
        row(0).findViewById(R.id.favortBtn).performClick();
        waitFor(() -> row(0).findViewById(R.id.favortTv).getVisibility() == View.GONE);
        assertFalse(friend.call("getFriendCircleById.do", "fcId", id).contains("\"type\":2"));

        row(0).findViewById(R.id.commentBtn).performClick();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.editTextBody).getVisibility());
        // Whitespace alone counts as empty, so a toast appears and no comment is added.
        send("  ");
        assertEquals(feed.getString(R.string.err_empty_content), ShadowToast.getTextOfLatestToast());
        send("好");
        // My comment is added after the friend's, shown as my name, a colon and the text.
        waitFor(() -> ((LinearLayout) row(0).findViewById(R.id.commentLl)).getChildCount() == 2);
        assertEquals(myName + ": 好", ((TextView) ((LinearLayout) row(0).findViewById(R.id.commentLl)).getChildAt(1)).getText().toString());

        ((LinearLayout) row(0).findViewById(R.id.commentLl)).getChildAt(0).performClick();
        // Clicking the friend's comment turns the next send into a reply, as the box's hint shows.
        // The reply row then reads my name, the reply word and their name.
        assertEquals("回复阿福", ((EditText) feed.findViewById(R.id.circleEt)).getHint().toString());
        send("谢谢");
        waitFor(() -> ((LinearLayout) row(0).findViewById(R.id.commentLl)).getChildCount() == 3);
        assertEquals(myName + "回复阿福: 谢谢", ((TextView) ((LinearLayout) row(0).findViewById(R.id.commentLl)).getChildAt(2)).getText().toString());
        assertTrue(friend.call("getFriendCircleById.do", "fcId", id).contains("\"comment\":\"谢谢\",\"create_time\""));
        // On the backend the reply carries its text and the friend's account as the one replied
        // to.
        assertTrue(friend.call("getFriendCircleById.do", "fcId", id).contains("\"reply_openfireaccount\":\"" + friend.account + "\""));

        // Saved so the finally block can restore the proxy port for later tests.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "9"); // the network is down: a like and a comment each tell so
        try {
            // Counts toasts from here: the failing like and the failing comment each add one, two
            // in all.
            int toasts = ShadowToast.shownToastCount();
            row(0).findViewById(R.id.favortBtn).performClick();
            row(0).findViewById(R.id.commentBtn).performClick();
            send("断网");
            waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void iDeleteMyCommentAndMyPostButNotAFriendsPost() throws Exception {
        CircleSupport.Peer friend = new CircleSupport.Peer("删友");
        String id = friend.publish("友的动态");
        openFeed(friend, "我的动态");
        // My comment on the friend's post goes through the backend, so a refresh is needed to show
        // it.
        AppTestSupport.post("/moblie/addFriend_circles_comment.do", "sessionId", Common.getValue("sessionId"), "fcId", id, "comment", "我的评论", "openfireaccount", "");
        CircleSupport.pull((PullToRefreshListView) feed.findViewById(R.id.circleLV), true);
        waitFor(() -> posts() == 2 && ((LinearLayout) row(1).findViewById(R.id.commentLl)).getChildCount() == 1);
        assertEquals("我的动态", text(row(0), R.id.contentTv));
        // The delete button is hidden on a friend's post.
        assertEquals(View.GONE, row(1).findViewById(R.id.deleteBtn).getVisibility());

        ((LinearLayout) row(1).findViewById(R.id.commentLl)).getChildAt(0).performClick();
        // Clicking my own comment asks to delete it; after confirm() the comment is gone from both
        // the row and the backend.
        confirm(feed.getString(R.string.str_delete_confirm));
        waitFor(() -> ((LinearLayout) row(1).findViewById(R.id.commentLl)).getChildCount() == 0);
        assertFalse(friend.call("getFriendCircleById.do", "fcId", id).contains("我的评论"));

        // Deleting my post asks with its own message. Afterwards only the friend's post remains in
        // the feed, and the backend list has no trace of mine.
        row(0).findViewById(R.id.deleteBtn).performClick();
        confirm(feed.getString(R.string.str_delete_circle_confirm));
        waitFor(() -> posts() == 1);
        assertEquals("友的动态", text(row(0), R.id.contentTv));
        assertFalse(friend.call("getFriendCircleByLoginer.do").contains("我的动态"));
    }
}
