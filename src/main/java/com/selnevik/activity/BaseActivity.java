package com.selnevik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selnevik.AppManager;
import com.selnevik.MainApplication;

/**
 * Base of the sign-up and reset-password screens. It sets no content view, so subclasses can
 * request window features before calling super.onCreate.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected MainApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mApp == null)
			mApp = (MainApplication) getApplication();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}
}
