package com.syrotra.yiim.sdk.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * @hide
 * 房间信息表
 */
public class YiRoomInfoColumns implements BaseColumns {
    /**
     * Holds only the names and URIs for the room info table, and cannot be instantiated. The
     * default sort is by JID ascending.
     */
    private YiRoomInfoColumns() {
    }

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.syrotra.vv.sdk.provider.YiXmppProvider/a07");

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE = "vnd.android.cursor.dir" + "/vnd.syrotra.yiim.a07";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single row.
     */
    static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + "/vnd.syrotra.yiim.a07";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "a0701 ASC";

    /**
     * jid
     * <P>Type: TEXT</P>
     */
    public static final String JID = "a0701";

    /**
     * 描述 下一级实体
     * <P>Type: TEXT</P>
     */
    public static final String DESC = "a0702";

    /**
     * Get Column Array
     * @return Colums String Array
     */
    public static String[] defaultProjection() {
        // The DESC constant holds "a0702", so the SQL keyword DESC never appears as a column name.
        return new String[] {
                _ID, // 0
                JID, // 1
                DESC, // 2
        };
    }
}
