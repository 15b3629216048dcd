package com.drasatec.old.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

/** Shows one image full screen; a tap closes it. */
public class ViewImageDialog extends Dialog {
    private final ImageView mImageView;
    private String mPath;
    private Bitmap mBitmap;

    public ViewImageDialog(Context context, int theme) {
        super(context, theme);
        mImageView = new ImageView(context);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mImageView);
    }

    /** uri: a file Uri string; the decoded bitmap is kept until the path changes or clearCache. */
    public void setBitmapPath(String uri) {
        if (mBitmap == null || !uri.equals(mPath)) {
            mPath = uri;
            mBitmap = BitmapFactory.decodeFile(Uri.parse(uri).getPath());
        }
        mImageView.setImageBitmap(mBitmap);
    }

    public void clearCache() {
        mBitmap = null;
        mPath = null;
    }
}
