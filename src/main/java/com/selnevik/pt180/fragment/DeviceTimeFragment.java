/*
 * Device time settings screen with two actions: choosing a date display format and pushing the
 * phone's time zone to the device. The format is a decimal-string index into three year/month/day
 * orderings. It loads from the memory cache or the stored device time, and changes through a wheel
 * popup that calls onPickCallBack. The time zone is sent after a confirmation dialog. Event-bus
 * replies, received between registration in onCreate and unregistration in onDestroy, show a
 * success dialog when the cache records an OK timezone_set result.
 */
package com.selnevik.pt180.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.ResponseMessageEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.view.DeviceTimeWheelPopupWindow;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DeviceTimeFragment extends SettingBaseFragment {

	private View view;
	private ImageButton actionok;
	private FragmentManager ftm;
	private TextView timeZone_tv;
	private RelativeLayout dateFormat_rl;
	private TextView dateFormat_tv;
	private RelativeLayout timeZone;
	private RelativeLayout dateTime_rl;
	private Dialog build;
	private List<String> dateList = new ArrayList<String>();
	private String gid;
	private static final Log LOG = Log.getLog();
	/**
	 * Position in dateList as a decimal string from "0" to "2". Integer.valueOf throws on
	 * non-numeric text, and dateList.get throws past 2.
	 */
	private String index = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and released in onDestroy, so replies are received for the whole
		// fragment lifetime, not only while the view exists.
		EventBusFactory.getInstance().register(this);
		// gid is read once here and is part of every memory cache key below.
		gid = getCache().getGid();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pt180_fragment_device_time, null);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		hideMainBottom();
		initView();
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		RelativeLayout title = (RelativeLayout) getActivity().findViewById(
				R.id.action_title_background);
		title.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
		ImageButton back = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		TextView title_name = (TextView) getActivity().findViewById(R.id.action_menuAndback_leftName);
		title_name.setText(R.string.pt180_set_time);
		title_name.setTextColor(getResources().getColor(R.color.color_1C2229));
		title_name.setOnClickListener(this);
		title_name.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
		back.setOnClickListener(this);

		actionok = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		title_name.setVisibility(View.VISIBLE);
		actionok.setImageResource(R.drawable.selnevik_pt180_ic_ok);
		actionok.setVisibility(View.GONE);

		ImageButton actionWifi = (ImageButton) getActivity().findViewById(R.id.action_right_left_image2);
		actionWifi.setVisibility(View.GONE);
		actionok.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		timeZone_tv = (TextView) view.findViewById(R.id.timeZone_tv);
		dateFormat_rl = (RelativeLayout) view.findViewById(R.id.date_format_rl);
		dateFormat_rl.setOnClickListener(this);
		timeZone =  (RelativeLayout) view.findViewById(R.id.timeZone);
		timeZone.setOnClickListener(this);
		dateFormat_tv = (TextView) view.findViewById(R.id.date_format_tv);
		String year= getResources().getString(R.string.selnevik_year);
		String month= getResources().getString(R.string.selnevik_month);
		String day= getResources().getString(R.string.selnevik_day);
		// Fixed order that the picker index refers to: 0 is year/month/day, 1 is month/day/year, 2
		// is day/month/year.
		dateList.add(year+" / "+month+" / "+day);
		dateList.add(month+" / "+day+" / "+year);
		dateList.add(day+" / "+month+" / "+year);
		// Day/month/year is shown unless a stored index replaces it below.
		dateFormat_tv.setText(dateList.get(2));
		// A non-empty value for this device in the memory cache wins over the persisted one.
		// Example: memory holds "1", so the label reads month / day / year.
		String dateIndex = mApp.getMemoryCache().get(gid+"date_format");
		if(dateIndex!=null && dateIndex.length()!=0){
			index = dateIndex;
		}else{
			index = mApp.getCache().getDeviceTime(gid);
		}
		// A null persisted value leaves the default label in place.
		if(index!=null){
			dateFormat_tv.setText(dateList.get(Integer.valueOf(index)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			// Pops the activity-level back stack and returns to the screen that added this one.
			ftm.popBackStack();
			break;
		case R.id.date_format_rl:
			// The wheel opens at the current format, and its choice arrives through
			// onPickCallBack.
			DeviceTimeWheelPopupWindow deviceTimeWheelPopupWindow = new DeviceTimeWheelPopupWindow(getActivity(), this,Integer.valueOf(index));
			deviceTimeWheelPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.timeZone:
			sendTimeZone();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation before sending; cancel only dismisses the dialog.
	 */
	private void sendTimeZone() {
		final Dialog build = new Dialog(getActivity(),R.style.dialog);
		build.show();
		Window m_window = build.getWindow();
		m_window.getDecorView().setBackgroundColor(ContextCompat.getColor(getContext(),R.color.color_a0000000));
		// ~0 is -1, the value of MATCH_PARENT, so the dialog window fills the screen both ways.
		m_window.setLayout(~0,~0);
		m_window.setContentView(R.layout.pt180_formatsd_dialog);
		LinearLayout linearLayout = (LinearLayout) build.findViewById(R.id.prv_background);
		// The shared dialog layout shows only its two-button section here.
		linearLayout.setVisibility(View.GONE);
		LinearLayout cancel_ll = (LinearLayout) build.findViewById(R.id.dialog_back);
		cancel_ll.setVisibility(View.VISIBLE);
		Button cancel = (Button) build.findViewById(R.id.dialog_cancel);
		Button ok = (Button) build.findViewById(R.id.dialog_ok);
		TextView title = (TextView) build.findViewById(R.id.dialog_title);
		TextView content = (TextView) build.findViewById(R.id.dialog_content);
		ok.setText(R.string.selnevik_yes2);
		cancel.setText(R.string.selnevik_no2);
		title.setText(R.string.k1_reminder);
		content.setText(R.string.k1_set_sync_time);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the phone's default zone ID with its short standard-time name; false
				// excludes daylight saving. The H variant also passes the ID to
				// NativeAgent.avTimeZone.
				String id = TimeZone.getDefault().getID();
				String timezone = TimeZone.getTimeZone(id).getDisplayName(false, TimeZone.SHORT);
				sendCheckTimeZone(id,timezone);
				if(PT180MainActivity.IS_PT180_H) {
					NativeAgent.avTimeZone(id);
				}
				build.dismiss();
			}
		});
	}

	public void onEventMainThread(ResponseMessageEvent event) {
		String msg = event.getMsg();
		String gid=getCache().getGid();
		if(!PT180MainActivity.IS_PT180_H){
			// On the non-H variant, a cached "set_timezone" action triggers a follow-up time zone
			// query on any reply.
			String string = mMemoryCache.get(gid+"action");
			if ("set_timezone".equals(string)) {
				sendGetTimezone();
			}
		}
		// The success dialog needs the message, the cached action and the cached result to agree.
		// A matching action with a result other than "OK" shows nothing.
		if (msg.contains("timezone_set")) {
			String action = mMemoryCache.get(gid + "action");
			if (action != null && action.equals("timezone_set")) {
				String result = mMemoryCache.get(gid + "result");
				if (result != null && result.equals("OK")) {
					
					showBuild();
				}
			}
		}
	}

			private void showBuild() {
		// 创建自定义样式dialog
				if (build != null) {
					build.dismiss();
				}
		build = new Dialog(getActivity(),R.style.dialog);
		build.show();
		Window m_window = build.getWindow();
		m_window.getDecorView().setBackgroundColor(ContextCompat.getColor(getContext(),R.color.color_a0000000));
		m_window.setLayout(~0,~0);
		m_window.setContentView(R.layout.pt180_wifi_dialog_connecting);
		// Only the OK button closes it. The progress bars and center text are hidden so it shows a
		// plain message.
		build.setCanceledOnTouchOutside(false);
		TextView others = (TextView) build.findViewById(R.id.login_wifi_others);
		TextView center = (TextView) build.findViewById(R.id.login_center);
		ProgressBar progressBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar conProgressBar = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		progressBar.setVisibility(View.GONE);
		conProgressBar.setVisibility(View.GONE);
		center.setVisibility(View.GONE);
		others.setText(getString(R.string.pt180_set_time_time_success));
		Button ok = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		ok.setText(R.string.selnevik_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}


	public void onPickCallBack(int index, String date){
		dateFormat_tv.setText(date);
		// index keeps the picker position so the wheel reopens there. The value is also persisted
		// through setDeviceTime, and the H variant sends it to the device.
		this.index = index+"";
		mApp.getCache().setDeviceTime(index+"");
		if(PT180MainActivity.IS_PT180_H){
			sendSetDateFormat_H(index);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the bus holds no reference after the
		// fragment is destroyed.
		EventBusFactory.getInstance().unregister(this);
	}

	public void onEvent(EventMessage message) {

	}
}
