/*
 * Exercises the XMPP SDK's circle posts through their screens, which are launched directly with
 * Robolectric. The sdk field is bound per test; as() stops any running session, then connects and
 * logs in as a given account, so the signed-in user can be switched in the middle of a test, and
 * the @After hook stops it again. The dialog helpers read and press the latest support-library
 * dialog, and span() finds the clickable regions the comments view holds per line, so a reply or
 * delete target can be tapped without a layout pass.
 */
package com.drasatec.circle;

import static com.drasatec.AppTestSupport.waitFor;
import static com.syrotra.yiim.sdk.XmppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasatec.AppTestSupport;
import com.drasatec.R;
import com.drasatec.old.common.LikeTextView;
import com.drasatec.old.ui.discovery.ActQuanAdd;
import com.drasatec.old.ui.discovery.ActQuanVisit;
import com.syrotra.yiim.sdk.XmppTestSupport;
import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.core.YiCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's circle posts: nothing in the tree starts their screens, so they are launched directly. */
@RunWith(RobolectricTestRunner.class)
public class XmppCircleTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own binding.
     */
    private final YiIMSDK sdk = XmppTestSupport.bindSdk();

    @After
    public void dropXmppSession() {
        YiCore.stop();
    }

    /** A user registered on the backend (which makes the XMPP account); returns the account. */
    private static String user() throws Exception {
        return AppTestSupport.registerOnBackend(AppTestSupport.newPhone());
    }

    /** The SDK's session becomes this user's. */
    private void as(String account) throws Exception {
        // Stopping first is what lets a second as() call replace the current user; connect and
        // login are each awaited and must report success.
        YiCore.stop();
        assertTrue(await(sdk::connect).success());
        assertTrue(await(l -> sdk.login(account, AppTestSupport.PASSWORD, true, l)).success());
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.dalvitec.support.R.id.dialogMsg)).getText().toString();
    }

    private static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void aPostIsPublishedAndEmptyTextIsRefused() throws Exception {
        as(user());
        Activity add = Robolectric.buildActivity(ActQuanAdd.class).setup().get();
        add.findViewById(R.id.title_right_btn).performClick();
        // An empty post is refused with a dialog and nothing is published.
        assertEquals(add.getString(R.string.err_empty_content), dialogText());
        ((EditText) add.findViewById(R.id.quanAddEt)).setText("XMPP的动态");
        add.findViewById(R.id.title_right_btn).performClick();
        // Publishing is asynchronous, so the success message is polled for.
        waitFor(() -> add.getString(R.string.str_publish_success).equals(dialogText()));
        dialogButton(com.dalvitec.support.R.id.dialogYes);
        assertTrue(add.isFinishing());
        // The text is read back from the server through the SDK, taking the first entry returned
        // for the arguments "1" and "0".
        assertEquals("XMPP的动态", sdk.getMyCircles("1", "0").get(0).getParam("content"));
    }

    /** The whole-line span of comment line i (a tap on it replies), or its delete span. */
    private static ClickableSpan span(TextView comments, int line, boolean delete) {
        Spanned text = (Spanned) comments.getText();
        int start = 0;
        for (int i = 0; i < line; i++) start = text.toString().indexOf('\n', start) + 1;
        // Only spans overlapping the line's first three characters are considered.
        for (ClickableSpan s : text.getSpans(start, start + 3, ClickableSpan.class)) {
            // A delete span is accepted anywhere in that window, a non-delete span only if it
            // starts exactly at the line start, which selects the whole-line reply span.
            if (delete == s instanceof LikeTextView.DelClickSpan && (delete || text.getSpanStart(s) == start)) return s;
        }
        throw new AssertionError("no span on line " + line);
    }

    @Test
    public void onAPostILikeUnlikeCommentReplyDeleteACommentAndDeleteThePost() throws Exception {
        String me = user(), other = user();
        as(me);
        assertTrue(sdk.addCircle("看我"));
        String id = sdk.getMyCircles("1", "0").get(0).getParam("id");
        as(other);
        assertTrue(sdk.comment(id, sdk.getID(), "沙发", ""));
        as(me);
        // The screen receives the post as JSON in the ext extra.
        Activity visit = Robolectric.buildActivity(ActQuanVisit.class, new Intent()
                .putExtra("ext", sdk.getCircleById(id).paramsToJson())).setup().get();
        TextView comments = visit.findViewById(R.id.quanComment);
        waitFor(() -> comments.getText().toString().contains(other + ":沙发"));
        assertEquals("看我", ((TextView) visit.findViewById(R.id.quanContent)).getText().toString());

        visit.findViewById(R.id.quanLikeIt).performClick();
        // The like must reach both the server's like list, as a full jid, and the fans line.
        waitFor(() -> sdk.getCircleById(id).getParam("like").contains(me + "@localhost")
                && ((TextView) visit.findViewById(R.id.quanFans)).getText().toString().equals(me + visit.getString(R.string.str_like_tip)));
        visit.findViewById(R.id.quanLikeIt).performClick();
        // A second tap unlikes, leaving the server's list as an empty JSON array.
        waitFor(() -> "[]".equals(sdk.getCircleById(id).getParam("like")));
        assertEquals(View.GONE, visit.findViewById(R.id.quanFans).getVisibility());

        visit.findViewById(R.id.quanAddComment).performClick();
        assertEquals(View.VISIBLE, visit.findViewById(R.id.quanCommentWrapper).getVisibility());
        // Sending with an empty box adds nothing, which the comment count below confirms.
        CircleSupport.click(visit, "发送");
        ((EditText) visit.findViewById(R.id.quanCommentEt)).setText("我来了");
        CircleSupport.click(visit, "发送");
        waitFor(() -> comments.getText().toString().contains(me + ":我来了"));
        // Splitting on "mid" yields one more piece than its occurrences: two comments give three
        // pieces, so the length minus one counts comments.
        assertEquals(2, sdk.getCircleById(id).getParam("comment").split("\"mid\"").length - 1);

        span(comments, 0, false).onClick(comments);
        assertEquals("@" + other, ((EditText) visit.findViewById(R.id.quanCommentEt)).getHint().toString());
        ((EditText) visit.findViewById(R.id.quanCommentEt)).setText("谢谢");
        CircleSupport.click(visit, "发送");
        waitFor(() -> comments.getText().toString().contains(me + visit.getString(R.string.str_reply) + other + ":谢谢"));
        // The stored comment carries the reply target as a full jid next to the sender.
        assertTrue(sdk.getCircleById(id).getParam("comment").contains("\"body\":\"谢谢\",\"from\":\"" + me + "@localhost\",\"reply\":\"" + other + "@localhost\""));

        span(comments, 0, true).onClick(comments);
        assertEquals(visit.getString(R.string.str_delete_confirm), dialogText());
        dialogButton(com.dalvitec.support.R.id.dialogNo);
        assertTrue(comments.getText().toString().contains("沙发")); // the server is asked off the main thread
        waitFor(() -> !comments.getText().toString().contains("沙发"));
        assertFalse(sdk.getCircleById(id).getParam("comment").contains("沙发"));

        // Deleting the whole post also goes through a dialog; the activity finishes only after the
        // server call returns, and the post is then gone.
        visit.findViewById(R.id.title_right_btn).performClick();
        assertEquals(visit.getString(R.string.str_delete_circle_confirm), dialogText());
        dialogButton(com.dalvitec.support.R.id.dialogNo);
        assertFalse(visit.isFinishing());
        waitFor(visit::isFinishing);
        assertNull(sdk.getCircleById(id));
    }
}
