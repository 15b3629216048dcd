/*
 * Robolectric tests, with native graphics, for the app's custom widgets and its image loader. Each
 * test builds a view on a freshly started Activity and configures it through XML-style attributes
 * or setters. It then checks pixels of an offscreen rendering, what the view reports to its
 * listeners, or its measured size. The draw helper measures, lays out and renders into a bitmap,
 * so pixel checks need no window; touch and tap feed synthetic MotionEvents. Animated and
 * network-backed cases poll with waitFor instead of asserting once.
 */
package com.drasatec.views;

import static com.drasatec.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatec.R;
import com.drasatec.old.common.LikeTextView;
import com.drasatec.old.entity.CommentEntity;
import com.drasatec.old.ui.me.ActAbout;
import com.drasatec.wzg.Ads;
import com.drasatec.wzg.AlphaView;
import com.drasatec.wzg.tools.ImageLoader;
import com.drasatec.wzg.view.AdsDots;
import com.drasatec.wzg.view.MyDialog;
import com.drasatec.wzg.view.Popup;
import com.drasatec.wzg.view.RoundImage;
import com.drasatec.wzg.view.SlipView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    /**
     * Rebuilt before every test by setUp, so no view state or started intent carries over between
     * tests.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the lifecycle through resume, which gives setContentView and the popup a
        // live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * EXACTLY specs force the view to exactly w by h whatever its onMeasure prefers. It is laid
     * out at the origin and drawn into a fresh ARGB_8888 bitmap, where undrawn pixels keep alpha
     * 0, so tests can tell drawn areas from empty ones.
     */
    private static Bitmap draw(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    /**
     * The event uses down and event times of 0 and no meta state. Going through dispatchTouchEvent
     * lets both touch listeners and onTouchEvent see it.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void roundImageFitsTheBitmapAndRoundsTheCornersSetInXml() {
        RoundImage image = new RoundImage(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cornerX, "20px").addAttribute(R.attr.cornerY, "20px").build());
        Bitmap red = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        image.setBitmap(red);
        Bitmap out = draw(image, 100, 200); // a square image in a tall view, FIT_CENTER
        // Drawing leaves the view holding a bitmap resized to the whole 100 by 200 view, not the
        // 50 by 50 source.
        assertEquals(100, image.getBitmap().getWidth());
        assertEquals(200, image.getBitmap().getHeight());
        // Pixel (1, 1) lies inside the 20px corner radius, so rounding leaves it transparent.
        assertEquals(0, Color.alpha(out.getPixel(1, 1)));
        // The 50px square fitted into a 100px-wide view becomes 100 by 100, centred around y 100,
        // so the view's centre is red.
        assertEquals(Color.RED, out.getPixel(50, 100));
    }

    @Test
    public void adsDotsDrawTheirCountAndFillTheCurrentDot() {
        // Three 10px dots with 5px padding give a width of 3 × 10 + 2 × 5 = 40, which the measure
        // check below confirms.
        AdsDots dots = new AdsDots(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.dotsNum, "3")
                .addAttribute(R.attr.dotsSize, "10px").addAttribute(R.attr.dotsPadding, "5px")
                .addAttribute(R.attr.dotsColor, "#ff0000ff").build());
        dots.setIndex(1);
        Bitmap out = draw(dots, 40, 10);
        assertEquals(40, dots.getMeasuredWidth());
        // Dot 0 spans x 0 to 10 and stays hollow; dot 1 spans 15 to 25, so its centre at x 20 is
        // filled with the blue dots colour.
        assertEquals(0, Color.alpha(out.getPixel(5, 5)));
        assertEquals(Color.BLUE, out.getPixel(20, 5));
        // Index 3 is past the last of three dots; the test expects mIndex to read 0 afterwards.
        dots.setIndex(3);
        assertEquals(0, dots.mIndex);
        // The view is attached and the looper idled so that a real layout pass has run before the
        // count changes.
        activity.setContentView(dots);
        shadowOf(Looper.getMainLooper()).idle();
        dots.setDotsNum(5); // after layout: the view grows to the new count
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Five dots need 5 × 10 + 4 × 5 = 70px; the new width shows up only after the relayout
        // queued on the looper has run.
        assertEquals(70, dots.getWidth());
    }

    @Test
    public void slipViewSlidesTheUnderline() throws Exception {
        // slipRight of 50px places the green underline over x 0 to 50 at first.
        SlipView slip = new SlipView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.slipRight, "50px")
                .addAttribute(R.attr.slipColor, "#ff00ff00").build());
        assertEquals(Color.GREEN, draw(slip, 200, 10).getPixel(25, 5));
        // The animated slide ends over 100 to 150, so polling waits until x 125 is green and x 25
        // has cleared.
        slip.slipTo(100, 150, true);
        waitFor(() -> {
            Bitmap out = draw(slip, 200, 10);
            return out.getPixel(125, 5) == Color.GREEN && Color.alpha(out.getPixel(25, 5)) == 0;
        });
        slip.slipTo(0, 50, true);
        slip.slipTo(150, 200, false); // jumps while the slide back still runs
        Thread.sleep(400);
        Bitmap out = draw(slip, 200, 10);
        // After the sleep the line must sit where the jump put it, at 150 to 200; the slide back
        // that was still running must not have pulled it elsewhere.
        assertTrue(out.getPixel(175, 5) == Color.GREEN && Color.alpha(out.getPixel(25, 5)) == 0);
    }

    @Test
    public void myDialogAnswersToTheClickedDialogAndKeepsTheCursorInTheText() {
        // Two dialogs: the first writes a list choice into a TextView, the second filters typed
        // input.
        MyDialog first = new MyDialog(activity), second = new MyDialog(activity);
        TextView root = new TextView(activity);
        // setRoot ties the dialog to root, so choosing an item writes that item's text into root
        // and dismisses the dialog.
        first.setRoot(root, true).show("性别", null, null, new String[]{"男", "女"}, "", null, null);
        ((ListView) first.main.findViewById(R.id.dialogLV)).performItemClick(null, 1, 0);
        assertEquals("女", root.getText().toString());
        assertFalse(first.isShowing());
        first.show("性别", null, null, new String[]{"男"}, "确定", null, null);
        // With a single item and an OK label, the OK button's height is set to wrap its content.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, first.main.findViewById(R.id.dialogOK).getLayoutParams().height);

        // With input11 as the input listener, pasted text is reduced to its first 11 digits,
        // dropping the spaces and the surplus.
        second.setInputListener(second.input11).show("号码", null, "", null, "确定", null, null);
        EditText box = second.main.findViewById(R.id.dialogET);
        box.getText().replace(0, 0, " 13800000001234 "); // pasted
        assertEquals("13800000001", box.getText().toString());
        // The cursor ends after the 11 kept characters rather than where the paste ended.
        assertEquals(11, box.getSelectionEnd());
    }

    @Test
    public void alphaViewReportsTheTouchedLetter() {
        // The view is drawn at 24 by 270 before any touch, so the letter rows have a size to
        // hit-test against.
        AlphaView alpha = new AlphaView(activity);
        List<String> letters = new ArrayList<>();
        alpha.setOnChangeListener(letters::add);
        draw(alpha, 24, 270);
        touch(alpha, MotionEvent.ACTION_DOWN, 10, 25);
        touch(alpha, MotionEvent.ACTION_MOVE, 10, 265);
        // Neither this drag below the bar nor the release adds a letter; the expected list holds
        // no entry for them.
        touch(alpha, MotionEvent.ACTION_MOVE, 10, 300); // dragged below the bar
        touch(alpha, MotionEvent.ACTION_UP, 10, 300);
        // Replacing the letters changes which entry a given y maps to for the next touch.
        alpha.setAlphas(new String[]{"★", "A"});
        touch(alpha, MotionEvent.ACTION_DOWN, 10, 200);
        assertEquals(Arrays.asList("C", "#", "A"), letters);
    }

    @Test
    public void popupListsItsItemsAndReportsTheClickedOne() {
        View anchor = new View(activity);
        // The anchor must be attached to a window for showAsDropDown to have a token.
        activity.setContentView(anchor);
        int[] clicked = {-1};
        Popup popup = new Popup(activity).setItems(new String[]{"复制", "转发"}).setItemClickListener(i -> clicked[0] = i);
        popup.showAsDropDown(anchor, 0, 0);
        // Idling lets the popup's list lay out its rows, so getChildAt returns views.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = popup.base.findViewById(R.id.popupLV);
        View row = list.getChildAt(1);
        assertEquals("转发", ((TextView) row.findViewById(R.id.popupItemTv)).getText().toString());
        // The first row hides its divider.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.popupItemDivider).getVisibility());
        // Clicking row 1 must pass index 1 to the listener and dismiss the popup.
        list.performItemClick(row, 1, 1);
        assertEquals(1, clicked[0]);
        assertFalse(popup.isShowing());
    }

    @Test
    public void theAdsBannerOpensAbout() {
        new Ads(activity, 0).iv.performClick();
        // The shadow records the started intent, so the target class can be checked without
        // launching anything.
        assertEquals(ActAbout.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * getLayout is null until the view has been measured, so callers draw first. The x lies 2px
     * past the character's leading edge, inside the glyph, and the y is the middle of its line.
     */
    private static void tap(TextView view, int offset) {
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + 2, y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static CommentEntity comment(String mid, String from, String fromNick, String reply, String replyNick, String body) {
        CommentEntity c = new CommentEntity();
        c.setMid(mid);
        c.setFrom(from);
        c.setFromNick(fromNick);
        c.setReply(reply);
        c.setReplyNick(replyNick);
        c.setBody(body);
        return c;
    }

    /**
     * Spans drive two listeners: name spans report the jid and a flag, and delete markers report a
     * message id.
     */
    @Test
    public void likeTextViewMakesNamesAndCommentLinesClickable() {
        LikeTextView view = new LikeTextView(activity);
        activity.setContentView(view);
        List<String> taps = new ArrayList<>();
        view.setOnLikeSpanClickListener((v, jid, line) -> taps.add(jid + "|" + line));
        view.setOnDelSpanClickListener(taps::add);
        // Each [nick,jid] group renders as the nick alone, joined by commas, with the trailing
        // text kept.
        view.setText("[小明,a@localhost],[小红,b@localhost]觉得很赞");
        assertEquals("小明,小红觉得很赞", view.getText().toString());
        draw(view, 600, 200);
        // Offset 3 lands in the second nick, so only its jid is reported, with the flag false.
        tap(view, 3);
        assertEquals(Arrays.asList("b@localhost|false"), taps);
        // The last comma in a group separates the jid, so a nick may itself contain commas; a
        // bracket group without a jid stays as literal text.
        view.setText("[笑][小,明,c@localhost]");
        assertEquals("[笑]小,明", view.getText().toString());

        // Passing true puts a delete marker in front of every comment line, and each line reads
        // sender, optional reply target, then body.
        view.setText(Arrays.asList(comment("m1", "a@localhost", "小明", "b@localhost", "小红", "你好"),
                comment("m2", "b@localhost", "小红", null, null, "谢谢")), true);
        assertEquals("[删除]小明回复小红:你好\n[删除]小红:谢谢", view.getText().toString());
        draw(view, 600, 200);
        // Offset 1 hits the first marker and reports m1; offset 8 hits the reply nick and reports
        // its jid with false; offset 12 hits the body and reports the sender's nick and jid with
        // true.
        tap(view, 1);
        tap(view, 8);
        tap(view, 12);
        assertEquals(Arrays.asList("b@localhost|false", "m1", "b@localhost|false", "小明,a@localhost|true"), taps);
    }

    /** Uploads a PNG to the backend stand-in as the app's uploadImage.do does; returns its URL. */
    private static String uploadPng(Bitmap bitmap) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The upload is a multipart POST with the fixed boundary "views"; the image goes in a part
        // named imgName.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://203.0.113.10:8080/moblie/uploadImage.do").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=views");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("--views\r\nContent-Disposition: form-data; name=\"imgName\"; filename=\"a.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(png.toByteArray());
            // The closing boundary carries the trailing "--" that ends the multipart body.
            out.write("\r\n--views--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The stored path is taken from the JSON data field; the assertion message shows the raw
        // reply if it is absent.
        Matcher m = Pattern.compile("\"data\":\"(/uploads/[^\"]+)\"").matcher(answer);
        assertTrue(answer, m.find());
        // The returned path is relative, so the server origin is prepended to form a downloadable
        // URL.
        return "http://203.0.113.10:8080" + m.group(1);
    }

    @Test
    public void imageLoaderDownloadsOnceThenServesFromMemoryAndDisk() throws Exception {
        Bitmap blue = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        String url = uploadPng(blue);
        String dir = new File(activity.getCacheDir(), "img").getPath();
        Bitmap[] got = new Bitmap[1];
        ImageLoader loader = new ImageLoader(activity);
        // An empty URL must not invoke the callback, and the real URL is fetched off the calling
        // thread, so nothing has arrived by the next check.
        loader.loadImage(dir, "", (bitmap, u) -> got[0] = bitmap);
        loader.loadImage(dir, url, (bitmap, u) -> got[0] = bitmap);
        assertNull(got[0]);
        waitFor(() -> got[0] != null && new File(dir, url.replaceAll("[^\\w.]", "")).length() > 0);
        assertEquals(Color.BLUE, got[0].getPixel(15, 10));

        got[0] = null;
        // The same loader already holds the bitmap in memory, so the callback runs before
        // loadImage returns.
        loader.loadImage(dir, url, (bitmap, u) -> got[0] = bitmap); // from memory, at once
        assertNotNull(got[0]);
        got[0] = null;
        // A new loader starts with an empty memory cache, so this synchronous answer can come only
        // from the file written to dir.
        new ImageLoader(activity).loadImage(dir, url, (bitmap, u) -> got[0] = bitmap); // from disk, at once
        assertEquals(30, got[0].getWidth());
        assertEquals(Color.BLUE, got[0].getPixel(15, 10));
    }
}
