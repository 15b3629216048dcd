package com.syrotra.yiim.sdk.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * @hide
 * 群组表
 */
public class YiGroupColumns implements BaseColumns {
    /**
     * Holds only the names and URIs for the group table, and cannot be instantiated. The default
     * sort is by NAME ascending.
     */
    private YiGroupColumns() {
    }

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.syrotra.vv.sdk.provider.YiXmppProvider/a03");

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE = "vnd.android.cursor.dir" + "/vnd.syrotra.yiim.a03";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single row.
     */
    static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + "/vnd.syrotra.yiim.a03";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "a0301 ASC";

    /**
     * group name
     * <P>Type: TEXT</P>
     */
    public static final String NAME = "a0301";

    /**
     * group owner
     * <P>Type: TEXT</P>
     */
    public static final String OWNER = "a0302";

    /**
     * group type
     * <P>Type: TEXT</P>
     */
    public static final String TYPE = "a0303";

    /**
     * Get Column Array
     * @return Colums String Array
     */
    public static String[] defaultProjection() {
        // Returns a new array on each call. Cursor positions follow the index comments.
        return new String[] {
                _ID, // 0
                NAME, // 1
                OWNER, // 2
                TYPE, // 3
        };
    }
}
