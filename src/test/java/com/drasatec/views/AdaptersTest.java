/*
 * Robolectric tests that bind friend, group and post rows through the old adapters and check the
 * text, labels and click callbacks each row gets. Several checks target asynchronous avatar and
 * name loading: a row is rebound to another item before the loader has finished, and the test then
 * confirms the late result did not land on the wrong item. Tests that wait for that work sleep or
 * poll and then idle the main looper, so that callbacks posted from background threads run before
 * the assertions. The last test pins the clock zone to check the relative-time label from
 * DateUtils.
 */
package com.drasatec.views;

import static com.drasatec.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatec.AppTestSupport;
import com.drasatec.R;
import com.drasatec.old.adapter.CirclesAdapter;
import com.drasatec.old.adapter.FriendAdapter;
import com.drasatec.old.adapter.GroupAdapter;
import com.drasatec.old.entity.Friend;
import com.drasatec.old.entity.FriendGroup;
import com.drasatec.old.util.DateUtils;
import com.dalvitec.support.cache.YiStoreCache;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.util.YiParamsExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * Casts the found view to TextView, so an id that names any other widget fails with a
     * ClassCastException rather than a false assertion.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The display name goes into setMessage; a null name (as for bob) leaves the adapter to show
     * the part of the jid before '@', which is what the first test expects.
     */
    private static Friend friend(String jid, String name, String detail, boolean ownRoom) {
        Friend f = new Friend();
        f.setJid(jid);
        f.setMessage(name);
        f.setDetail(detail);
        // The own-room flag is what switches the delete button's label between the two texts the
        // tests check.
        f.setOwmRoom(ownRoom);
        return f;
    }

    @Test
    public void friendAndGroupAdaptersBindTheirRows() throws Exception {
        // setup() drives the activity through its lifecycle, giving the adapters a live context to
        // inflate rows from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Friend bob = friend("bob@localhost", null, "在线", false);
        Friend room = friend("r1@conference.localhost", "技术群", "3人", true);
        FriendAdapter friends = new FriendAdapter(activity, Arrays.asList(bob, room), true);
        List<Integer> clicks = new ArrayList<>();
        // Plain positions are recorded here; the group listener below adds an offset so its clicks
        // can be told apart in the same list.
        friends.setItemClickListener((parent, view, position, id) -> clicks.add(position));
        // A null convertView forces a fresh inflation for each row; passing a null parent is
        // accepted by these adapters.
        View bobRow = friends.getView(0, null, null);
        View roomRow = friends.getView(1, null, null);
        assertEquals("bob", text(bobRow, R.id.item_friend_name));
        assertEquals("在线", text(bobRow, R.id.item_friend_detail));
        assertEquals("技术群", text(roomRow, R.id.item_friend_name));
        assertEquals(View.VISIBLE, roomRow.findViewById(R.id.item_friend_delete).getVisibility());
        assertEquals("删除", text(roomRow, R.id.item_friend_delete));
        // Clicking the whole row, not a child widget, must reach the item listener with the row's
        // position, 1.
        roomRow.performClick();
        assertEquals(Collections.singletonList(1), clicks);

        FriendGroup group = new FriendGroup();
        group.setName("我的群");
        // Two totals and one online count give the header detail "1/2", online over total.
        group.addTotal();
        group.addTotal();
        group.addOnline();
        GroupAdapter groups = new GroupAdapter(activity, Collections.singletonList(group),
                Collections.singletonMap("我的群", Arrays.asList(bob, room)));
        // Encodes a child click as 100 + 10·group + child, so child (0,1) records 101 and cannot
        // clash with list positions.
        groups.setChildClickListener((parent, view, g, c, id) -> clicks.add(10 * g + c + 100));
        View header = groups.getGroupView(0, true, null, null);
        assertEquals("我的群", text(header, R.id.item_group_name));
        assertEquals("1/2", text(header, R.id.item_group_detail));
        View child = groups.getChildView(0, 1, true, null, null);
        assertEquals("技术群", text(child, R.id.item_friend_name));
        assertEquals("解散", text(child, R.id.item_friend_delete));
        // Child 0 is bob, who is not a room owner, so the group adapter keeps the ordinary delete
        // label for him.
        assertEquals("删除", text(groups.getChildView(0, 0, false, null, null), R.id.item_friend_delete));
        child.performClick();
        assertEquals(Arrays.asList(1, 101), clicks);

        // bob has no avatar: his placeholder stays once the loader has looked
        Thread.sleep(300);
        // The sleep lets the background avatar lookup finish; idling the main looper then runs
        // whatever it posted back.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((BitmapDrawable) ((ImageView) bobRow.findViewById(R.id.item_friend_head)).getDrawable()).getBitmap());
    }

    @Test
    public void aRowReboundBeforeItsAvatarArrivesKeepsItsNewPicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A nanoTime suffix makes the jid unique, so the cached avatar belongs only to this run.
        String carol = "carol" + System.nanoTime() + "@localhost";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2×2 PNG is cached under carol's jid, giving the loader a real avatar to deliver late.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        YiStoreCache.cacheRawData(carol, png.toByteArray());
        // The second row's jid has no cached avatar, so its placeholder must survive.
        List<Friend> rows = Arrays.asList(friend(carol, null, "", false), friend("r2@conference.localhost", "群", "", false));
        FriendAdapter friends = new FriendAdapter(activity, rows, true);
        GroupAdapter groups = new GroupAdapter(activity, Collections.singletonList(new FriendGroup()),
                Collections.singletonMap(null, rows));
        // Row 0's view is passed back as convertView for row 1, so it is rebound while carol's
        // avatar lookup is still pending.
        ImageView row = friends.getView(1, friends.getView(0, null, null), null).findViewById(R.id.item_friend_head);
        ImageView child = groups.getChildView(0, 1, false, groups.getChildView(0, 0, false, null, null), null)
                .findViewById(R.id.item_friend_head);
        // The drawables set at rebind time; after the wait they must be the very same objects.
        Drawable rowIcon = row.getDrawable(), childIcon = child.getDrawable();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame, not equality: carol's avatar arriving for the recycled view must not replace
        // the new row's picture.
        assertSame(rowIcon, row.getDrawable());
        assertSame(childIcon, child.getDrawable());
    }

    @Test
    public void circlesAdapterBindsAPostWithItsLikesAndComments() throws Exception {
        String phone = AppTestSupport.newPhone();
        AppTestSupport.registerOnBackend(phone);
        // Registers a fresh account and logs in, so the current user jid used in the post is real.
        Activity main = AppTestSupport.login(phone, AppTestSupport.PASSWORD);
        String me = YiIMSDK.getInstance().getCurrentUserJid();
        // The display name expected in the rows is the jid's local part, e.g. "u1@host" gives
        // "u1".
        String name = me.substring(0, me.indexOf('@'));
        YiParamsExt post = new YiParamsExt();
        post.addParam("jid", me);
        post.addParam("content", "今天天气很好");
        post.addParam("createtime", String.valueOf(System.currentTimeMillis()));
        // The like list holds the current user, so the like button must start selected.
        post.addParam("like", "[\"" + me + "\"]");
        post.addParam("comment", "[{\"mid\":\"m1\",\"body\":\"是的\",\"from\":\"" + me + "\"}]");
        // A post with empty like and comment lists, whose row must end with empty fans and comment
        // text.
        YiParamsExt quiet = new YiParamsExt();
        quiet.addParam("jid", me);
        quiet.addParam("like", "[]");
        quiet.addParam("comment", "[]");
        CirclesAdapter adapter = new CirclesAdapter(main, Arrays.asList(post, quiet), new Handler(Looper.getMainLooper()));
        // Post 0's view is reused for post 1 while post 0's name lookups are still in flight.
        View reused = adapter.getView(1, adapter.getView(0, null, null), null);
        View row = adapter.getView(0, null, null);
        assertEquals("今天天气很好", text(row, R.id.quanContent));
        assertTrue(row.findViewById(R.id.quanLikeIt).isSelected());
        // Polls until the lookups fill in the fresh row: fans, comment as "name:body", and poster
        // name.
        waitFor(() -> text(row, R.id.quanFans).equals(name + "觉得很赞") && text(row, R.id.quanComment).equals(name + ":是的")
                && text(row, R.id.quanName).equals(name));
        // the first post's names, looked up before its row was reused, stay off the second post
        assertEquals("", text(reused, R.id.quanFans) + text(reused, R.id.quanComment));
    }

    @Test
    public void aPostOfAnHourAgoIsLabelledSo() {
        TimeZone zone = TimeZone.getDefault();
        // The UTC hour now picks an offset that puts local time at noon: at 15 UTC the zone is
        // GMT-3, at 4 UTC it is GMT+8, and at 12 UTC it is GMT+0.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // local noon, so that the hour before is on the same day
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (utcHour > 12 ? "-" : "+") + Math.abs(12 - utcHour)));
        try {
            // Exactly 3,600,000 ms, one hour, earlier than now.
            Date hourAgo = new Date(new Date().getTime() - 3600000);
            assertEquals("1小时前", DateUtils.format(RuntimeEnvironment.getApplication(), hourAgo));
        } finally {
            // The default zone is JVM-wide state, so it is restored even when the assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
