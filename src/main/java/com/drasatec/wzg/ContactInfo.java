/*
 * Loads the device call log through a ContentResolver that init must set first. It keeps one entry
 * per number, with a call count, in a static list, and every row grouped by number in a static
 * map. Both caches are rebuilt together on a reload or when the list is empty, and are replaced
 * only after the cursor is read. Helpers format the call time, duration and count, and save/get
 * hold a single entry.
 */
package com.drasatec.wzg;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactInfo {

    /**
     * Name used when a row has neither a cached name nor a number.
     */
    static final String DEFAULT_NAME = "未知";

    static final Format FORMAT_DATE = new SimpleDateFormat("MM-dd");
    static final Format FORMAT_TIME = new SimpleDateFormat("HH:mm");
    static final Format FORMAT_YESTERDAY = new SimpleDateFormat("MM-dd");

    static final long MS_DAY = 24 * 60 * 60 * 1000;

    static final String SECOND = "秒";
    static final String MINUTE = "分";
    static final String HOUR = "小时";

    static final String BRACKETS = "()";

    private static ContentResolver mResolver;
    private static ArrayList<ContactInfo> mList = new ArrayList<>();
    private static HashMap<String, ArrayList<ContactInfo>> mMap = new HashMap<>();
    private static ContactInfo mInfo;

    public String date;
    public String time;
    public String name;
    public String phone;
    public String alpha, pinyin, city, phone_info;
    /**
     * Starts at 1 for the row itself and grows with each later row from the same number.
     */
    public int _count = 1;
    public int type;

    public String count;
    public String sim;

    public static void init(ContentResolver resolver) {
        mResolver = resolver;
    }

    public static ArrayList<ContactInfo> getLogList(boolean reload) {
        ArrayList<ContactInfo> list = null;

        if (reload || mList.isEmpty()) {
            final Cursor cs = mResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cs == null) {
                // A null cursor leaves both caches as they were.
                return mList;
            }

            HashMap<String, ArrayList<ContactInfo>> map = new HashMap<>();
            list = new ArrayList<>();
            ContactInfo existing = null;

            while (cs.moveToNext()) {
                final ContactInfo entry = new ContactInfo();
                entry.type = cs.getInt(cs.getColumnIndex(CallLog.Calls.TYPE));

                entry.name = cs
                        .getString(cs.getColumnIndex(CallLog.Calls.CACHED_NAME));
                entry.phone = cs.getString(cs.getColumnIndex(CallLog.Calls.NUMBER));

                if (AppUtils.isEmpty(entry.name)) {
                    entry.name = entry.phone;
                }

                if (AppUtils.isEmpty(entry.name)) {
                    entry.name = DEFAULT_NAME;
                }

                entry.date = formatDate(cs.getLong(cs.getColumnIndex(CallLog.Calls.DATE)));
                entry.time = formatTime(cs.getInt(cs.getColumnIndex(CallLog.Calls.DURATION)));

                // merge calls from the same number into the first entry
                for (ContactInfo ci : list) {
                    // Linear search over the list built so far. Rows arrive in the provider's
                    // default order, newest first, so the kept entry is the most recent call.
                    if (ci.phone.equals(entry.phone)) {
                        existing = ci;
                        break;
                    }
                }

                if (existing == null) {
                    list.add(entry);
                    final ArrayList<ContactInfo> bucket = new ArrayList<>();
                    bucket.add(entry);
                    map.put(entry.phone, bucket);
                } else {
                    map.get(entry.phone).add(entry);
                    existing._count++;
                    // Reset so the next row searches again instead of merging into this entry.
                    existing = null;
                }

                // Refreshes every count text on each row. Three calls from one number end as one
                // entry with count '(3)' and a map bucket of three.
                for (ContactInfo ci : list) {
                    ci.count = formatCount(ci._count);
                }
            }

            cs.close();

            mMap = map;
            mList = list;

        } else {
            list = mList;
        }
        return list;
    }

    public static ArrayList<ContactInfo> getLogList(int type) {
        ArrayList<ContactInfo> list;

        // Type 0 returns the cached list itself. Other types get a new list filtered by the type
        // of each number's kept entry, so an older call of that type is left out when the newest
        // call has another type.
        if (type == 0) {
            list = getLogList(false);
        } else {
            list = new ArrayList<>();
            for (ContactInfo info : getLogList(false)) {
                if (info.type == type) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    static HashMap<String, ArrayList<ContactInfo>> getMap() {
        // An empty map triggers a load without forcing a reload.
        if (mMap.isEmpty()) {
            getLogList(false);
        }

        return mMap;
    }

    static String formatDate(long date) {

        // Day numbers come from dividing epoch milliseconds, so days split at UTC midnight. A
        // difference below 1 shows HH:mm, 1 shows the yesterday pattern and anything larger shows
        // MM-dd.
        long today = System.currentTimeMillis() / MS_DAY;
        long ago = date / MS_DAY;
        if (today - ago < 1) {// in one day
            return FORMAT_TIME.format(date);
        } else if (today - ago < 2) {// in two day
            return FORMAT_YESTERDAY.format(date);
        } else {
            return FORMAT_DATE.format(date);
        }
    }

    static String formatTime(int time) {
        String info;
        // Up to 60 seconds, 60 included, shows seconds only. 3725 gives second 5 and 62 minutes,
        // then hour 1 and minute 2, shown with hour, minute and second suffixes.
        if (time <= 60) {
            info = time + SECOND;
        } else {
            final int second = time % 60;
            time /= 60;

            if (time < 60) {
                info = new StringBuilder().append(time).append(MINUTE)
                        .append(second).append(SECOND).toString();
            } else {
                final int hour = time / 60;
                final int minute = time % 60;
                info = new StringBuilder().append(hour).append(HOUR)
                        .append(minute).append(MINUTE).append(second)
                        .append(SECOND).toString();
            }
        }

        return info;
    }

    static String formatCount(int count) {
        // Inserts the count between the two brackets: 3 becomes '(3)'.
        return new StringBuilder(BRACKETS).insert(1, count).toString();
    }

    public static ContactInfo get() {
        return mInfo;
    }

    /**
     * Holds one entry in a static field for get to return later.
     */
    public static void save(ContactInfo info) {
        mInfo = info;
    }
}
