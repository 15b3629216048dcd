/*
 * Loops the raw ring-back sound while the service is started. A stop destroys the service, and
 * onDestroy releases the player.
 */
package com.drasatec.wzg.call;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.drasatec.R;

/** Plays the ring-back sound in a loop from start until stop. */
public class MusicService extends Service {
    private MediaPlayer mPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while the sound plays does not create another player.
        if (mPlayer == null) {
            mPlayer = MediaPlayer.create(this, R.raw.ringback);
            // MediaPlayer.create returns null when it fails, and then the service stays silent.
            if (mPlayer != null) {
                mPlayer.setLooping(true);
                mPlayer.start();
            }
        }
        // If the system kills the service it is not restarted, so the sound does not resume on its
        // own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
