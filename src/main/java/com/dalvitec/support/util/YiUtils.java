/*
 * Null-safe string emptiness test: true for null or zero length.
 */
package com.dalvitec.support.util;

public class YiUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
