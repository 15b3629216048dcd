package com.drasatec.old.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.drasatec.old.ui.MyApp;

import java.io.File;

/** Taking, picking and cropping avatar photos; crop and pick results carry the "data" bitmap. */
public class FileUtils {

    /** A new file Uri in the app's cache folder for a camera photo. */
    public static Uri generateImageUri() {
        Context ctx = MyApp.getContext();
        File dir = ctx.getExternalCacheDir() != null ? ctx.getExternalCacheDir() : ctx.getCacheDir();
        return Uri.fromFile(new File(dir, "photo_" + System.currentTimeMillis() + ".jpg"));
    }

    public static void doTakePhoto(Activity act, Uri uri, int requestCode) {
        act.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), requestCode);
    }

    /** Picks an image and crops it to size x size. */
    public static void doChoicePhoto(Activity act, int size, int requestCode) {
        act.startActivityForResult(cropExtras(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), size), requestCode);
    }

    public static void cropImageUri(Activity act, String path, int size, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(Uri.fromFile(new File(path)), "image/*");
        act.startActivityForResult(cropExtras(intent, size), requestCode);
    }

    static Intent cropExtras(Intent intent, int size) {
        return intent.putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1)
                .putExtra("outputX", size).putExtra("outputY", size).putExtra("return-data", true);
    }

    /** The file path of a file or media Uri. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }
}
