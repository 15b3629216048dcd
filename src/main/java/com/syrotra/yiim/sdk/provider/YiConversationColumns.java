package com.syrotra.yiim.sdk.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * @hide
 * 会话表
 */
public class YiConversationColumns implements BaseColumns {
    /**
     * Holds only the names and URIs for the conversation table, and the private constructor
     * prevents instances. The default sort is by MODIFIED_DATE descending, so the most recently
     * changed conversation comes first.
     */
    private YiConversationColumns() {
    }

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.syrotra.vv.sdk.provider.YiXmppProvider/a01");

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE = "vnd.android.cursor.dir" + "/vnd.dalvitec.xmppsupport.a01";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single row.
     */
    static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + "/vnd.dalvitec.xmppsupport.a01";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "a0107 DESC";

    /**
     * jid
     * <P>Type: TEXT</P>
     */
    public static final String JID = "a0102";

    /**
     * owner
     * <P>Type: TEXT</P>
     */
    public static final String OWNER = "a0101";

    /**
     * sub message
     * <P>Type: TEXT</P>
     */
    public static final String SUB_MSG = "a0103";

    /**
     * message type
     * <P>Type: TEXT</P>
     */
    public static final String MSG_TYPE = "a0104";

    /**
     * if user see the conversation
     * <P>Type: INT</P>
     */
    public static final String DEALT = "a0105";

    /**
     * create time
     * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
     */
    public static final String CREATE_DATE = "a0106";

    /**
     * modified time
     * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
     */
    public static final String MODIFIED_DATE = "a0107";

    /**
     * Get Column Array
     * @return Colums String Array
     */
    public static String[] defaultProjection() {
        // Returns a new array on each call, so callers may change it. The index comments give
        // fixed cursor positions, which hold only when this projection is used.
        return new String[] {
                _ID, // 0
                JID, // 1
                OWNER, // 2
                SUB_MSG, // 3
                MSG_TYPE, // 4
                DEALT, // 5
                CREATE_DATE, // 6
                MODIFIED_DATE, // 7
        };
    }
}
