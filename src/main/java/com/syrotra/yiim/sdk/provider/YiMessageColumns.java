package com.syrotra.yiim.sdk.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * @hide
 * 聊天消息表
 */
public class YiMessageColumns implements BaseColumns {
    /**
     * Holds only the names and URIs for the chat message table, and cannot be instantiated. The
     * default sort is by MODIFY_DATE descending, so the newest change comes first.
     */
    private YiMessageColumns() {
    }

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.syrotra.vv.sdk.provider.YiXmppProvider/a02");

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE = "vnd.android.cursor.dir" + "/vnd.syrotra.yiim.a02";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single row.
     */
    static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + "/vnd.syrotra.yiim.a02";

    /**
     * Unlike the column constants, this value does not follow the a02xx naming, so it is not a
     * column of this table.
     */
    public static final String ORDER_PAGE = "message_page_order";
    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "a0206 DESC";

    /**
     * sender's jid
     * <P>Type: TEXT</P>
     */
    public static final String SENDER = "a0201";

    /**
     * receiver's jid
     * <P>Type: TEXT</P>
     */
    public static final String RECEIVER = "a0202";

    /**
     * message content
     * <P>Type: TEXT</P>
     */
    public static final String CONTENT = "a0203";

    /**
     * message id
     * <P>Type: TEXT</P>
     */
    public static final String MSG_ID = "a0204";

    /**
     * message create time
     * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
     */
    public static final String CREATE_DATE = "a0205";

    /**
     * message last modified time
     * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
     */
    public static final String MODIFY_DATE = "a0206";

    /**
     * message receipt
     * <P>Type: TEXT</P>
     */
    public static final String RECEIPT = "a0207";

    /**
     * Get Column Array
     *
     * @return Colums String Array
     */
    public static String[] defaultProjection() {
        // Returns a new array on each call. A reader that uses the index comments must query with
        // exactly this projection.
        return new String[]{
                _ID, // 0
                SENDER, // 1
                RECEIVER, // 2
                CONTENT, // 3
                MSG_ID, // 4
                CREATE_DATE, // 5
                MODIFY_DATE, // 6
                RECEIPT, // 7
        };
    }
}
