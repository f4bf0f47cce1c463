/*
 * Lets the user change the Z-Wave manager password of the current gateway. On each resume it asks
 * for the current password with sendZwaveGetManagerPwd. The reply arrives through the event bus in
 * onEventMainThread and is cached under a key built from the account name and gateway id. The set
 * button checks the typed old password against that cached value, requires a matching
 * six-character new password, and sends it. The set reply is accepted only when its echoed
 * password equals the one just sent; the cache is then updated and a success dialog leads back,
 * while failures show a full-screen tip dialog.
 */
package com.selnevik.k1.zwave;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class k1ZwaveChangePwdFragment extends K1BaseFragment
		implements OnClickListener {

	private static final Log LOG = Log.getLog();
	private View view;
	private ImageButton actionBack;
	private EditText oldPwd, newPwd, rePwd;
	/**
	 * Last submitted new password, kept so the asynchronous set reply can be matched against it.
	 */
	private String mSetNewPwd;
	private ImageView zwave_old_pwd_delete, zwave_new_pwd_delete,
			zwave_new_repwd_delete;
	private String mOldPwd;
	/**
	 * Gateway id and, below, account name; both are appended to every memory-cache key so each
	 * account and gateway pair keeps its own values.
	 */
	private String dev;
	private String email;
	private long firstTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; while registered, onEventMainThread receives
		// gateway replies.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.k1zwave_manage_change_pwd, null);
		initView();
		showActionTitle();
		initActionTitle();
		// email and dev must be set before any cache lookup or reply handling, because both form
		// the cache keys.
		email = mApp.getCache().getUsername();
		dev = mApp.getCache().getGid();
		String timeStr = mMemoryCache.get("K2_Manger_Time" + email + dev);
		mOldPwd = mMemoryCache.get("K2_Manger_pwd_old" + email + dev);
		// An absent or empty stored time leaves firstTime at 0 instead of passing it to
		// Long.valueOf.
		if (null != timeStr && !timeStr.isEmpty()) {
			firstTime = Long.valueOf(timeStr);
		}
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Fetching on every resume refreshes the cached password that the set button compares
		// against.
		sendZwaveGetManagerPwd();
	}

	private void initActionTitle() {
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);
		TextView titleName = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setText(com.module.base.R.string.k1_zwave_change_pwd);
		actionBack.setImageResource(R.drawable.k1_settings_white_back);
		actionBack.setOnClickListener(this);
		ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image);
		actionRightEdit.setVisibility(View.GONE);
	}

	private void initView() {
		oldPwd = (EditText) view.findViewById(R.id.zwave_old_pwd);
		newPwd = (EditText) view.findViewById(R.id.zwave_new_pwd);
		rePwd = (EditText) view.findViewById(R.id.zwave_re_pwd);
		Button set_btn = (Button) view.findViewById(R.id.set_pwd_btn);

		zwave_old_pwd_delete = (ImageView) view
				.findViewById(R.id.zwave_old_pwd_delete);
		zwave_new_pwd_delete = (ImageView) view
				.findViewById(R.id.zwave_new_pwd_delete);
		zwave_new_repwd_delete = (ImageView) view
				.findViewById(R.id.zwave_new_repwd_delete);

		zwave_old_pwd_delete.setOnClickListener(this);
		zwave_new_pwd_delete.setOnClickListener(this);
		zwave_new_repwd_delete.setOnClickListener(this);

		set_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String old_pwd = oldPwd.getText().toString();
				mSetNewPwd = newPwd.getText().toString();
				String re_pwd = rePwd.getText().toString();

				if (null != old_pwd && null != mSetNewPwd && null != re_pwd) {
					// The reference is the password last cached from a gateway reply. Until a get
					// reply has been cached, oldP is null and any entry gets the old-password
					// message (flag 1).
					String oldP = mMemoryCache.get("K2_Manger_pwd_new"
							+ email + dev);
					if (null != oldP && oldP.equals(old_pwd)) {
						// Example: new "654321" with repeat "654321" is sent; "12345", or a repeat
						// that differs, shows the mismatch message (flag 2).
						if (mSetNewPwd.equals(re_pwd) && mSetNewPwd.length() == 6) {
							sendZwaveSetManagerPwd(mSetNewPwd);
							// The progress dialog stays up until a matching set reply closes it or
							// onStop closes it.
							SelnevikDialog.showUploading.show(60000);
						} else {
							showBuildFail(2);
						}
					} else {
						showBuildFail(1);
					}
				}
			}
		});

		oldPwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					zwave_old_pwd_delete.setVisibility(View.VISIBLE);
				} else {
					zwave_old_pwd_delete.setVisibility(View.GONE);
				}
			}
		});

		newPwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					zwave_new_pwd_delete.setVisibility(View.VISIBLE);
				} else {
					zwave_new_pwd_delete.setVisibility(View.GONE);
				}
			}
		});

		rePwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					zwave_new_repwd_delete.setVisibility(View.VISIBLE);
				} else {
					zwave_new_repwd_delete.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * flag 1 shows the old-password error and flag 2 the new-password mismatch; any other value
	 * leaves the message text as the layout defines it.
	 */
	private void showBuildFail(int flag) {
		final Dialog dialog_view = new Dialog(getActivity(), R.style.dialog);
		// The dialog is shown first, then sized and given its content; the content must be set
		// before the findViewById lookups below can find the views.
		dialog_view.show();
		Window window = dialog_view.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.zwave_dialog_tips);
		TextView title_name_tv = (TextView) dialog_view
				.findViewById(R.id.title_name_tv);
		TextView title_msg_tv = (TextView) dialog_view
				.findViewById(R.id.title_msg_tv);
		TextView title_msg_tv2 = (TextView) dialog_view
				.findViewById(R.id.title_msg_tv2);
		Button ok_btn = (Button) dialog_view.findViewById(R.id.btn_all);
		title_name_tv.setText(R.string.selnevik_reminder);
		if (flag == 1) {
			title_msg_tv.setText(com.module.base.R.string.k1_setting_z_wave_oldpwd_error);
		} else if (flag == 2) {
			title_msg_tv.setText(com.module.base.R.string.k1_setting_z_wave_pwd_notsame_error);
		}
		title_msg_tv2.setVisibility(View.GONE);
		ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_view.dismiss();
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the progress dialog so it does not outlive the screen when no matching reply
		// arrives.
		SelnevikDialog.showUploading.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		case R.id.zwave_old_pwd_delete:
			oldPwd.setText("");
			break;
		case R.id.zwave_new_pwd_delete:
			newPwd.setText("");
			break;
		case R.id.zwave_new_repwd_delete:
			rePwd.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread for each response event. The payload is unwrapped three times: the
	 * outer JSON's "message" string is itself JSON, whose "response" string is JSON holding
	 * "action" and "passwd". A missing key or malformed layer throws JSONException, which is
	 * printed, and the event is ignored.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		String msg = event.getMsg();
		// the response may carry the manager password, so its content is not logged
		LOG.e("ponse-->> received");
		try {
			JSONObject object = new JSONObject(msg);
			msg = object.getString("message");
			object = new JSONObject(msg);
			msg = object.getString("response");
			object = new JSONObject(msg);
			msg = object.getString("action");
			if (null != msg) {
				if (msg.equals("get_zwave_manager_passwd")) {
					msg = object.getString("passwd");
					// Stored as the reference for the next old-password check on the set button.
					mMemoryCache.set("K2_Manger_pwd_new" + email + dev, msg);
				} else if (msg.equals("set_zwave_manager_passwd")) {
					msg = object.getString("passwd");
					// A reply echoing a different password, or one arriving with no set pending,
					// leaves the progress dialog open and the cache unchanged.
					if (msg.equals(mSetNewPwd)) {
						SelnevikDialog.showUploading.close();
						mMemoryCache.set("K2_Manger_pwd_new" + email + dev,
								msg);
						showBuild();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showBuild() {
		final Dialog dialog_view = new Dialog(getActivity(), R.style.dialog);
		dialog_view.show();
		Window window = dialog_view.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.zwave_dialog_tips);
		TextView title_name_tv = (TextView) dialog_view
				.findViewById(R.id.title_name_tv);
		TextView title_msg_tv = (TextView) dialog_view
				.findViewById(R.id.title_msg_tv);
		TextView title_msg_tv2 = (TextView) dialog_view
				.findViewById(R.id.title_msg_tv2);
		Button ok_btn = (Button) dialog_view.findViewById(R.id.btn_all);
		title_name_tv.setText(R.string.selnevik_reminder);
		title_msg_tv.setText(com.module.base.R.string.k1_setting_z_wave_changepwd_ok);
		title_msg_tv2.setVisibility(View.GONE);
		ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_view.dismiss();
				// After success, dismissing the tip also leaves the screen.
				onBack();
			}
		});

	}

	@Override
	public boolean onBack() {
		// Pops this fragment before running the base class back handling.
		getFragmentManager().popBackStack();
		return super.onBack();
	}

}
