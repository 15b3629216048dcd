/*
 * Turns epoch milliseconds into a Date shifted by the local zone offset, and builds short relative
 * labels for a Date measured against the current time. The label form is chosen by comparing year,
 * then month, then day-of-month. The same day gives elapsed time, one or two days apart gives a
 * named day, and a larger gap in the same month gives a day count. Another month gives month and
 * day text, and another year gives a numeric date. Every word in the labels comes from string
 * resources of the given Context.
 */
package com.drasatec.old.util;

import android.content.Context;

import com.drasatec.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Formats ms in the default zone to second precision, then parses that text back. With the
     * local zone at UTC+8, 08:00 UTC comes back as 16:00 UTC, eight hours later, and any
     * milliseconds are dropped.
     */
    public static Date utcToLocal(long ms) throws IllegalArgumentException {
        Date date = null;
        try {
            SimpleDateFormat formatter =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateStr = formatter.format(new Date(ms));

            // the local wall-clock text is reparsed as UTC
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = formatter.parse(dateStr);
        } catch (Exception e) {
            throw new IllegalArgumentException("illegal ms");
        }

        return date;
    }

    public static String format(Context context, Date date){
        Calendar cToDay = Calendar.getInstance();
        Calendar cDate = Calendar.getInstance();
        cDate.setTime(date);
        StringBuilder sb = new StringBuilder();
        String strDir;
        // Equal instants do not count as after, so the current moment takes the after label.
        if (cToDay.after(cDate))
            strDir = context.getString(R.string.str_before) ;
        else
            strDir = context.getString(R.string.str_after);

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // Only the day-of-month fields are compared, so this value is used only once year and
        // month match below.
        int day_sub = Math.abs(cToDay.get(Calendar.DAY_OF_MONTH) - cDate.get(Calendar.DAY_OF_MONTH));
        if (cToDay.get(Calendar.YEAR) == cDate.get(Calendar.YEAR)){//year
            if (cToDay.get(Calendar.MONTH) == cDate.get(Calendar.MONTH)){//month
                if (day_sub == 0){//day
                    // Within the day the label counts the time elapsed, not the difference of the
                    // clock fields: 10:58 to 11:02 is 4 minutes, 10:30 to 11:30 one hour.
                    long elapsed = Math.abs(cToDay.getTimeInMillis() - cDate.getTimeInMillis());
                    if (elapsed < 3600000){//hour
                        int min = (int) (elapsed / 60000);
                        if (min > 0){//minute
                            sb.append(min + "");
                            sb.append(context.getString(R.string.str_minute));
                        }else {//second
                            int sec = (int) (elapsed / 1000);
                            sb.append(sec + "");
                            sb.append(context.getString(R.string.str_second));
                        }
                    }else {
                        // Whole hours are truncated: 90 minutes elapsed gives 1.
                        int hour = (int) (elapsed / 3600000);
                        sb.append(hour + "");
                        sb.append(context.getString(R.string.str_hour));
                    }
                    sb.append(strDir);
                }else if (day_sub >= 1 && day_sub <= 2){
                    int now = cToDay.get(Calendar.DAY_OF_MONTH);
                    int d = cDate.get(Calendar.DAY_OF_MONTH);
                    // The signed difference picks the named day, then the date's HH:mm clock time
                    // is appended.
                    switch (now - d){
                        case 1:
                            sb.append(context.getString(R.string.str_yesterday));
                            break;
                        case 2:
                            sb.append(context.getString(R.string.str_day_before_yesterday));
                            break;
                        case -1:
                            sb.append(context.getString(R.string.str_tomorrow));
                            break;
                        case -2:
                            sb.append(context.getString(R.string.str_day_after_tomorrow));
                            break;
                    }
                    sb.append(format.format(cDate.getTime()));
                }else {
                    int day = Math.abs(cDate.get(Calendar.DAY_OF_MONTH) - cToDay.get(Calendar.DAY_OF_MONTH));
                    sb.append(day + "");
                    sb.append(context.getString(R.string.str_day));
                    sb.append(strDir);
                    sb.append(format.format(cDate.getTime()));
                }
            }else {
                // Calendar months are zero-based, hence the +1. For another month of the same
                // year, only month and day are shown, each with its suffix and no time.
                int month = cDate.get(Calendar.MONTH) + 1;
                int d = cDate.get(Calendar.DAY_OF_MONTH);
                sb.append(month + context.getString(R.string.str_month));
                sb.append(d+ context.getString(R.string.str_date_day));
            }
        }else {
            int year = cDate.get(Calendar.YEAR);
            int month = cDate.get(Calendar.MONTH) + 1;
            int d = cDate.get(Calendar.DAY_OF_MONTH);
            // Zero-padded to four, two and two digits for a date in any other year.
            sb.append(String.format("%04d-%02d-%02d", year, month, d));
        }
        return sb.toString();
    }
}
