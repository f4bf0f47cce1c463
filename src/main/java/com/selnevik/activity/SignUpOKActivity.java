/*
 * Final step of sign-up or password reset, showing one of two messages chosen by the cache's
 * sign-up flag. When the flag is on, it also sends a GET to the URL built by
 * SystemUtility.setPrivacy for the cached username. The OK button clears the cached password and
 * opens LoginActivity with the extra "tlag" set to "1".
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.SelnevikDialog;

import org.apache.http.Header;

public class SignUpOKActivity extends BaseActivity {
	private Button registerBtnok;
	private TextView tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selnevik_activity_register_ok);
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	   // Each resume registers this screen as SystemUtility's current activity, in the same way as
	   // the other sign-up screens.
	   SystemUtility.activity = SignUpOKActivity.this;
	}

	private void findViews() {
		StatusBarUtils.INSTANCE.setTransparent(this);
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(this,R.color.selnevik_signup_back);
		StatusBarUtils.INSTANCE.setStatusBar(this,255255255);
		registerBtnok = (Button) this.findViewById(R.id.registerBtnok);
		tips = (TextView) this.findViewById(R.id.tips);
		registerBtnok.setOnClickListener(this);
		// With the flag on, the screen shows the congratulations text and sends the privacy
		// request. With the flag off, it shows the new-password text and sends no request.
		if(mApp.getCache().isSignUpEnabled()) {
			tips.setText(com.module.base.R.string.selnevik_email_sinup_congratulations);
			setPrivacy();
		}else{
			tips.setText(com.module.base.R.string.selnevik_email_sinup_ok_new_password);
		}
	}
	private void setPrivacy(){
		// The URL is built from the username held in the cache. URL encoding is turned on so that
		// characters in the name are escaped before the GET is sent.
		String url = SystemUtility.setPrivacy(mApp.getCache().getUsername());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String str = new String(bytes);
				if (!TextUtils.isEmpty(str) && str.contains("200")) {

				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				if(bytes != null) {
					String str = new String(bytes);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerBtnok:
			// The cached password is cleared before the login screen opens, so the user has to
			// type it again there. This screen itself is not finished.
			mApp.getCache().setPassword("");
			Intent it2 = new Intent(SignUpOKActivity.this, LoginActivity.class);
			it2.putExtra("tlag", "1");
			startActivity(it2);

			break;
		}
	}



	@Override
	protected void onStop() {

		super.onStop();

		// SelnevikDialog.showUploading is static, so this closes any loading dialog still open
		// when this screen stops.
		SelnevikDialog.showUploading.close();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
