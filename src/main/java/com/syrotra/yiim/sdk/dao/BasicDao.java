package com.syrotra.yiim.sdk.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Thin helpers over ContentResolver. Selections are passed whole with no arguments, so callers
 * quote values themselves.
 */
public class BasicDao {

	/**
	 * The caller owns the returned cursor and must close it; it may be null.
	 */
	public Cursor objectWithCondition(Context context, Uri uri, String[] projection,
			String condition) {
		ContentResolver resolver = context.getContentResolver();
		return resolver.query(uri, projection, condition, null, null);
	}
	
	public void deleteWithCondition(Context context, Uri uri, String condition) {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(uri, condition, null);
	}
}
