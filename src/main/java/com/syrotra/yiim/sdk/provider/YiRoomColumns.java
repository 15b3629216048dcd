package com.syrotra.yiim.sdk.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * @hide
 * 房间表
 */
public class YiRoomColumns implements BaseColumns {
    /**
     * Holds only the names and URIs for the room table, and cannot be instantiated. The default
     * sort is by JID ascending.
     */
    private YiRoomColumns() {
    }

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.syrotra.vv.sdk.provider.YiXmppProvider/a05");

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE = "vnd.android.cursor.dir" + "/vnd.syrotra.yiim.a05";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single row.
     */
    static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + "/vnd.syrotra.yiim.a05";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "a0501 ASC";

    /**
     * jid
     * <P>Type: TEXT</P>
     */
    public static final String JID = "a0501";

    /**
     * group name
     * <P>Type: TEXT</P>
     */
    public static final String GROUP_NAME = "a0502";

    /**
     * autojoin
     * <P>Type: TEXT</P>
     */
    public static final String AUTOJOIN = "a0503";

    /**
     * owner
     * <P>Type: TEXT</P>
     */
    public static final String OWNER = "a0504";

    /**
     * affiliation
     * <P>Type: TEXT</P>
     */
    public static final String AFFILIATION = "a0505";

    /**
     * nick
     * <P>Type: TEXT</P>
     */
    public static final String NICK = "a0506";

    /**
     * system group
     * <P>Type: INT</P>
     */
    public static final String SYSGRP = "a0507";

    /**
     * Get Column Array
     * @return Colums String Array
     */
    public static String[] defaultProjection() {
        // The order here differs from the declaration order: OWNER is at index 2 and GROUP_NAME at
        // index 3. Read cursors by these indices only when this projection was used. Returns a new
        // array on each call.
        return new String[] {
                _ID, // 0
                JID, // 1
                OWNER, // 2
                GROUP_NAME, // 3
                AUTOJOIN, // 4
                AFFILIATION, // 5
                NICK, // 6
                SYSGRP, // 7
        };
    }
}
