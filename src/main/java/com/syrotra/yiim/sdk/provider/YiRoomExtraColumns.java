package com.syrotra.yiim.sdk.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * @hide
 * 房间附加信息表
 */
public class YiRoomExtraColumns implements BaseColumns {
    /**
     * Holds only the names and URIs for the room extra table, and cannot be instantiated. The
     * default sort is by JID ascending.
     */
    private YiRoomExtraColumns() {
    }

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.syrotra.vv.sdk.provider.YiXmppProvider/a06");

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE = "vnd.android.cursor.dir" + "/vnd.syrotra.yiim.a06";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single row.
     */
    static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + "/vnd.syrotra.yiim.a06";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "a0601 ASC";

    /**
     * jid
     * <P>Type: TEXT</P>
     */
    public static final String JID = "a0601";

    /**
     * owner
     * <P>Type: TEXT</P>
     */
    public static final String OWNER = "a0602";

    /**
     * the last message time
     * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
     */
    public static final String LAST_MSG_TIME = "a0603";

    /**
     * Get Column Array
     * @return Colums String Array
     */
    public static String[] defaultProjection() {
        // Returns a new array on each call. Cursor positions follow the index comments.
        return new String[] {
                _ID, // 0
                JID, // 1
                OWNER, // 2
                LAST_MSG_TIME, // 3
        };
    }
}
