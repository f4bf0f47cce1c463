package com.selnevik.utils;

import java.math.BigInteger;

public class StringUtils {

	/**
	 * Replaces every occurrence of find in src with repl, literally.
	 */
	public static String StringReplaceAll(String src, String find, String repl) {
		if (src == null || find == null || find.length() == 0)
			return src;
		return src.replace(find, repl == null ? "" : repl);
	}

	/**
	 * Decimal text to binary digits, e.g. "69" gives "1000101".
	 */
	public static String setBigIntegerToString(String decimal) {
		return new BigInteger(decimal).toString(2);
	}

	/**
	 * Binary digits to decimal text, e.g. "01000101" gives "69".
	 */
	public static String setStringToBigInteger(String binary) {
		return new BigInteger(binary, 2).toString();
	}
}
