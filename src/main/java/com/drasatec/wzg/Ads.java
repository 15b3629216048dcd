/*
 * Each instance owns a full-size image view whose click opens the about screen. It uses one Intent
 * shared by every instance, and getCount reports the size of the static list.
 */
package com.drasatec.wzg;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.drasatec.R;
import com.drasatec.old.ui.me.ActAbout;

import java.util.ArrayList;

public class Ads implements View.OnClickListener {
    private static final int[] IMG = new int[]{R.drawable.welcome, R.drawable.welcome, R.drawable.welcome,
            R.drawable.welcome, R.drawable.welcome};
    private static final String[] URL = new String[]{null, "http://www.app-site.example",
            "http://www.app-site.example", "10000000000", null};
    public static ArrayList<String[]> list = new ArrayList<>();
    public static Ads[] array;
    static Intent sIntent;
    public ImageView iv;
    private Context mContext;
    private Intent mIntent;

    public Ads(Context context, int pos) {
        mContext = context;
        iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setOnClickListener(this);

        // The first constructor call creates the shared Intent with its own Context, and later
        // instances reuse it.
        if (sIntent == null) {
            Ads.sIntent = new Intent(context, ActAbout.class);
        }
        mIntent = sIntent;
    }

    public static int getCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        // A click starts the activity from the Context passed at construction.
        if (mIntent != null) {
            mContext.startActivity(mIntent);
        }
    }
}
