/*
 * Stand-in for the string helpers of the ypyproductions utility library, which no registry serves.
 */
package com.ypyproductions.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

	/**
	 * Null, empty and blank strings count as empty.
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Rounds to two decimals: 2.456 gives 2.46.
	 */
	public static float formatStringNumber(float number) {
		return Math.round(number * 100f) / 100f;
	}

	public static String urlEncodeString(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
