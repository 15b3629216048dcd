/*
 * Writes bitmaps to files at quality 100, as PNG or JPEG, and reads them back, with checks for a
 * file's existence and size.
 */
package com.drasatec.wzg.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmaps stored as files. */
public class FileUtil {
    /** imageType is the upper-case file extension, e.g. "PNG" or "JPG". */
    public static void savaBitmap(String dir, String fileName, Bitmap bitmap, String imageType) throws IOException {
        if (bitmap == null) return;
        // Creates any missing parent directories; the result is ignored, so an existing directory
        // is fine.
        new File(dir).mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            // Only the exact string "PNG" selects PNG; anything else, "png" included, is written
            // as JPEG.
            bitmap.compress("PNG".equals(imageType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            // Closing in finally releases the stream even when compress throws.
            out.close();
        }
    }

    public static boolean saveBitmap2file(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Always JPEG whatever the path's extension; compress reports false when it could not
            // encode.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isFileExists(String dir, String fileName) {
        return new File(dir, fileName).exists();
    }

    public static long getFileSize(String dir, String fileName) {
        // File.length gives 0 for a missing file, the same as an empty one.
        return new File(dir, fileName).length();
    }

    public static Bitmap getBitmap(String dir, String fileName) {
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(new File(dir, fileName).getPath());
    }
}
