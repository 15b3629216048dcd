/*
 * Exercises the circle photo album through the UI against a live backend and XMPP session. The
 * tests cover my own album's publish cell, adding a post with a picked picture and opening its
 * detail, the messages about likes and comments on my posts, and a friend's album reached through
 * search and their profile. Each test logs in a fresh user befriended by a Peer, and open() turns
 * the intent a screen started into a running activity. Days are rows of the outer list, and day()
 * reaches the cells inside one day's row.
 */
package com.drasatec.circle;

import static com.drasatec.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatec.AppTestSupport;
import com.drasatec.R;
import com.drasatec.circledemo.activity.CircleDetail;
import com.drasatec.circledemo.activity.addQuanActivity;
import com.drasatec.wzg.tools.Common;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrotra.yiim.sdk.core.YiCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /** Each test ends as the app process would: no XMPP session left for the next one. */
    @After
    public void dropXmppSession() {
        YiCore.stop();
    }

    /** A new user logged in, with a friend who names them; returns the main tabs. */
    private Activity login(CircleSupport.Peer friend) throws Exception {
        String phone = AppTestSupport.newPhone();
        // The friendship is set on the backend before login, so whatever the app loads after
        // logging in already includes the friend.
        friend.befriend(AppTestSupport.registerOnBackend(phone));
        return AppTestSupport.login(phone, AppTestSupport.PASSWORD);
    }

    /** Starts the activity the given one started, keeping its controller. */
    private static ActivityController<? extends Activity> open(Activity from) throws Exception {
        // A screen may start the next activity only after a background reply, so this waits until
        // an intent is queued. peek leaves the intent for the get on the next line.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Lets half a second of posted work, such as first loads, run before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    private static ActivityController<? extends Activity> myAlbum(Activity main) throws Exception {
        // The Me tab must be shown before its album entry is clicked, and the album's intent is
        // then started from the main activity.
        main.findViewById(R.id.tabMe).performClick();
        main.findViewById(R.id.meXiangce).performClick();
        return open(main);
    }

    /** The cells (posts) of the album's day group i. */
    private static ListView day(Activity album, int i) {
        ListView days = album.findViewById(R.id.quan_list);
        // Adds the outer list's header count to the day index, builds that day's row through the
        // adapter and returns the inner list of cells. For example, with one header, day 0 is
        // adapter position 1.
        return days.getAdapter().getView(i + days.getHeaderViewsCount(), null, days).findViewById(R.id.list_xiangce);
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the view with this id is not a TextView, and
        // NullPointerException if no view has this id.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void myAlbumAddsAPostWithAPictureAndOpensItsDetail() throws Exception {
        Activity main = login(new CircleSupport.Peer("相友"));
        // The nickname is stored in the vCard after login, and the album header is expected to
        // show it.
        CircleSupport.nickname("小明");
        ActivityController<? extends Activity> albumController = myAlbum(main);
        Activity album = albumController.get();
        // The outer adapter holds two rows here, and the row at position 1 is today's group, whose
        // time label reads today.
        waitFor(() -> ((ListView) album.findViewById(R.id.quan_list)).getAdapter().getCount() == 2
                && !text(album.getWindow().getDecorView(), R.id.zmQuanMyName).isEmpty());
        assertEquals("小明", text(album.getWindow().getDecorView(), R.id.zmQuanMyName));
        assertEquals("今天", text(((ListView) album.findViewById(R.id.quan_list)).getAdapter().getView(1, null, null), R.id.time));

        ListView today = day(album, 0);
        // Cell 0 of today's group is the publish cell. Its image loads asynchronously, hence the
        // wait before clicking it.
        ImageView publish = today.getAdapter().getView(0, null, today).findViewById(R.id.one_img);
        waitFor(() -> publish.getDrawable() != null);
        today.performItemClick(null, 0, 0);
        ActivityController<? extends Activity> addController = open(album);
        Activity add = addController.get();
        assertEquals(addQuanActivity.class, add.getClass());
        // Sending with no content shows the empty-content dialog and keeps the screen open.
        add.findViewById(R.id.title_right_btn).performClick();
        assertEquals(add.getString(R.string.err_empty_content), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.dalvitec.support.R.id.dialogMsg)).getText().toString());
        // An 8 by 8 PNG in the cache directory is the picture the picker hands back below.
        File picture = new File(add.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CircleSupport.click(add, "添加图片");
        // Answers the intent started by the add-picture click with RESULT_OK and the file's URI,
        // as a gallery would.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) add.findViewById(R.id.addQuanEt)).setText("我的第一条");
        // With text and a picture the send succeeds, and the screen finishes with RESULT_OK.
        add.findViewById(R.id.title_right_btn).performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Cycling the album controller makes it reload. Today's group then has the publish cell at
        // 0 and the new post at 1.
        albumController.pause().stop().restart().start().resume();
        waitFor(() -> day(album, 0).getAdapter().getCount() == 2);
        View cell = day(album, 0).getAdapter().getView(1, null, null);
        assertEquals("我的第一条", text(cell, R.id.content));
        // The count label shows the number of pictures in the post, here one.
        assertEquals("共1张", text(cell, R.id.img_number));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.img_number).getVisibility());

        // Clicking cell 1, the new post, opens its detail.
        day(album, 0).performItemClick(cell, 1, 0);
        Activity detail = open(album).get();
        assertEquals(CircleDetail.class, detail.getClass());
        ListView posts = ((PullToRefreshListView) detail.findViewById(R.id.circleLV)).getRefreshableView();
        // The detail list holds the new post at adapter position 1, and its photo row has one
        // child for the one picture.
        waitFor(() -> posts.getAdapter().getCount() == 3);
        View post = posts.getAdapter().getView(1, null, posts);
        assertEquals("我的第一条", text(post, R.id.contentTv));
        assertEquals(1, ((android.view.ViewGroup) post.findViewById(R.id.photosLl)).getChildCount());
    }

    @Test
    public void theMessagesAboutMyPostsListLikesAndCommentsOpenThePostAndClear() throws Exception {
        CircleSupport.Peer friend = new CircleSupport.Peer("点赞人");
        Activity main = login(friend);
        // My post is made directly through the backend with the app's session id. Its returned id
        // is kept to match the detail intent later.
        String id = CircleSupport.value(AppTestSupport.post("/moblie/addFriend_circles.do", "sessionId", Common.getValue("sessionId"), "content", "求点赞"), "id");
        // The friend's empty comment shows up as the "赞" like row below. The next call adds a real
        // comment.
        friend.call("addFriend_circles_comment.do", "fcId", id, "comment", "", "openfireaccount", "");
        friend.call("addFriend_circles_comment.do", "fcId", id, "comment", "写得好", "openfireaccount", "");
        Activity album = myAlbum(main).get();
        // The title's right image button opens the messages about my posts.
        album.findViewById(R.id.title_right_img_btn).performClick();
        Activity messages = open(album).get();
        ListView list = messages.findViewById(R.id.message_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The comment, made last, is row 0 and the like is row 1.
        View comment = list.getAdapter().getView(0, null, list), like = list.getAdapter().getView(1, null, list);
        assertEquals("点赞人", text(comment, R.id.name));
        assertEquals("写得好", text(comment, R.id.content));
        assertEquals("求点赞", text(comment, R.id.circle_content));
        assertEquals("赞", text(like, R.id.content));

        // Clicking a message opens the detail of the post it is about, with the post id as the
        // "fcid" extra.
        list.performItemClick(like, 1, 0);
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(CircleDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("fcid"));

        messages.findViewById(R.id.title_right_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("清空所有消息？", text(dialog.getWindow().getDecorView(), com.dalvitec.support.R.id.dialogTitle));
        // Confirming clears the messages and closes the screen, so the backend's message list no
        // longer has the comment.
        dialog.findViewById(com.dalvitec.support.R.id.dialogYes).performClick();
        waitFor(messages::isFinishing);
        assertFalse(AppTestSupport.post("/moblie/getMessageByUserId.do", "sessionId", Common.getValue("sessionId")).contains("写得好"));
    }

    @Test
    public void aFriendsAlbumFromTheirProfileOpensPostsAndHasNoPublishCell() throws Exception {
        CircleSupport.Peer friend = new CircleSupport.Peer("相册主");
        // The friend posts before the user exists, so the album has a single day group.
        friend.publish("朋友的动态");
        Activity main = login(friend);
        main.findViewById(R.id.tabQuan).performClick();
        // The add button on the circle tab opens friend search, which finds the friend by phone.
        CircleSupport.click(main, "添加");
        Activity find = AppTestSupport.next(main);
        ((EditText) find.findViewById(R.id.find_friend_edittext)).setText(friend.phone);
        CircleSupport.click(find, "搜索");
        Activity results = AppTestSupport.next(find);
        ListView found = results.findViewById(R.id.search_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        Activity profile = AppTestSupport.next(results);
        profile.findViewById(R.id.toxiangce).performClick();
        Activity album = open(profile).get();
        // A friend's album shows the friend's account as its title.
        waitFor(() -> friend.account.equals(((TextView) album.findViewById(R.id.title_text)).getText().toString())
                && ((ListView) album.findViewById(R.id.quan_list)).getAdapter().getCount() == 2);
        // The messages button is hidden here, unlike on my own album.
        assertEquals(View.GONE, album.findViewById(R.id.title_right_img_btn).getVisibility());
        ListView today = day(album, 0);
        // There is only one cell: a friend's album has no publish cell, so the post is cell 0.
        assertEquals(1, today.getAdapter().getCount());
        assertEquals("朋友的动态", text(today.getAdapter().getView(0, null, null), R.id.content));
        today.performItemClick(null, 0, 0);
        Intent detail = shadowOf(album).getNextStartedActivity();
        assertEquals(CircleDetail.class.getName(), detail.getComponent().getClassName());
        // The id arrives as a string and must parse to a positive number.
        assertTrue(Integer.parseInt(detail.getStringExtra("fcid")) > 0);
    }
}
