/*
 * Shows the stored messages with one jid in pages of PAGE_SIZE rows, using a CursorAdapter over
 * the SDK's message cursor. initDatas builds the adapter and loads the first page. loadMessages
 * recomputes the page count from the SDK's total, clamps the current page and swaps in that page's
 * cursor, and onPrevClick and onNextClick move between pages. Subclasses can change the layout,
 * set mJid before initDatas, and override body and loadMessages. onDestroy closes the last cursor.
 */
package com.drasatec.old.ui.base;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.api.YiXmppResult;
import com.syrotra.yiim.sdk.provider.YiMessageColumns;
import com.drasatec.R;
import com.drasatec.old.util.StringUtils;

import org.json.JSONObject;

/**
 * The message history with the "jid" extra, a page at a time; it opens on the newest page.
 * ActChat extends it with its own layout and loading.
 */
public class MsgRecordActivity extends CustomTitleActivity {
    private static final int PAGE_SIZE = 20;
    protected String mJid;
    protected ListView mListView;
    protected CursorAdapter mAdapter;
    private TextView mPageText;
    /**
     * -1 means no page has been chosen yet, which makes loadMessages pick the last page; mPages is
     * always at least 1 after a load.
     */
    private int mPage = -1, mPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        super.onCreate(savedInstanceState);
    }

    protected int getLayoutId() {
        return R.layout.activity_msg_record;
    }

    @Override
    protected void initViews() {
        setTitle("聊天记录");
        setTitleBarLeftImageBtnSrc(R.drawable.back);
        mListView = (ListView) findViewById(R.id.msgList);
        mPageText = (TextView) findViewById(R.id.msgPage);
    }

    @Override
    protected void initDatas() {
        // Reads the extra only when a subclass has not already set mJid.
        if (mJid == null) {
            mJid = getIntent().getStringExtra("jid");
        }
        final String me = YiIMSDK.getInstance().getCurrentUserJid();
        // Starts with a null cursor; loadMessages supplies the first one.
        mAdapter = new CursorAdapter(this, null, false) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                String sender = cursor.getString(cursor.getColumnIndex(YiMessageColumns.SENDER));
                // A room message's sender is room@conference.host/nick
                String who = sender.startsWith(me) ? "我" : StringUtils.isRoomJid(sender) && sender.contains("/")
                        ? sender.substring(sender.indexOf('/') + 1) : StringUtils.escapeUserHost(sender);
                ((TextView) view.findViewById(android.R.id.text1)).setText(who + "  "
                        + DateFormat.format("MM-dd HH:mm", cursor.getLong(cursor.getColumnIndex(YiMessageColumns.CREATE_DATE))));
                ((TextView) view.findViewById(android.R.id.text2)).setText(body(cursor.getString(cursor.getColumnIndex(YiMessageColumns.CONTENT))));
            }
        };
        mListView.setAdapter(mAdapter);
        loadMessages();
    }

    /** Plain text, or the SDK's {"type":"system","body":"str_x"} with body naming a string resource. */
    protected String body(String content) {
        try {
            // Plain text makes the JSONObject constructor throw, and the catch then returns the
            // content unchanged.
            String body = new JSONObject(content).optString("body");
            int id = getResources().getIdentifier(body, "string", getPackageName());
            // getIdentifier returns 0 when no string resource has that name, and then the body
            // text itself is shown.
            return id == 0 ? body : getString(id);
        } catch (Exception e) {
            return content;
        }
    }

    protected void loadMessages() {
        // Ceiling division with a floor of one page: 45 messages give (45 + 19) / 20 = 3 pages,
        // and 0 messages give 1.
        mPages = Math.max(1, (YiIMSDK.getInstance().totalMessageOfJid(mJid) + PAGE_SIZE - 1) / PAGE_SIZE);
        // Moves an unset or out-of-range page, for example after the total shrinks, to the last
        // page.
        if (mPage < 0 || mPage >= mPages) {
            mPage = mPages - 1;
        }
        // changeCursor closes the previous cursor; the page index passed is zero-based.
        mAdapter.changeCursor(YiIMSDK.getInstance().msgRecordWithLimit(PAGE_SIZE, mPage, mJid));
        // Shown one-based, so the last of three pages reads "3/3".
        mPageText.setText((mPage + 1) + "/" + mPages);
    }

    public void onPrevClick(View v) {
        if (mPage > 0) {
            mPage--;
            loadMessages();
        }
    }

    public void onNextClick(View v) {
        if (mPage < mPages - 1) {
            mPage++;
            loadMessages();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null) {
            // Passing null closes the cursor still held by the adapter.
            mAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    protected void installListeners() {
    }

    @Override
    protected void uninstallListeners() {
    }

    @Override
    protected void onUIXmppResponse(YiXmppResult result) {
    }
}
