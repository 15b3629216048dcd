/*
 * The buffer keeps only the bits not yet written; bits above them may overflow the int, but the &
 * 31 mask ignores them. Example: one byte 0xff writes index 31 ('7'), then the last 3 bits shifted
 * left by 2 give index 28 ('4'), so "74".
 */
package com.syrotra.yiim.sdk.util;

/**
 * Lower-case, unpadded Base32 (RFC 4648 alphabet), legal in a jid's local part.
 */
public class InBase32 {
	private static final char[] ALPHABET = "abcdefghijklmnopqrstuvwxyz234567".toCharArray();

	public static String encode(byte[] data) {
		StringBuilder out = new StringBuilder((data.length * 8 + 4) / 5);
		int buffer = 0, bits = 0;
		for (byte b : data) {
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5) {
				out.append(ALPHABET[(buffer >> (bits - 5)) & 31]);
				bits -= 5;
			}
		}
		if (bits > 0) {
			out.append(ALPHABET[(buffer << (5 - bits)) & 31]);
		}
		return out.toString();
	}
}
