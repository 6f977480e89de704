/*
 * Thin static wrappers over Android Base64, all fixed to one flag; the byte-array decode first
 * builds a String from the bytes with the platform default charset.
 */
package com.pelbetor.cordova.plugin.logic.cipher;

import android.util.Base64;

public class Base64NoWrap {
	// flag 2: encode/decode without line wrapping
	public static String encodeToString(byte[] input) {
		return Base64.encodeToString(input, 2);
	}

	public static byte[] encode(byte[] input) {
		return Base64.encode(input, 2);
	}

	public static byte[] decode(byte[] input) {
		return Base64.decode(new String(input), 2);
	}

	public static byte[] decode(String input) {
		return Base64.decode(input, 2);
	}
}
