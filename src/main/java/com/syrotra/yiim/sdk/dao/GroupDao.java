package com.syrotra.yiim.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrotra.yiim.sdk.api.YiIMSDK;
import com.syrotra.yiim.sdk.provider.YiGroupColumns;

/**
 * Groups are keyed by owner, name and type.
 */
public class GroupDao extends BasicDao {

	private static GroupDao mInstance = null;
	
	public static GroupDao getInstance() {
		if (null == mInstance) {
			mInstance = new GroupDao();
		}
		return mInstance;
	}
	
	// doubles single quotes so a name can be embedded in a quoted selection
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Name is compared exactly after quote doubling; "==" means the same as "=" in SQLite.
	 */
	public Cursor groupWith(Context context, String name, int type) {
		return objectWithCondition(context, YiGroupColumns.CONTENT_URI, 
				YiGroupColumns.defaultProjection(),
				String.format("%s='%s' and %s=='%s' and %s=%d", 
						YiGroupColumns.OWNER, 
						YiIMSDK.getInstance().getCurrentUserName(),
						YiGroupColumns.NAME,
						escapeQuotes(name),
						YiGroupColumns.TYPE, 
						type));
	}
	
	public void insert(Context context, String name, int type) {
		ContentValues values = new ContentValues();
		values.put(YiGroupColumns.NAME, name);
		values.put(YiGroupColumns.TYPE, type);
		values.put(YiGroupColumns.OWNER, 
				YiIMSDK.getInstance().getCurrentUserName());
		context.getContentResolver().insert(YiGroupColumns.CONTENT_URI, values);
	} 
	
	public void remove(Context context, String name, int type) {
		context.getContentResolver().delete(
				YiGroupColumns.CONTENT_URI, 
				String.format("%s='%s' and %s=='%s' and %s=%d", 
						YiGroupColumns.OWNER, 
						YiIMSDK.getInstance().getCurrentUserName(),
						YiGroupColumns.NAME, 
						escapeQuotes(name),
						YiGroupColumns.TYPE,
						type), 
				null);
	}
	
	/**
	 * Changes only the name. If a group named newName already exists, the two rows then share a
	 * name.
	 */
	public void rename(Context context, String name, String newName, int type) {
		ContentValues values = new ContentValues();
		values.put(YiGroupColumns.NAME, newName);
		context.getContentResolver().update(
				YiGroupColumns.CONTENT_URI, 
				values, 
				String.format("%s='%s' and %s=='%s' and %s=%d", 
						YiGroupColumns.OWNER, 
						YiIMSDK.getInstance().getCurrentUserName(),
						YiGroupColumns.NAME, 
						escapeQuotes(name),
						YiGroupColumns.TYPE,
						type), 
				null);
	}
	
	/**
	 * Exactly one match counts; duplicates report false.
	 */
	public boolean exist(Context context, String name, int type) {
		Cursor cursor = groupWith(context, name, type);
		if (null != cursor) {
			try {
				if (cursor.getCount() == 1) {
					return true;
				}
			} catch (Exception e) {
				return false;
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return false;
	}
	
	/**
	 * Removes every group of this type for the current user; a full roster reload uses GROUP_FRIEND.
	 */
	public void removeAll(Context context, int type) {
		context.getContentResolver().delete(
				YiGroupColumns.CONTENT_URI, 
				String.format("%s='%s' and %s=%d", 
						YiGroupColumns.OWNER,
						YiIMSDK.getInstance().getCurrentUserName(),
						YiGroupColumns.TYPE, 
						type), 
				null);
	}
	
	/**
	 * Inserts unless exist reports exactly one matching group.
	 */
	public void tryInsert(Context context, String name, int type) {
		if (!exist(context, name, type)) {
			insert(context, name, type);
		}
	}
}
