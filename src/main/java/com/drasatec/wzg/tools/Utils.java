/*
 * Small static helpers: pinyin spelling of text, random lower-case alphanumeric strings, the app's
 * own version read from the package manager, and dip-to-pixel conversion.
 */
package com.drasatec.wzg.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.Random;

public class Utils {
    /** Lower-case pinyin of the Chinese characters, each syllable followed by a blank; other characters lower-cased as they are. */
    public static String getPinYin(String s) {
        StringBuilder sb = new StringBuilder();
        if (s == null) return "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char c : s.toCharArray()) {
            String[] py = null;
            try {
                // The library returns null for characters it has no reading for and may throw on a
                // bad format combination; both cases leave py null, so the character is copied as
                // it is.
                py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A character with several readings uses the first one. Non-Chinese characters get no
            // trailing blank, so "A1" becomes "a1".
            sb.append(py != null && py.length > 0 ? py[0] + " " : String.valueOf(Character.toLowerCase(c)));
        }
        return sb.toString();
    }

    public static String getRandomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        // A new Random on each call; a length of zero or less yields "".
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static PackageInfo packageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package details; the app's own package not being found is
            // rethrown unchecked.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dip at density 1.5 is
        // 4.5 + 0.5 = 5.0, giving 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
