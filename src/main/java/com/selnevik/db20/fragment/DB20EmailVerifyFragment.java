/*
 * Adds a notification email through a two-step check: first a code is requested for an address,
 * then that code is confirmed. Tapping send checks the address format, keeps it in email, disables
 * the send button for a 60-second countdown and fires an HTTP GET that asks for a code. Tapping
 * confirm sends the gateway id, the kept email and the typed code, and shows a modal progress
 * dialog until the reply arrives. A reply body containing "200" closes the dialog, stops the timer
 * and pops the back stack; any other reply or a failure shows a wrong-code toast. The countdown
 * timer and the dialog are shared fields, touched by the click handler, the HTTP callbacks and
 * onDestroyView.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import org.apache.http.Header;

public class DB20EmailVerifyFragment extends DB20SettingBaseFragment {

	private View view;
	private ImageButton actionBack;
	private FragmentManager ftm;
	private EditText verify_email,verify_code;
	private ImageView verify_del,code_del;
	private Button verify_send;
	private String email;
	private boolean isSend = false;//是否可以发送验证码
	/**
	 * Seconds shown on the send button; set to 60 on each send and at finish, and lowered by one
	 * on each tick.
	 */
	private int number;
	/**
	 * One timer is created on the first send and reused; it is cancelled and dropped in
	 * onDestroyView.
	 */
	private MyCountDownTimer mc;
	/**
	 * Progress dialog for the confirm request; showBuild replaces it, and either HTTP callback
	 * dismisses it.
	 */
	private Dialog build;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_email_verify, null);
		ftm = getFragmentManager();
		initActionTitle();
		initView();
		number = 60;
		return view;
	}

	private void initView() {
		verify_email = (EditText) view.findViewById(R.id.ip116s_email_verify_email);
		verify_code = (EditText) view.findViewById(R.id.ip116_email_verify_code);
		verify_del = (ImageView) view.findViewById(R.id.ip116_email_verify_del);
		verify_send = (Button) view.findViewById(R.id.ip116_email_verify_send);
		Button bt2 = (Button) view.findViewById(R.id.ip116s_email_verify_bt);
		code_del = (ImageView) view.findViewById(R.id.ip116_verify_code_del);
		
		verify_send.setOnClickListener(this);
		bt2.setOnClickListener(this);
		setTextDelete(verify_email, verify_del);
		setTextDelete(verify_code, code_del);
	}
	
	/**
	 * Shows the clear icon only while the field has focus and holds text; tapping the icon empties
	 * the field.
	 */
	private void setTextDelete(final EditText et,final ImageView iv){
		//去掉焦点的时候清除按钮不可见
		et.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1) {
					iv.setVisibility(View.GONE);
				}else{
					String CamName = et.getText().toString();
					if(!TextUtils.isEmpty(CamName)){
						iv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				String CamName = et.getText().toString();
				// Only focused edits change the icon, so text set while the field is unfocused
				// leaves it hidden, as the focus listener wants.
				if (et.isFocused()) {
					if (TextUtils.isEmpty(CamName)) {
						iv.setVisibility(View.GONE);
					} else {
						iv.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}
			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		// 清除按钮点击事件
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Clearing fires onTextChanged, which hides the icon because the field is focused
				// and now empty.
				et.setText("");
			}
		});
	}

	private void initActionTitle() {
		setActionTitle();
		// These views belong to the host activity's shared title bar, so back taps reach this
		// fragment's onClick.
		actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
		TextView title = (TextView)getActivity().findViewById(R.id.db20_action_center_title_name);
		title.setText(com.module.base.R.string.selnevik_add_email);

		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		title.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	@Override
	public boolean onBack() {
		ftm.popBackStack();
		return true;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling stops ticks from updating the send button after its view is destroyed.
		if(mc!=null){
			mc.cancel();
			mc = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_email_verify_bt:
			String code = verify_code.getText().toString();
			
			if(TextUtils.isEmpty(code)){
				ToastUtil.showToast(com.module.base.R.string.selnevik_add_enter_code);
				return;
			}
			// email is set only by a valid send, so confirm needs a send first, and it uses the
			// address from the last send even if the field was edited later.
			if (TextUtils.isEmpty(email)) {
				ToastUtil.showToast(com.module.base.R.string.selnevik_share_qingshuruyouxiang);
				return;
			}
			// The request goes out before the dialog is built, so showBuild replaces any earlier
			// dialog before either callback can dismiss it.
			addPushEmail(gid, email, code);
			showBuild();
			break;
			
		case R.id.db20_action_menuAndback:
			// 隐藏软键盘
			hideSoftKeyboard();
			ftm.popBackStack();
			break;
			
		case R.id.ip116_email_verify_send:
			//获取验证码
			String input = verify_email.getText().toString();
			if(TextUtils.isEmpty(input)){
				ToastUtil.showToast(com.module.base.R.string.selnevik_share_qingshuruyouxiang);
				return;
			}
			if(!SystemUtility.isCheckEmail(input)){
				ToastUtil.showToast(com.module.base.R.string.selnevik_wrong_email_format);
				return;
			}
			email = input;
			// The send button stays disabled until onFinish, so start() is never reached while
			// this timer is still running.
			if(mc==null){
				mc = new MyCountDownTimer(60*1000, 1000);
			}
			verify_send.setEnabled(false);
			// Resetting makes every send count down from 60; after the first tick the label reads
			// resend(59).
			number = 60;
			mc.start();
			getEmailCode(gid, email);
			break;
		}


	}
	/**
	 * 验证邮箱认证码
	 * @param gid 网关id
	 * @param email 邮箱
	 * @param code 验证码
	 */
	private void addPushEmail(String gid,String email,String code){
		String url = SystemUtility.addPushEmail(gid, email, code);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(true);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				if (!TextUtils.isEmpty(result)) {
					// Success is judged by the body containing "200" anywhere in its text, not by
					// statusCode.
					if (result.contains("200")) {
						if(build!=null){
							build.dismiss();
						}
						if(mc!=null){
							mc.cancel();
						}
						// Only a success pops the screen; the timer is cancelled first so it no
						// longer updates the button.
						ftm.popBackStack();
						return;
					}
				}
				if(build!=null){
					build.dismiss();
				}
				ToastUtil.showToast(com.module.base.R.string.selnevik_toast_status_wrong_code);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Any failure closes the dialog and reports a wrong code.
				if (build!=null) {
					build.dismiss();
				}
				ToastUtil.showToast(com.module.base.R.string.selnevik_toast_status_wrong_code);
			}
		});
	}


	private void getEmailCode(String gid,String email){
		String url = SystemUtility.getEmailVerifyCode(gid, email);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(true);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only a reply containing "200" gives feedback; in every other case nothing is
				// shown, and the countdown runs on either way.
				String result = new String(responseBody);
				if (!TextUtils.isEmpty(result)) {
					if (result.contains("200")) {
						ToastUtil.showToast(com.module.base.R.string.selnevik_toast_codesendok);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (null != responseBody) {
					String result = new String(responseBody);
				}
			}
		});
	}

	/**
	 * Full-screen dialog that ignores outside touches; its cancel button only closes it, and the
	 * pending request still delivers its result.
	 */
	private void showBuild(){
		if(build!=null){
			build.dismiss();
			build = null;
		}
		build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window =build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);

		TextView reminder = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
		ProgressBar bar1 = (ProgressBar) build.findViewById(com.module.base.R.id.step3_progressBar);
		ProgressBar bar2 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		bar1.setVisibility(View.VISIBLE);
		bar2.setVisibility(View.GONE);
		bar2.setMax(60);
		Button cancel = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		cancel.setBackgroundResource(com.module.base.R.drawable.db20_button_blue_selector);
		cancel.setTextColor(getResources().getColor(com.module.base.R.color.white));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				build.dismiss();
			}
		});
	}

	/**
	 * Built with 60000 ms in total and a 1000 ms interval, so it ticks about once per second for a
	 * minute.
	 */
	class MyCountDownTimer extends CountDownTimer {  
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {  
			super(millisInFuture, countDownInterval);  
		}  
		@Override  
		public void onFinish() {  
			// Puts the button back to its send label and blue style and enables it again.
			number = 60;
			verify_send.setText(com.module.base.R.string.selnevik_email_sinup_send);
			isSend = true;
			verify_send.setBackgroundResource(com.module.base.R.drawable.db20_button_blue_selector);
			verify_send.setTextColor(getResources().getColor(com.module.base.R.color.white));
			verify_send.setEnabled(true);
		}  
		@Override  
		public void onTick(long millisUntilFinished) {  
			Log.i("MainActivity", millisUntilFinished + "");
			// Decrements instead of deriving seconds from millisUntilFinished, so the label
			// follows the tick count, e.g. 60 → 59 on the first tick.
			number--;
			verify_send.setBackgroundResource(R.drawable.db20_email_bt_gray);
			verify_send.setText(getString(com.module.base.R.string.selnevik_add_email_resend)+"("+number+")");
			verify_send.setTextColor(getResources().getColor(R.color.textwrite_80));
		}  
	}
}
