/*
 * Collects the emailed verification code for the address passed in the "email" extra, sends it to
 * the server, and moves to SignUpSetPwdActivity on success. The cache's sign-up flag picks the
 * request pair: create-account (type 3) and resend-activation (type 1) when enabled, check-code
 * (type 4) and reset-password (type 2) otherwise. Every request goes through getHttps and ends in
 * responseMsg, which branches on the JSON status and the type. A 60-step countdown, driven by
 * MyCountDownTimer and by StartRecordEvent posts, shares number and isSend to lock the resend link
 * until it ends.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.event.StartRecordEvent;
import com.base.utils.EventBusFactory;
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

/**
 * 输入邮箱验证码
 */
public class SignUpCodeActivity extends BaseActivity {

	private ImageView signUpBack;// 返回
	private TextView signUpCodeTips;// s输入验证码提示
	private TextView signUpNext;// 确定
	private Button signUpSend;// 发送
	private EditText signUpCode;
	private TextView resend_tv,receive_tv;
	private String email;
	/**
	 * Seconds left before a resend, shown as Resend(Ns). Timer ticks and StartRecordEvent
	 * decrement it, and it is restored to 60 whenever the countdown ends or a code is accepted.
	 */
	private int number = 60;
	/**
	 * Gates resend_tv. It becomes true only after a countdown ends or a code is accepted, and is
	 * cleared as soon as a resend is sent.
	 */
	private boolean isSend;
	private boolean isStartSend;

