/*
 * Renders text as a QR code bitmap, can stamp a logo in its centre, and saves the result as a
 * JPEG.
 */
package com.drasatec.old.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {
    /**
     * Writes a width x height QR code of content, with the logo (may be null) in the middle, as a
     * JPEG to filePath. Returns false on any failure.
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is the highest error correction, which helps the code stay readable with its
            // centre covered by the logo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // The quiet zone around the code is one module wide.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The pixels are stored row by row: set modules become opaque black and all
                    // others opaque white.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            if (logo != null) {
                // A bitmap built from a pixel array is immutable, so a mutable copy is needed for
                // the Canvas to draw on.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // The logo takes a fifth of each side. For a 500 by 500 code, w is 100 and the
                // logo goes into the rectangle from 200,200 to 300,300.
                int w = width / 5, h = height / 5;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), null);
            }
            FileOutputStream out = new FileOutputStream(filePath);
            // Quality 100 is the highest JPEG setting. ok reports whether compress succeeded.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
