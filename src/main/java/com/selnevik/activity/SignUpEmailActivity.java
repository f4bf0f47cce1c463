/*
 * Collects an email address, checks its format while it is typed, and sends it to one of two
 * server requests chosen by the cache's sign-up flag. The isService flag gates sending: when the
 * terms row is shown it starts false and is switched by tapping the terms icon, and when the row
 * is hidden it starts true. A send runs setEmail, then sendResendAct or sendResetPw, then
 * getHttps, then responseMsg. A loading dialog is shown before the request and closed in
 * responseMsg, in the no-body failure branch, or in onStop. A "200" status opens
 * SignUpCodeActivity with the email, and "463" reveals the already-exist label.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpEmailActivity extends BaseActivity {
	private ImageView signUpBack;
	private TextView signUpNext,email_Already_exist,signUpEmailTips;
	private EditText signUpEditEmail;
	private ImageView service_icon;
	/**
	 * True once the terms are ticked, or from the start when the terms row is hidden; both the
	 * Next button and the keyboard Done action do nothing while it is false.
	 */
	private boolean  isService=false;
	private RelativeLayout  service_trems_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selnevik_activity_sign_up1);
		findViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
	   // Each resume stores this screen in SystemUtility's static activity field, so that field
	   // points at whichever screen was resumed last.
	   SystemUtility.activity = SignUpEmailActivity.this;
	}

	private void findViews() {
		StatusBarUtils.INSTANCE.setTransparent(this);
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(this,R.color.titleBack);
		StatusBarUtils.INSTANCE.setStatusBar(this,444451);

		
		email_Already_exist = (TextView) findViewById(R.id.selnevik_sinUP_email);
		email_Already_exist.setVisibility(View.GONE);
		signUpBack = (ImageView) this.findViewById(R.id.signUpBack);
		signUpNext = (TextView) this.findViewById(R.id.signUpNext);
		signUpEmailTips = (TextView) this.findViewById(R.id.signUpEmailTips);
		signUpEditEmail = (EditText) this.findViewById(R.id.signUpEditEmail);
		service_trems_rl=(RelativeLayout) findViewById(R.id.service_trems_rl);
		signUpBack.setOnClickListener(this);
		signUpNext.setOnClickListener(this);
		signUpEditEmail.setOnClickListener(this);
		TextView service_tv = (TextView) findViewById(R.id.terms_service_tv);
		service_tv.setOnClickListener(this);
		service_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		TextView poliy_tv = (TextView) findViewById(R.id.privacy_poliy_tv);
		poliy_tv.setOnClickListener(this);
		poliy_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		service_icon = (ImageView) this.findViewById(R.id.service_icon);
		service_icon.setOnClickListener(this);
		TextView text1 = (TextView) findViewById(R.id.signUpPage);
		// The one sign-up flag decides three things: the step label, whether the terms row is
		// shown, and which request setEmail sends. When it is off, isService is preset to true, so
		// only the email format affects the Next button.
		if(mApp.getCache().isSignUpEnabled()) {
			text1.setText(getString(com.module.base.R.string.selnevik_email_sinup_1of4));
			service_trems_rl.setVisibility(View.VISIBLE);
		}else{
			text1.setText(getString(com.module.base.R.string.selnevik_email_sinup_1of3));
			service_trems_rl.setVisibility(View.GONE);
			isService=true;
		}
		signUpEditEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The tips colour follows the format check on every change. Next is shown at full
				// alpha only when the format is valid and isService is true. The alpha is only a
				// visual cue, because setEmail checks the format again.
				if (SystemUtility.isCheckEmail(signUpEditEmail.getText().toString())) 
				{

					signUpEmailTips.setTextColor(getResources().getColor(R.color.titleBack));
				}else{
					signUpEmailTips.setTextColor(getResources().getColor(R.color.red));
				}
				
				if (SystemUtility.isCheckEmail(signUpEditEmail.getText().toString())&&isService) 
				{
					signUpNext.setAlpha(1.0f);
				}else{
					signUpNext.setAlpha(0.5f);
					
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The tips line is hidden while the field is empty and shown as soon as it holds
				// at least one character.
				if (s.length()>0) {
					signUpEmailTips.setVisibility(View.VISIBLE);
				} else {
					signUpEmailTips.setVisibility(View.GONE);
				}

			}
		});
		signUpEditEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_DONE && isService) {  
	            	setEmail();
	            }  
	            // Returning false marks the Done action as not consumed, so the editor's default
	            // handling still runs after setEmail.
	            return false;  
	            }  
	        }  
	 );
	}
	private void setEmail() {
		// The email is trimmed first, so input made only of spaces takes the enter-email toast
		// branch rather than the format toast.
		String en = signUpEditEmail.getText().toString().trim();
		if(en!=null&&!en.equals(""))
		{
			if (SystemUtility.isCheckEmail(en))
			{
				// The dialog opened here is closed by responseMsg, by the no-body failure branch
				// in getHttps, or by onStop.
				SelnevikDialog.showUploading.show(10 * 1000);

			 if (en != null)
				
				if(mApp.getCache().isSignUpEnabled()){
					sendResendAct(en, 1);
				}else{
					sendResetPw(en, 2);
				}
			}else
			{
				ToastUtil.showToast(com.module.base.R.string.selnevik_toast_youxianggeshibuzhengque);
			}
		}
		else
		{
			ToastUtil.showToast(com.module.base.R.string.selnevik_share_qingshuruyouxiang);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signUpBack:
			finish();
			break;

		case R.id.signUpNext:
			// The Next tap is ignored until isService is true; the email check happens inside
			// setEmail.
			if(isService)
			setEmail();
			break;
			case R.id.terms_service_tv:
				Intent intent = new Intent(this, SeviceTermsActivity.class);
				// Both links open the same activity. The isService extra, "1" for terms and "2"
				// for privacy, tells it which link was tapped.
				intent.putExtra("isService", "1");
				startActivity(intent);
				break;
			case R.id.privacy_poliy_tv:
				Intent intent2 = new Intent(this, SeviceTermsActivity.class);
				intent2.putExtra("isService", "2");
				startActivity(intent2);
				break;
			case R.id.service_icon:
				// Unticking always dims Next. Ticking brightens Next only if the current text
				// already passes the email check.
				if(isService){
					service_icon.setImageResource(R.drawable.service_icon);
					isService=false;
					signUpNext.setAlpha(0.5f);
				}else{
					service_icon.setImageResource(R.drawable.service_icon_true);
					isService=true;
					if (SystemUtility.isCheckEmail(signUpEditEmail.getText().toString())&&isService) 
					{
						signUpNext.setAlpha(1.0f);
					}
				}
				break;
		}
	}
	
	private void sendResetPw(String en, int rest) {
		String url = SystemUtility.resetPw2(en);
		getHttps(url, rest);
	}
	private void sendResendAct(String en, int rest) {
		String url = SystemUtility.uResendAct2(en);
		getHttps(url, rest);
	}

	private void getHttps(String url, int rest) {
		// The email is read again from the field rather than taken from the URL, and this captured
		// value is what responseMsg passes on to the code screen.
		final String en = signUpEditEmail.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				String str = new String(arg2);

				responseMsg(str, en);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// A failure that still carries a body is parsed like a success, so a status inside
				// an error response is still read. With no body, the dialog is closed and
				// getFailType("") supplies a generic message.
				if(arg2 != null) {
					String str = new String(arg2);
					responseMsg(str, en);
				} else {
					SelnevikDialog.showUploading.close();
					SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
				}
			}
		});
	}
	private void responseMsg(String str, String en) {
		// The dialog is closed before parsing, so it goes away on every outcome, including a parse
		// error.
		SelnevikDialog.showUploading.close();
		try {
			JSONObject obj = new JSONObject(str);
			// The keys are scanned for "status". If it is absent, status stays null and the second
			// getString throws. For example, a body of {"msg":"x"} ends in the catch block with
			// the generic message.
			Iterator it = obj.keys();
			String key = "";
			String status =null;
			while (it.hasNext()) {
				key = it.next().toString();

				if (key.equals("status")) {
					status = obj.getString(key);
				}

			}
			if (status == null) {
				JSONObject json = new JSONObject(str);
				status = json.getString("status");
			}

			// getString turns a numeric status into text, so both 200 and "200" in the JSON match
			// here.
			if (status.equals("200")) {

				ToastUtil.showToast(getString(com.module.base.R.string.selnevik_toast_codesendok));
				email_Already_exist.setVisibility(View.GONE);
				Intent intent = new Intent(SignUpEmailActivity.this,
						SignUpCodeActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("email", en);

				intent.putExtras(mBundle);
				startActivity(intent);
			} else if (status.equals("463")) {

				// Status 463 keeps the user on this screen with the label visible. A later 200
				// response hides the label again.
				email_Already_exist.setVisibility(View.VISIBLE);
			} else {
				// Any other status is turned into a message by getFailType.
				String fail = SystemUtility.getFailType(status);
				SelnevikDialog.showMessageDialog(fail);
			}

		} catch (JSONException e) {

			SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));

		}
	}




	private int CheckSecurity(String val) {
		String regex = "^(?:([a-z])|([A-Z])|([0-9])|(.)){6,}|(.)+$";

		val = val.replaceAll(val, regex);
		return val.length();
	}
	@Override
	protected void onStop() {

		super.onStop();

		// Closing the loading dialog on stop keeps it from staying up after this screen is left,
		// for example once SignUpCodeActivity opens.
		SelnevikDialog.showUploading.close();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
}
