package com.syrotra.yiim.sdk.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * @hide
 * vcard表
 */
public class YiVCardColumns implements BaseColumns {
    /**
     * Holds only the names and URIs for the vcard table, and cannot be instantiated.
     * VCardManager builds its table, its projection map and the row URIs returned from insert out
     * of these constants. The default sort is by JID ascending. EMAIL is declared last but its
     * column comes third, and CREATE_SQL lists it last. Columns are always addressed by name, so
     * this order does not matter there. Longitude and latitude are stored as TEXT. When insert is given no
     * values, the birthdays default to -1 and online time to 0.
     */
    private YiVCardColumns() {
    }

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.syrotra.vv.sdk.provider.YiXmppProvider/a08");

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE = "vnd.android.cursor.dir" + "/vnd.syrotra.yiim.a08";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single row.
     */
    static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item" + "/vnd.syrotra.yiim.a08";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "a0801 ASC";

    /**
     * jid
     * <P>Type: TEXT</P>
     */
    public static final String JID = "a0801";

    /**
     * nickname
     * <P>Type: TEXT</P>
     */
    public static final String NICKNAME = "a0802";

    /**
     * country
     * <P>Type: TEXT</P>
     */
    public static final String COUNTRY = "a0804";

    /**
     * province
     * <P>Type: TEXT</P>
     */
    public static final String PROVINCE = "a0805";

    /**
     * address
     * <P>Type: TEXT</P>
     */
    public static final String ADDRESS = "a0806";

    /**
     * gender
     * <P>Type: TEXT</P>
     */
    public static final String GENDER = "a0807";

    /**
     * sign
     * <P>Type: TEXT</P>
     */
    public static final String SIGN = "a0808";

    /**
     * birthday
     * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
     */
    public static final String BIRTHDAY = "a0809";

    /**
     * second birthday
     * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
     */
    public static final String SECOND_BIRTHDAY = "a0810";

    /**
     * online time
     * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
     */
    public static final String ONLINE_TIME = "a0811";

    /**
     * real name
     * <P>Type: TEXT</P>
     */
    public static final String REAL_NAME = "a0812";

    /**
     * blood group
     * <P>Type: TEXT</P>
     */
    public static final String BLOOD_GROUP = "a0813";

    /**
     * phone
     * <P>Type: TEXT</P>
     */
    public static final String PHONE = "a0814";

    /**
     * occupation
     * <P>Type: TEXT</P>
     */
    public static final String OCCUPATION = "a0815";

    /**
     * json
     * <P>Type: TEXT</P>
     */
    public static final String JSON = "a0816";

    /**
     * version
     * <P>Type: TEXT</P>
     */
    public static final String VERSION = "a0817";

    /**
     * longitude
     * <P>Type: TEXT</P>
     */
    public static final String LONGITUDE = "a0818";

    /**
     * latitude
     * <P>Type: TEXT</P>
     */
    public static final String LATITUDE = "a0819";

    /**
     * avatar url
     * <P>Type: TEXT</P>
     */
    public static final String AVATAR_URL = "a0820";

    /**
     * homepage url
     * <P>Type: TEXT</P>
     */
    public static final String HOMEPAGE_URL = "a0821";

    /**
     * email
     * <P>Type: TEXT</P>
     */
    public static final String EMAIL = "a0803";

    /**
     * Get Column Array
     * @return Colums String Array
     */
    public static String[] defaultProjection() {
        // Returns a new array on each call, so callers may change it. The order follows the column
        // codes, not the declaration order: EMAIL is at index 3, between NICKNAME and COUNTRY, and
        // HOMEPAGE_URL is last at index 21. Read cursors by these indices only when this
        // projection was used.
        return new String[] {
                _ID, // 0
                JID, // 1
                NICKNAME, // 2
                EMAIL, // 3
                COUNTRY, // 4
                PROVINCE, // 5
                ADDRESS, // 6
                GENDER, // 7
                SIGN, // 8
                BIRTHDAY, // 9
                SECOND_BIRTHDAY, // 10
                ONLINE_TIME, // 11
                REAL_NAME, // 12
                BLOOD_GROUP, // 13
                PHONE, // 14
                OCCUPATION, // 15
                JSON, // 16
                VERSION, // 17
                LONGITUDE, // 18
                LATITUDE, // 19
                AVATAR_URL, // 20
                HOMEPAGE_URL, // 21
        };
    }
}
