/*
 * Lets the signed-in user retrieve a Z-Wave manager password after re-entering their account email
 * and password. The button handler compares the typed values with the username and password in the
 * app cache. On a match it sets the isSend flag and calls sendZwaveGetManagerPwd; otherwise it
 * shows an error dialog. Replies arrive as ResponseMessageEvent on the event bus, which the
 * fragment joins in onCreate and leaves in onDestroy. The handler accepts a
 * get_zwave_manager_passwd reply only while isSend is set, stores the password in the memory cache
 * and shows it in a dialog, which clears isSend.
 */
package com.selnevik.k1.zwave;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class k1ZwaveForgotPwdFragment extends K1BaseFragment implements View.OnClickListener {
	private static final Log LOG = Log.getLog();
	private ImageButton actionBack;
	private View view;
	private EditText email_ed;
	private EditText pwd_ed;
	private Button btn;
	/**
	 * Username and gateway id, read from the cache in onCreateView, form the suffix of
	 * memory-cache keys; user u and gid 7 give the key K2_Manger_pwd_newu7.
	 */
	private String email;
	private String dev;
	/**
	 * Set only by a matching button press, and cleared by showBuild and onResume; it gates
	 * onEventMainThread so that replies nobody asked for are dropped.
	 */
	private boolean isSend =false;
	private String mOldPwd;
	private long firstTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here pairs with the unregister in onDestroy, so events are delivered for
		// the whole fragment lifetime, including while it is stopped.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// With a null parent, the root layout params of the inflated layout are ignored.
		view = inflater.inflate(R.layout.k1zwave_manage_forgot_pwd, null);
		initView();
		showActionTitle();
		// Looks up views in the host activity's title bar, so it needs the fragment to be
		// attached, which holds during onCreateView.
		initActionTitle();
		email = mApp.getCache().getUsername();
		dev = mApp.getCache().getGid();
		// Keys join a fixed prefix with email and dev; a missing or empty time entry leaves
		// firstTime at 0.
		String strTime = mMemoryCache.get("K2_Manger_Time" + email+ dev);
		mOldPwd    =  mMemoryCache.get("K2_Manger_pwd_old"+email+dev);
		if (strTime != null && !strTime.isEmpty()) {
			firstTime = Long.valueOf(strTime);
		}
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Returning to the screen drops any pending request, so a late reply is ignored until the
		// button is pressed again.
		isSend=false;
	}

	private void initActionTitle() {
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);

		TextView titleName = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setText(com.module.base.R.string.k1_zwave_forgot_pwd);
		actionBack.setImageResource(R.drawable.k1_settings_white_back);
		actionBack.setOnClickListener(this);

		ImageButton actionSwitch = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image);
		actionSwitch.setVisibility(View.GONE);
	}

	private void initView() {
		email_ed = (EditText) view.findViewById(R.id.zwave_email);
		pwd_ed = (EditText) view.findViewById(R.id.zwave_pwd);
		btn = (Button) view.findViewById(R.id.get_pwd_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = email_ed.getText().toString();
				String pwd = pwd_ed.getText().toString();
				String user = mApp.getCache().getUsername();
				String user_pwd = mApp.getCache().getPassword();
				// Both fields must equal the cached username and password exactly, since
				// String.equals is case-sensitive.
				if (email != null && pwd != null) {
					if(email.equals(user)&&pwd.equals(user_pwd)){
						isSend=true;
						sendZwaveGetManagerPwd();
					}else {
						showBuildFail();
					}
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * The reply is nested JSON. The "message" string holds an object whose "response" string holds
	 * another object with "action" and "passwd". Other actions, and replies that come while no
	 * request from this screen is pending, are ignored. A missing key or malformed text is caught
	 * and printed, and no dialog appears.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		String imsg = event.getMsg();
		try {
			JSONObject json = new JSONObject(imsg);
			String message = json.getString("message");
			json = new JSONObject(message);
			String response = json.getString("response");
			json = new JSONObject(response);
			message = json.getString("action");
			// isSend is checked only after parsing, so replies for other actions, or replies with
			// no pending request, still parse but do nothing.
			if (isSend && message != null && message.equals("get_zwave_manager_passwd")) {
				json = new JSONObject(response);
				message = json.getString("passwd");
				// Stored under the K2_Manger_pwd_new prefix plus email and dev, next to the
				// K2_Manger_pwd_old key read in onCreateView.
				mMemoryCache.set("K2_Manger_pwd_new"+email+dev,message);
				showBuild(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showBuild(String message) {
		// Cleared first so that a second matching reply before the next button press is ignored;
		// each accepted reply builds a new full-screen dialog.
		isSend =false;
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The content is set on the dialog's window after show() and stretched to fill the screen;
		// the findViewById calls below must come after it.
		window.setContentView(R.layout.zwave_dialog_tips);
		TextView title_name_tv = (TextView) dialog.findViewById(R.id.title_name_tv);
		TextView title_msg_tv = (TextView) dialog.findViewById(R.id.title_msg_tv);
		TextView title_msg_tv2 = (TextView) dialog.findViewById(R.id.title_msg_tv2);
		Button btn_all = (Button) dialog.findViewById(R.id.btn_all);
		title_name_tv.setText(R.string.selnevik_reminder);
		title_msg_tv.setText(com.module.base.R.string.k1_setting_z_wave_get_pwd);
		title_msg_tv2.setText(message);
		title_msg_tv2.setVisibility(View.VISIBLE);
		btn_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	private void showBuildFail() {
		// Uses the same dialog layout as showBuild, but with the error text and the second message
		// line hidden; it leaves isSend unchanged.
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.zwave_dialog_tips);
		TextView title_name_tv = (TextView) dialog.findViewById(R.id.title_name_tv);
		TextView title_msg_tv = (TextView) dialog.findViewById(R.id.title_msg_tv);
		TextView title_msg_tv2 = (TextView) dialog.findViewById(R.id.title_msg_tv2);
		Button btn_all = (Button) dialog.findViewById(R.id.btn_all);
		title_name_tv.setText(R.string.selnevik_reminder);
		title_msg_tv.setText(com.module.base.R.string.k1_setting_z_wave_email_error);
		title_msg_tv2.setVisibility(View.GONE);
		btn_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button in the title bar is routed here; the get-password button has its
		// own anonymous listener.
		if (v.getId() == com.module.cloud.R.id.action_menuAndback) {
			onBack();
		}
	}

	@Override
	public boolean onBack() {
		// Pops the back stack, then returns whatever the base class onBack returns.
		getFragmentManager().popBackStack();
		return super.onBack();
	}
}
