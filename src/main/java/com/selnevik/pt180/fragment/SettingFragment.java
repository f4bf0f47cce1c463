/*
 * Shows the settings menu inside the PT180 main activity. onCreateView styles the activity's
 * shared title bar and shows or hides the main bottom by the IS_PT180_H flag. Only when that flag
 * is off does it request device info. It then binds the menu rows and reads the gid. Each row
 * click replaces content_frame with a settings screen, using a fade and the back stack so back
 * returns here, and some rows first send a get request. Eight quick taps on the title open an info
 * dialog built from the memory cache, which onStop dismisses.
 */
package com.selnevik.pt180.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class SettingFragment extends SettingBaseFragment {
	private static final Log LOG = Log.getLog();
	private RelativeLayout mGeneral;
	private RelativeLayout mTimeSet;
	private RelativeLayout mMotion;
	private RelativeLayout mNetwork;
	private RelativeLayout mOther;
	private RelativeLayout mVideosetting;
	private RelativeLayout sos_rl;
	private View view;
	private FragmentManager ftm;
	private String mGid;

	private Dialog build;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pt180_fragment_set, null);
		ftm = getActivity().getSupportFragmentManager();

		// The title views belong to the activity rather than this fragment's view, so this
		// fragment points their listeners at itself each time its view is created.
		initActionTitle();
		showActionTitle();
		// The H model hides the main bottom and skips the device info request, while other models
		// request it and show the bottom.
		if (PT180MainActivity.IS_PT180_H) {
			hideMainBottom();
		} else {
			sendGetDeviceInfo();
			showMainBottom();
		}
		initView();
		// The gid is read after the views are bound; it is first used by clicks, which arrive
		// after onCreateView returns.
		mGid = mApp.getCache().getGid();

		return view;
	}

	private void initActionTitle() {
		RelativeLayout bgLayout;
		ImageButton backBtn;

		setActionTitle();
		bgLayout = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
		bgLayout.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));

		backBtn = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView leftName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
		leftName.setText(com.module.base.R.string.pt180_setting);
		leftName.setTextColor(getResources().getColor(R.color.color_1C2229));
		leftName.setOnClickListener(this);
		leftName.setVisibility(View.VISIBLE);
		backBtn.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void initView() {
		StatusBarUtils.INSTANCE.setTransparent(getActivity());
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);

		mGeneral = (RelativeLayout) view.findViewById(R.id.general);
		mGeneral.setOnClickListener(this);

		mVideosetting = (RelativeLayout) view.findViewById(R.id.videosetting);
		mVideosetting.setOnClickListener(this);

		mMotion = (RelativeLayout) view.findViewById(R.id.motion);
		mMotion.setOnClickListener(this);

		mNetwork = (RelativeLayout) view.findViewById(R.id.network);
		mNetwork.setOnClickListener(this);

		mTimeSet = (RelativeLayout) view.findViewById(R.id.timesetting);
		mTimeSet.setOnClickListener(this);

		mOther = (RelativeLayout) view.findViewById(R.id.other);
		mOther.setOnClickListener(this);

		sos_rl = (RelativeLayout) view.findViewById(R.id.sos_rl);
		sos_rl.setOnClickListener(this);
        RelativeLayout push_message_setting = (RelativeLayout) view.findViewById(R.id.push_message_setting);
		push_message_setting.setOnClickListener(this);
		// The video settings row is made visible only for the H model; otherwise it keeps its
		// layout default.
		if (PT180MainActivity.IS_PT180_H) {
			mVideosetting.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Time of the previous title tap in milliseconds; starting at 0 makes the first tap always
	 * reset count to 1.
	 */
	private long firstTime = 0;
	/**
	 * Largest gap in milliseconds between title taps that still counts as consecutive.
	 */
	private long intervalTime = 400;
	/**
	 * Number of consecutive quick title taps so far.
	 */
	private int count;

	// Hidden info dialog showing GID, SSID, signal and firmware version
	private void showBuild() {
		build = new Dialog(mContext, R.style.dialog);
		// Values come from the memory cache under keys made of the gid plus a field name; a value
		// that is missing is concatenated into the text as "null".
		String ssid = mApp.getMemoryCache().get(mGid + "ssid");
		String wireless_signal = mApp.getMemoryCache().get(mGid + "wireless_signal");
		String fw_version = mApp.getMemoryCache().get(mGid + "fw_version");
		build.show();
		Window window = build.getWindow();
		// After show() the window is stretched to full screen over a translucent backdrop, and
		// then given its layout.
		window.getDecorView().setBackgroundColor(
				ContextCompat.getColor(getContext(), R.color.color_a0000000));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		window.setContentView(R.layout.pt180_wifi_dialog_connecting);
		// Touching outside does not close the dialog; only the OK button or onStop closes it.
		build.setCanceledOnTouchOutside(false);
		TextView tv1 = (TextView) build
				.findViewById(com.module.wdb80.R.id.login_wifi_others);
		TextView login_center = (TextView) build
				.findViewById(com.module.wdb80.R.id.login_center);
		login_center.setVisibility(View.VISIBLE);
		tv1.setText(R.string.selnevik_reminder);
		ProgressBar step3_progressBar = (ProgressBar) build
				.findViewById(com.module.base.R.id.step3_progressBar);
		ProgressBar progressBar_conn = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		// Both progress bars are hidden, so the dialog only shows the text and one button.
		step3_progressBar.setVisibility(View.GONE);
		progressBar_conn.setVisibility(View.GONE);
		login_center.setText("GID:" + mGid + "\n SSID:" + ssid
				+ "\n SIGNAL:" + wireless_signal + "\n FW:" + fw_version);
		Button cancel = (Button) build
				.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		cancel.setText(R.string.selnevik_ok);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	@Override
	public void onClick(View view) {
		FragmentTransaction ft = ftm.beginTransaction();

		switch (view.getId()) {
			case com.module.cloud.R.id.action_menuAndback_leftName:
				// The title bar outlives this screen: a tap that reaches it once it is gone does nothing.
				if (!isAdded()) {
					break;
				}
			// Reached directly from the back icon, or by fall-through from the title text while
			// the fragment is added. The H model returns to fragment 0 and other models call
			// pt180Finish.
			case com.module.cloud.R.id.action_menuAndback:
				if (PT180MainActivity.IS_PT180_H) {
					((PT180MainActivity) getActivity()).startFragment(0);
				} else {
					pt180Finish();
				}
				break;
			case com.module.cloud.R.id.action_center_title_name:
				// Eight quick taps on the title open the info dialog
				long currentTime = System.currentTimeMillis();
				// Example: taps at 0, 300 and 650 ms give counts 1, 2 and 3, while a following tap
				// at 1100 ms resets the count to 1.
				if (currentTime - firstTime <= intervalTime) {
					count++;
				} else {
					count = 1;
				}
				firstTime = currentTime;
				// The test is for equality, so a ninth rapid tap does not reopen the dialog; the
				// count keeps rising until a pause resets it.
				if (count == 8) {
					showBuild();
				}
				break;
			case R.id.general:
				GeneralFragment generalFragment = new GeneralFragment();
				ft.replace(R.id.content_frame, generalFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.videosetting:
				Fragment videoSettingFragment;
				// PT180H devices get the list screen and other devices get the single video
				// settings screen. Both branches push their screen the same way.
				if (SystemUtility.isPT180HDevice(mGid)) {
					videoSettingFragment = new VideoSettingListFragment();
					ft.replace(R.id.content_frame, videoSettingFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				} else {
					videoSettingFragment = new VideoSettingFragment();
					ft = ftm.beginTransaction();
					ft.replace(R.id.content_frame, videoSettingFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				}
				break;
			case R.id.motion:
				// The PIR mode request is sent first, and then the motion screen is pushed.
				sendGetInternalPirMode();
				Fragment motionSeneorFragment = new MotionSeneorFragment();
				ft.replace(R.id.content_frame, motionSeneorFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.network:
				// Only this row hides the main bottom before pushing its screen.
				hideMainBottom();
				Fragment netConfiguration = new SetNetConfigurationFragment();
				ft.replace(R.id.content_frame, netConfiguration);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.other:
				// The video frequency request is sent before the other settings screen is pushed.
				sendGetVideoFrequency();
				Fragment otherFragment = new OtherFragment();
				ft.replace(R.id.content_frame, otherFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.timesetting:
				// The time zone request is sent before the device time screen is pushed.
				sendGetTimezone();
				Fragment deviceTimeFragment = new DeviceTimeFragment();
				ft.replace(R.id.content_frame, deviceTimeFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.sos_rl:
				Fragment hubSosFragment = new HubSosFragment();
				ft.replace(R.id.content_frame, hubSosFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				break;
            case R.id.push_message_setting:
                PushMessFragment pushMessFragment = new PushMessFragment();
                ft.replace(R.id.content_frame, pushMessFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
		}

	}

	/**
	 * Overrides the base back handling: instead of popping the back stack, it switches the
	 * activity to fragment 0.
	 */
	@Override
	public boolean onBack() {
		((PT180MainActivity) getActivity()).startFragment(0);
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes a dialog that is still showing and drops the reference when the screen stops, so
		// the dialog does not outlive the screen.
		if (build != null && build.isShowing()) {
			build.dismiss();
			build = null;
		}

	}
}
