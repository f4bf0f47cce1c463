/*
 * The static methods take a tag, while the shared instance from getLog writes under the fixed tag.
 * Only the instance has w, and only the static side has d.
 */
package com.selnevik.utils;

/**
 * Logging wrapper over android.util.Log. A line is written when its priority
 * (android.util.Log.VERBOSE 2 .. ERROR 6) is at least LOG_LEVEL.
 */
public class Log {

	private static final String TAG = "selnevik";

	/**
	 * Public and mutable: setting it to 6 keeps only errors, and at the default 2 every level
	 * prints.
	 */
	public static int LOG_LEVEL = 2;

	private static final Log LOG = new Log();

	public static Log getLog() {
		return LOG;
	}

	public static void e(String tag, String msg) {
		if (LOG_LEVEL <= android.util.Log.ERROR)
			android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (LOG_LEVEL <= android.util.Log.INFO)
			android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (LOG_LEVEL <= android.util.Log.DEBUG)
			android.util.Log.d(tag, String.valueOf(msg));
	}

	public void e(String msg) {
		e(TAG, msg);
	}

	public void i(String msg) {
		i(TAG, msg);
	}

	public void w(String msg) {
		if (LOG_LEVEL <= android.util.Log.WARN)
			android.util.Log.w(TAG, String.valueOf(msg));
	}
}
