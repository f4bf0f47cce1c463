package com.selnevik;

import android.app.Activity;
import android.content.Intent;

import com.selnevik.activity.LoginActivity;

import java.util.Stack;

/**
 * Registry of the open activities, so the app can close them together (terms declined) or
 * send the user back to the sign-in screen (session no longer valid).
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		if (!activityStack.contains(activity))
			activityStack.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Finishes every registered activity.
	 */
	public synchronized void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activityStack.clear();
	}

	/**
	 * Finishes every registered activity except the sign-in screen, which is started again when
	 * none is left.
	 */
	public synchronized void finishLoginAllActivity() {
		boolean hasLogin = false;
		Stack<Activity> keep = new Stack<Activity>();
		for (Activity activity : activityStack) {
			if (activity.isFinishing() || activity.isDestroyed())
				continue;
			if (activity instanceof LoginActivity) {
				hasLogin = true;
				keep.add(activity);
			} else {
				activity.finish();
			}
		}
		activityStack = keep;
		if (!hasLogin && MainApplication.mApp != null) {
			Intent intent = new Intent(MainApplication.mApp, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MainApplication.mApp.startActivity(intent);
		}
	}
}
