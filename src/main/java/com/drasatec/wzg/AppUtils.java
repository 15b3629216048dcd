/*
 * Static helpers that all work through the application context from MyApp: logging, toasts, view
 * visibility, placing calls, vibration, DTMF tones, clipboard reading and click wiring. Any call
 * to them works without an Activity, apart from setVolumeStreamToDTMF, which needs one.
 */
package com.drasatec.wzg;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.drasatec.old.entity.CallWay;
import com.drasatec.old.ui.MyApp;
import com.drasatec.wzg.call.ActCall;
import com.drasatec.wzg.tools.Common;

/** Small UI, phone and log helpers over the application context. */
public class AppUtils {
    /**
     * One shared generator, created on the first playTone call and reused by every later one.
     */
    static ToneGenerator mToneGenerator;

    static Context ctx() {
        return MyApp.getContext();
    }

    public static void log(String msg) {
        Log.d("ZZ", msg);
    }

    public static void toast(String msg, boolean isShort) {
        Toast.makeText(ctx(), msg, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static void show(View v) {
        v.setVisibility(View.VISIBLE);
    }

    public static void hide(View v) {
        v.setVisibility(View.GONE);
    }

    public static boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** CALL_BACK asks the server to call back (ActCall); any other way dials the number. */
    public static void call(String number, CallWay way) {
        Common.callNumber = number;
        Intent intent = way == CallWay.CALL_BACK
                ? new Intent(ctx(), ActCall.class).putExtra("phone", number).putExtra("way", "1")
                : new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // The application context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it.
        ctx().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** One value vibrates that long; more are an off/on pattern played once. */
    public static void vibrate(long... pattern) {
        Vibrator vibrator = (Vibrator) ctx().getSystemService(Context.VIBRATOR_SERVICE);
        // A single value is a duration in milliseconds. In a longer pattern the first value is a
        // delay, and repeat -1 plays it once.
        if (pattern.length == 1) vibrator.vibrate(pattern[0]);
        else vibrator.vibrate(pattern, -1);
    }

    /** Plays a DTMF tone (ToneGenerator.TONE_DTMF_*) for 150 ms. */
    public static void playTone(int tone) {
        // The volume is 80 on the generator's 0 to 100 scale, on the DTMF stream.
        if (mToneGenerator == null) mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
        mToneGenerator.startTone(tone, 150);
    }

    public static void setVolumeStreamToDTMF(Activity act) {
        // The hardware volume keys of this activity then adjust the DTMF stream that playTone
        // uses.
        act.setVolumeControlStream(AudioManager.STREAM_DTMF);
    }

    public static String getPaste() {
        ClipData clip = ((ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Gives null when the clipboard is empty. Otherwise it coerces the first item to text, so
        // a URI or intent item also gives a string.
        return clip == null || clip.getItemCount() == 0 ? null : String.valueOf(clip.getItemAt(0).coerceToText(ctx()));
    }

    public static void setClickListener(View root, View.OnClickListener l, int... ids) {
        for (int id : ids) {
            // Each id must exist under root, or findViewById returns null and this line throws.
            root.findViewById(id).setOnClickListener(l);
        }
    }
}