	private MyCountDownTimer mc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_sign_up2);
		Bundle extras = this.getIntent().getExtras();
		// The starting intent must carry extras. The email may still be null, in which case no
		// request is ever sent.
		email = extras.getString("email");
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemUtility.activity = this;
		if(!EventBusFactory.getInstance().isRegistered(this)){
			// Registered in onResume and unregistered in onStop, so StartRecordEvent posts reach
			// this screen only while it is visible; the isRegistered check avoids a double
			// registration on repeated resumes.
			EventBusFactory.getInstance().register(this);
		}
	}

	private void findViews() {
		StatusBarUtils.INSTANCE.setTransparent(this);
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(this, R.color.titleBack);
		StatusBarUtils.INSTANCE.setStatusBar(this, 444451);
		number = 60;
		signUpBack = (ImageView) findViewById(R.id.signUpBack);
		signUpNext = (TextView)findViewById(R.id.signUpNext);
		signUpCodeTips = (TextView)findViewById(R.id.signUpCodeTips);
		signUpCode = (EditText) findViewById(R.id.signUpCode);
		signUpSend = (Button) findViewById(R.id.signUpSend);
		receive_tv = (TextView)findViewById(R.id.receive);
		resend_tv = (TextView)findViewById(R.id.resend_tv);
		signUpBack.setOnClickListener(this);
		signUpNext.setOnClickListener(this);
		signUpCode.setOnClickListener(this);
		signUpSend.setOnClickListener(this);
		resend_tv.setOnClickListener(this);
		signUpSend.setVisibility(View.VISIBLE);
		receive_tv.setVisibility(View.GONE);
		resend_tv.setVisibility(View.GONE);
		TextView signUpPage = (TextView) findViewById(R.id.signUpPage);
		// The step label string is chosen by the same flag that picks the request types below.
		if (mApp.getCache().isSignUpEnabled()){
			signUpPage.setText(getString(com.module.base.R.string.selnevik_email_sinup_2of4));
		} else {
			signUpPage.setText(getString(com.module.base.R.string.selnevik_email_sinup_2of3));
		}
        signUpCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key submits just like the Next button; returning false still lets the
                // keyboard apply its default Done handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    setCode();
                }
                return false;
            }
        });
		signUpCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				int len = s.length();
				if (len>0) {
					signUpCodeTips.setVisibility(View.VISIBLE);
					// Next looks enabled only at exactly six characters, so 5 or 7 give 0.5 alpha.
					// This is visual only: setCode still sends any non-empty text.
					if (len == 6) {
						signUpNext.setAlpha(1f);
					} else {
						signUpNext.setAlpha(0.5f);
					}
				}else {
					signUpNext.setAlpha(0.5f);
					signUpCodeTips.setVisibility(View.GONE);
				}
			}
		});
		// Starts the first countdown of 60000 ms in 1000 ms ticks as soon as the screen opens,
		// which keeps resend locked until it finishes.
		mc = new MyCountDownTimer(60000,1000);
		mc.start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}


	private void setCode(){
		String setCode = signUpCode.getText().toString().trim();
		// Trimming happens first, so whitespace-only input such as "  " counts as empty and only
		// shows a toast.
		if(setCode!=null&&!setCode.equals("")){
			SelnevikDialog.showUploading.show(50000);
			if (email!=null) {
				if (mApp.getCache().isSignUpEnabled()){
					sendCreateAcc(email, setCode, 3);
				} else {
					sendCheckVerifyCode(email, setCode, 4);
				}
			}
		}else{
			ToastUtil.showToast(com.module.base.R.string.selnevik_toast_shuruyanzhengma);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signUpBack:
			finish();
			break;
		case R.id.signUpNext:
			setCode();
			break;
		// The first timer tick hides this button, so it can normally only be pressed before the
		// countdown begins.
		case R.id.signUpSend:
			SelnevikDialog.showUploading.show(10000);
			if(email!=null){
				if (mApp.getCache().isSignUpEnabled()){
					sendResendAct(email, 1);
				} else {
					sendResetPw(email,2);  
				}
			}
			break;
		case R.id.resend_tv:
			// Ignored while a countdown runs. After one resend, isSend stays false until that
			// countdown finishes or a code is accepted.
			if(isSend){
				SelnevikDialog.showUploading.show(10000);
				if(email!=null){
					if (mApp.getCache().isSignUpEnabled()){
						sendResendAct(email, 1);
					} else {
						sendResetPw(email, 2);
					}
				}
				isSend = false;
			}
			break;
		default:
			break;
		}
	}


	private void sendCreateAcc(String email,String setCode,int type) {
		String url = SystemUtility.uCreateAcc2(email, setCode);
		getHttps(url, type);
	}

	private void sendCheckVerifyCode(String email,String setCode,int type) {
		String url = SystemUtility.checkVerifyCode2(email, setCode);
		getHttps(url, type);
	}

	private void sendResetPw(String email,int type) {
		String url = SystemUtility.resetPw2(email);
		getHttps(url, type);
	}
	
	private void sendResendAct(String email,int type) {
		String url=SystemUtility.uResendAct2(email);
		getHttps(url,type);
	}
	
	/**
	 * Success replies and error replies that carry a body both go to responseMsg, so the JSON
	 * status decides the outcome rather than the HTTP code. Only a failure without a body shows
	 * the generic error here.
	 */
	private void getHttps(String url, final int type) {
		String requestURL = url;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(requestURL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				String value = new String(responseBody);
				responseMsg(value, type);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					String value = new String(responseBody);
					responseMsg(value, type);
				} else {
					SelnevikDialog.showUploading.close();
					SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
				}
			}
		});
	}
	
	
	private void responseMsg(String value,int type){
		SelnevikDialog.showUploading.close();
		try {
			Log.e("sign-----------","------------>"+value+"------->"+type);
			JSONObject jsonObject = new JSONObject(value);
			// Scans the keys for "status". If none is found, the fallback getString below throws
			// JSONException, which ends in the generic failure dialog.
			Iterator<?> it = jsonObject.keys();
			String status =null;
			while (it.hasNext()) {
				String v = it.next().toString();
				if (v.equals("status")) {
					status = jsonObject.getString(v);
				}
			}
			if (status==null) {
				JSONObject jsonObject2 = new JSONObject(value);
				status = jsonObject2.getString("status");
			}
			// Trace: "200" after a resend (type 1 or 2) shows a toast and restarts the countdown.
			// "200" after a code check (type 3 or 4), or "201" for any type, goes to the password
			// screen. "463" shows a toast, and anything else shows the message getFailType returns
			// for that status.
			if (status.equals("200") && (type == 1 || type == 2)  ) {
				Log.i("send","------------senf-"+status);
				ToastUtil.showToast(getString(com.module.base.R.string.selnevik_toast_codesendok));
				// number is already 60 here, because a resend is only allowed before the first
				// tick or after onFinish or the code-accepted branch has reset it.
				mc.start();
			} else if (status.equals("201") || (status.equals("200") && (type == 4 || type == 3))) {
				SelnevikDialog.showUploading.close();
				Intent intent = new Intent(this, SignUpSetPwdActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("email", email);
				intent.putExtras(mBundle);
				startActivity(intent);
				// Resets the countdown state so that coming back from the password screen allows
				// an immediate resend.
				number = 60;
				resend_tv.setText("Resend");
				isSend = true;
			} else if (status.equals("463")) {
				ToastUtil.showToast(com.module.base.R.string.selnevik_email_sinup);
			}else{
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
			}
		} catch (JSONException e) {
			SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
		}
	}

	/**
	 * Event-driven countdown step: each delivery decrements number and reposts itself one second
	 * later; when number reaches 0 it restores 60 and unlocks resend. It shares number with
	 * MyCountDownTimer, so with both running the count drops twice per second.
	 */
	public void onEventMainThread(StartRecordEvent startRecordEvent) {
		TextView timingView = startRecordEvent.getTimingView();
		signUpSend.setVisibility(View.GONE);
		receive_tv.setVisibility(View.VISIBLE);
		resend_tv.setVisibility(View.VISIBLE);
		this.number--;
		if (this.number == 0) {
			this.number = 60;
			resend_tv.setText(com.module.base.R.string.selnevik_add_email_resend);
			isSend = true;
			isStartSend = false;
		} else {
			isStartSend = true;
			resend_tv.setText(getResources().getString(com.module.base.R.string.selnevik_add_email_resend) + "(" +number + "s)");
		 	EventBusFactory.getInstance().postDelayed(new StartRecordEvent(timingView), 1000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes any loading dialog so it does not outlive the visible screen.
		SelnevikDialog.showUploading.close();
		if (EventBusFactory.getInstance().isRegistered(this)) {
			EventBusFactory.getInstance().unregister(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (mc != null) {
			// Cancelling stops further ticks from touching this screen's views after it is
			// destroyed.
			mc.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Each tick swaps the send button for the countdown text and decrements number, and onFinish
	 * restores 60 and unlocks resend.
	 */
	class MyCountDownTimer extends CountDownTimer{
		public MyCountDownTimer(long millisInFuture,long countDownInterval){
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			number = 60;
			resend_tv.setText(getString(com.module.base.R.string.selnevik_add_email_resend));
			isSend = true;
			isStartSend = false;
		}
		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("MainActivity", millisUntilFinished+"");
			signUpSend.setVisibility(View.GONE);
			receive_tv.setVisibility(View.VISIBLE);
			resend_tv.setVisibility(View.VISIBLE);
			isStartSend = true;
			number--;
			resend_tv.setText(getString(com.module.base.R.string.selnevik_add_email_resend)+"("+number+"s)");
		}
	}
}
