package com.drasatec.circle;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatec.AppTestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrotra.yiim.sdk.api.YiXmppVCard;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for the circle tests: other users on the backend, my nickname, clicks by text, a finger pulling a list. */
final class CircleSupport {
    private CircleSupport() {
    }

    /** A user registered and logged in on the backend, named through saveUserInfo.do. */
    static final class Peer {
        final String phone, account, session;

        Peer(String nick) throws Exception {
            phone = AppTestSupport.newPhone();
            account = AppTestSupport.registerOnBackend(phone);
            session = value(AppTestSupport.post("/moblie/user_login.do", "phone", phone, "password", AppTestSupport.PASSWORD), "sessionId");
            call("saveUserInfo.do", "functionName", "nickname", "value", nick);
        }

        String call(String action, String... keyValues) throws Exception {
            String[] all = new String[keyValues.length + 2];
            all[0] = "sessionId";
            all[1] = session;
            System.arraycopy(keyValues, 0, all, 2, keyValues.length);
            return AppTestSupport.post("/moblie/" + action, all);
        }

        /** Names the other user a friend (what the friend screens do through setfriend.do). */
        void befriend(String otherAccount) throws Exception {
            call("setfriend.do", "openfireaccount", otherAccount, "functionName", "friend_type", "value", "2");
        }

        /** Publishes a post and returns its id. */
        String publish(String content) throws Exception {
            return value(call("addFriend_circles.do", "content", content), "id");
        }
    }

    /** Stores the logged-in user's vCard with this nickname (what the profile screen does). */
    static void nickname(String nick) throws Exception {
        YiXmppVCard card = new YiXmppVCard();
        card.setNickname(nick);
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        card.store(new YiXmppVCard.YiXmppVCardListener() {
            @Override
            public void onSuccess(YiXmppVCard vCard) {
                done.complete(true);
            }

            @Override
            public void onFailed() {
                done.complete(false);
            }
        });
        if (!done.get(20, TimeUnit.SECONDS)) throw new AssertionError("vCard not stored");
    }

    /** Clicks the shown view (buttons without an id included) whose text is the given one. */
    static void click(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no view shows " + text);
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String value(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** Scrolls the list to its start and drags it down (refresh), or to its end and drags it up (load more). */
    static void pull(PullToRefreshListView list, boolean down) {
        ListView lv = list.getRefreshableView();
        lv.setSelection(down ? 0 : lv.getCount() - 2); // the list's own header and footer can't be selected
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        int x = list.getWidth() / 2, y = list.getHeight() / 2, step = down ? 60 : -60;
        long t = SystemClock.uptimeMillis();
        touch(list, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 8; i++) {
            touch(list, t, MotionEvent.ACTION_MOVE, x, y + i * step);
        }
        touch(list, t, MotionEvent.ACTION_UP, x, y + 8 * step);
    }

    private static void touch(View v, long downTime, int action, int x, int y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
