/*
 * Sends user feedback. The user types a message and presses send, and the code posts a JSON body
 * with the account's username, the fixed device type "K1" and the message to a feedback endpoint
 * over HTTPS using AsyncHttpClient. On success a full-screen dialog confirms the send, provided
 * the fragment is still attached. On failure the user sees nothing. The back button in the
 * activity's title bar pops the back stack.
 */
package com.selnevik.k1.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class K1SettingFeedbacksFragment extends k1SettingBaseFragment implements View.OnClickListener {
	private View view;
	private Button send_btn;
	private EditText feedback_et;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.k1_fragment_setting_feedback, null);
		initActionTitle();
		initView();
		return view;
	}

	private void initView() {
		// The send button's id comes from the wdb80 module's resources, and onClick matches
		// against that same id.
		send_btn = (Button) view.findViewById(com.module.wdb80.R.id.send_btn);
		send_btn.setOnClickListener(this);
		feedback_et = (EditText) view.findViewById(R.id.et_feedback_input);
	}
	
	private void initActionTitle() {
		RelativeLayout layout=(RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
		ImageButton actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView centerTitle = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);

		centerTitle.setVisibility(View.VISIBLE);
	
		centerTitle.setText(com.module.base.R.string.k1_set_others_feedback);

		actionBack.setImageResource(R.drawable.k1_settings_white_back);
		actionBack.setOnClickListener(this);
	
		ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		actionRightEdit.setVisibility(View.GONE);
	}

	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	@Override
	public void onClick(View arg) {
		switch (arg.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			getFragmentManager().popBackStack();
			break;
		case com.module.wdb80.R.id.send_btn:
			startSendEmailIntent();
			break;

		default:
			break;
		}
		// The base class also receives every click, after the local handling above.
		super.onClick(arg);
	}

	private void startSendEmailIntent() {

		try {
			JSONObject mJson = new JSONObject();
			// mApp comes from the base class; the cached username is sent under the key userEmail.
			mJson.put("userEmail", mApp.getCache().getUsername());
			mJson.put("deviceType", "K1");
			// Newlines are replaced with spaces, so "a\nb" is sent as "a b".
			mJson.put("msg", feedback_et.getText().toString().replace("\n", " "));
			ByteArrayEntity mWeatherEntity = new ByteArrayEntity(mJson.toString().getBytes("UTF-8")); // 设置content内容
			mWeatherEntity.setContentType(new BasicHeader("Content-Type", "application/json"));// 设置请求json类型
			AsyncHttpClient mHttpClient = new AsyncHttpClient();
			// Uses the socket factory from SystemUtility instead of the client's default one.
			mHttpClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
			// The host is read from the system property selnevik.feedback.host, with a built-in
			// fallback. The request uses the application context, so it is not tied to this
			// activity.
			mHttpClient.post(MainApplication.mApp, "https://" + System.getProperty("selnevik.feedback.host", "203.0.113.10") + "/uac/feedback", mWeatherEntity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e("onSuccess", "statusCode:" + statusCode);
							// A user who already went back has left the screen the dialog belongs to.
							if (isAdded()) {
								showK1Build();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							// Only the default handling runs, and the user gets no error message.
							super.onFailure(statusCode, headers, throwable, errorResponse);

						}

					});
		} catch (JSONException e) {
			// Exceptions are only printed; in that case no request is sent and the user sees
			// nothing.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	//反馈发送成功
	private void showK1Build() {
		// The dialog is shown first and then given its full-screen size, translucent dark
		// background and content layout through its window.
		final Dialog k1Build = new Dialog(getActivity(), R.style.dialog);
		k1Build.show();
		Window dialogWindow = k1Build.getWindow();
		dialogWindow.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialogWindow.setContentView(com.module.cloud.R.layout.selnevik_pushmsg_dialog);
		// Touching outside does not close the dialog; only the OK button below does.
		k1Build.setCanceledOnTouchOutside(false);

		TextView pushmsglayout_title = (TextView) k1Build.findViewById(com.module.cloud.R.id.pushmsg_name);
		TextView pushmsglayout_time = (TextView) k1Build.findViewById(com.module.cloud.R.id.pushmsg_time);
		// The shared push-message layout's time field is hidden because this message has no time.
		pushmsglayout_time.setVisibility(View.GONE);
		pushmsglayout_title.setText(getString(com.module.base.R.string.k1_feedbacks_send));
		Button wifi_other_dialog_CANCEL_1 = (Button) k1Build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		wifi_other_dialog_CANCEL_1.setText(R.string.selnevik_ok);
		wifi_other_dialog_CANCEL_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				k1Build.dismiss();
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
