/*
 * Streams a file from a URL into the app's private files folder and reports progress on a dialog.
 */
package com.drasatec.old.util;

import android.app.ProgressDialog;

import com.drasatec.old.ui.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {
    /** Downloads url into the app's files folder, showing the progress on pd. */
    public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        // The bar's maximum is the Content-Length header, which pairs with the byte count set in
        // the loop.
        pd.setMax(conn.getContentLength());
        // The fixed name means each download overwrites the previous update.apk.
        File file = new File(MyApp.getContext().getFilesDir(), "update.apk");
        InputStream in = conn.getInputStream();
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int len, total = 0;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            total += len;
            // Progress is the running byte total, so three full reads give 24576 of the maximum.
            pd.setProgress(total);
        }
        out.close();
        in.close();
        return file;
    }
}
