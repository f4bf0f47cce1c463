package com.selnevik.utils;

import android.content.Context;

public class MyUtil {

	/**
	 * Scales a design size by the screen density; the wheel rows pass 50 and use the result as
	 * their pixel height.
	 */
	public static float pixelToDp(Context context, float value) {
		return value * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Seconds as "HH:mm:ss", e.g. 75 gives "00:01:15".
	 */
	public static String num2time(int secs) {
		int hour = secs / 3600;
		int minute = secs % 3600 / 60;
		int second = secs % 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	/**
	 * A short as two bytes, high byte first.
	 */
	public static byte[] toHH(short n) {
		byte[] b = new byte[2];
		b[0] = (byte) (n >> 8 & 0xff);
		b[1] = (byte) (n & 0xff);
		return b;
	}
}
