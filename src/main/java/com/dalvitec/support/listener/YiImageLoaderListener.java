/*
 * Receives a loaded bitmap together with the key it was requested under.
 */
package com.dalvitec.support.listener;

import android.graphics.Bitmap;

public interface YiImageLoaderListener {
	void onImageLoaded(String key, Bitmap bitmap);
}
