package com.syrotra.yiim.sdk.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * @hide
 * 联系人表
 */
public class YiRosterColumns implements BaseColumns {
    /**
     * Holds only the names and URIs for the roster table, and cannot be instantiated. The default
     * sort is by JID ascending.
     */
    private YiRosterColumns() {
    }

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.syrotra.vv.sdk.provider.YiXmppProvider/a04");

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE = "vnd.android.cursor.dir" + "/vnd.syrotra.yiim.a04";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single row.
     */
    static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + "/vnd.syrotra.yiim.a04";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "a0401 ASC";

    /**
     * jid
     * <P>Type: TEXT</P>
     */
    public static final String JID = "a0401";

    /**
     * memo
     * <P>Type: TEXT</P>
     */
    public static final String MEMO = "a0402";

    /**
     * type
     * <P>Type: TEXT</P>
     */
    public static final String TYPE = "a0403";

    /**
     * group name
     * <P>Type: TEXT</P>
     */
    public static final String GROUP_NAME = "a0404";

    /**
     * owner
     * <P>Type: TEXT</P>
     */
    public static final String OWNER = "a0405";

    /**
     * presence
     * <P>Type: TEXT</P>
     */
    public static final String PRESENCE = "a0406";

    /**
     * Get Column Array
     * @return Colums String Array
     */
    public static String[] defaultProjection() {
        // OWNER is declared after GROUP_NAME but sits at index 2 here, so cursor positions follow
        // the index comments and not the declaration order. Returns a new array on each call.
        return new String[] {
                _ID, // 0
                JID, // 1
                OWNER, // 2
                MEMO, // 3
                TYPE, // 4
                GROUP_NAME, // 5
                PRESENCE, // 6
        };
    }
}
