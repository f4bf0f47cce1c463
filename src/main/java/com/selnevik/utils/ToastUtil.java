/*
 * Shows toasts through the application object held in MainApplication.mApp, so callers need no
 * Context, but mApp must already be set.
 */
package com.selnevik.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.selnevik.MainApplication;

/**
 * Short toasts on the application context.
 */
public class ToastUtil {

	public static void showToast(int resId) {
		Toast.makeText(MainApplication.mApp, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String text) {
		Toast.makeText(MainApplication.mApp, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastCenter(String text) {
		Toast toast = Toast.makeText(MainApplication.mApp, text, Toast.LENGTH_SHORT);
		// Zero offsets put the toast exactly in the screen centre.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
