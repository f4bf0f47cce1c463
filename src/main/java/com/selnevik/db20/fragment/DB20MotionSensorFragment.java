/*
 * Shows the motion-sensor (PIR) settings for the device `gid`: an on/off switch, a timing switch
 * with start and end times, and a sensitivity level. `onResume` loads each value from
 * `mMemoryCache`, and switches and pickers write changes back to the cache right away. The device
 * is only told about changes when the user leaves through the title back button or `onBack`, and
 * only if the mode, timing state and sensitivity are all non-empty. Times are kept as HHMM numbers
 * in strings (for example `"2359"`), shown as `"HH:MM"`, and split into hour and minute for the
 * time wheel. The time picker is tagged `START` or `END`, and `onPickCallBack(hour, minute)` reads
 * that tag to decide which time to store.
 */
package com.selnevik.db20.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.RecvIOCtrlRESP;
import com.base.utils.StatusBarUtils;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.custom.view.IGroupTimeCallback;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.aw1SetGroupTimeWheelPopupWindow;
import com.selnevik.db20.view.MotionSensorWheek;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class DB20MotionSensorFragment extends DB20SettingBaseFragment implements IGroupTimeCallback{
	private static final Log LOG = Log.getLog();
	private View view;
	private FragmentManager ftm;
	private LinearLayout sensor_ll;
	private TextView pirTextDistance,time_start_tv,time_end_tv;
	private SwitchButton pirSwitchBtn,db20_timing_sb;
	private RelativeLayout pirDistanceRelative;
	private MotionSensorWheek menuWindow;
	private aw1SetGroupTimeWheelPopupWindow deviceWindow;
	private RelativeLayout week_time_start,week_time_end;
	
	/**
	 * The picker is tagged with one of these values so onPickCallBack knows which time the result
	 * belongs to.
	 */
	private static final int START = 1;
	private static final int END = 2;
	
	String initHourOn = "00";
	String initMinOn = "00";
	String initHourOff = "00";
	String initMinOff = "00";
	int pirState = 0;
	private int index = 1;
	/**
	 * While true, the PIR switch listener returns before changing any state or the cache.
	 */
	private boolean pirDisable = false;
	/**
	 * Holds `"0"` or `"1"`, or null until the cache is read or the switch is toggled.
	 */
	private String pirMode_status;
	private String pir_tm_state;		// 定时开启关闭
	/**
	 * HHMM form: `"0"` is 00:00 and `"2359"` is 23:59.
	 */
	private String pir_start_tm = "0"; // 开启时间
	private String pir_end_tm = "2359"; // 关闭时间
	/**
	 * Index, as a string, into `sensitivities`: `"0"` is Near, `"1"` is Medium and `"2"` is Far.
	 */
	private String pir_sensitivity;			// 灵敏度
	private String sensitivities[] = {"Near","Medium","Far"};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_motionsensor, null);
		ftm = getActivity().getSupportFragmentManager();
		showActionTitle();
		initActionTitle();
		hideMainBottom();
		findViews();
        return view;  
    } 
	
	
	@Override
	public void onResume() {
		// Reloads all three values on each resume, replacing the fields with what the cache holds.
		super.onResume();
		getPirSwitch();
		getPirTimeState();
		getPirSensitity();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initActionTitle() {
		StatusBarUtils.INSTANCE.setTransparent(getActivity());

		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(),R.color.color_f0f0f0);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
		setActionTitle();
		ImageButton leftBtn = (ImageButton)getActivity().findViewById(R.id.db20_action_menuAndback);
		RelativeLayout titleRl = (RelativeLayout)getActivity().findViewById(R.id.db20_action_title_background);
		titleRl.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
		leftBtn.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
		TextView title = (TextView)getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
		title.setText(com.module.base.R.string.db20_motionsensor);
		title.setTextColor(getResources().getColor(R.color.color_1C2229));
		title.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
	}
	
	private void findViews(){
		sensor_ll = (LinearLayout) view.findViewById(R.id.db20_sensor_setting_ll);
		// Stays hidden until the cached mode or the switch turns it on.
		sensor_ll.setVisibility(View.GONE);
		pirTextDistance = (TextView) view.findViewById(R.id.pirTextDistance);
		pirSwitchBtn = (SwitchButton) view.findViewById(R.id.pirSwitchButton);
		pirDistanceRelative = (RelativeLayout) view.findViewById(R.id.pirDistanceRelative);
		pirDistanceRelative.setOnClickListener(this);
		
		pirSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

			@Override			
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (pirDisable)
					return;
				if (isChecked) {
					sensor_ll.setVisibility(View.VISIBLE);
					pirMode_status = "1";
				} else {
					sensor_ll.setVisibility(View.GONE);
					pirMode_status = "0";
				}
				// Written to the cache at once, but sent to the device only when the screen is
				// left.
				mMemoryCache.set(gid + "pir_sn_mode", pirMode_status);
			}
		});
		
		week_time_start = (RelativeLayout) view.findViewById(R.id.week_time_start);
		week_time_end = (RelativeLayout) view.findViewById(R.id.week_time_end);
		db20_timing_sb = (SwitchButton) view.findViewById(R.id.db20_timming_sb);
		db20_timing_sb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

			@Override			
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					pir_tm_state = "1";
					week_time_start.setVisibility(View.VISIBLE);
					week_time_end.setVisibility(View.VISIBLE);
				} else {
					pir_tm_state = "0";
					week_time_start.setVisibility(View.GONE);
					week_time_end.setVisibility(View.GONE);
				}
				// Hides or shows the start and end rows, and records the state in the cache for
				// `setPirSwitch`.
				mMemoryCache.set(gid + "pir_tm_state", pir_tm_state);
			}
		});
		
		time_start_tv = (TextView) view.findViewById(R.id.time_start_tv);
		time_end_tv = (TextView) view.findViewById(R.id.time_end_tv);
		
		week_time_start.setOnClickListener(this);
		week_time_end.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.db20_action_menuAndback:
			// Sends the settings before popping, while `gid` and the fields still hold this
			// screen's values.
			setSensorMotion();
			ftm.popBackStack();
			
			break;
		case R.id.pirDistanceRelative:
			// With no sensitivity cached yet, -1 leaves the wheel on its first row.
			menuWindow = new MotionSensorWheek(getActivity(),this,TextUtils.isEmpty(pir_sensitivity) ? -1 : Integer.valueOf(pir_sensitivity));
			// Anchored at the bottom of the activity's `db20mainRelayout` view.
			menuWindow.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.week_time_start:
			showPopWindow(pir_start_tm, START);
			break;
		case R.id.week_time_end:
			showPopWindow(pir_end_tm, END);
			break;
		}
	}
	
	private void showPopWindow(String tm,int index){
		// Example: `"930"` becomes `"09:30"`, so the wheel opens at hour 9 and minute 30. The
		// clamps below turn a stored `"2475"` into 23:59.
		String time = minute2Time(tm);
		String hour = time.substring(0, time.indexOf(":"));
		String minute = time.substring(time.indexOf(":") + 1, time.length());
		if (Integer.valueOf(hour) >= 24) {
			hour = "23";
		}
		if (Integer.valueOf(minute) > 59 ) {
			minute = "59";
		}
		
		deviceWindow = new aw1SetGroupTimeWheelPopupWindow(getActivity(),this,Integer.valueOf(hour),
				Integer.valueOf(minute));
		deviceWindow.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout), 
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The tag tells `onPickCallBack(hour, minute)` whether the result is the start time or the
		// end time.
		deviceWindow.setTag(index);
	}
	
	/**
	 * Reads the number as HHMM, not as minutes. For example, 1305 gives hour 13 and minute 5,
	 * which formats as `"13:05"`.
	 */
	private String minute2Time(String minute){
		int time = Integer.valueOf(minute);
		int hour = time / 100;
		float tempminute = time % 100;
		return formatNumber(hour) + ":" + formatNumber((int) tempminute);
	}
	
	/**
	 * Pads 0 to 9 to two digits; 10 and above are returned unchanged.
	 */
	private String formatNumber(int num){
		if (num == 0) {
			return "00";
		} else if (num< 10){
			return "0"+num ; 
		} else {
			return num + "";
		}
	}
	
	
	@Override
	public boolean onBack() {
		// Same send-then-pop order as the title back button; `super`'s result is returned.
		setSensorMotion();
		ftm.popBackStack();
		return super.onBack();
	}

	private void setSensorMotion() {
		// `pir_tm_state` stays empty if the cache never held it and the timing switch was never
		// toggled; in that case nothing is sent.
		if (TextUtils.isEmpty(pirMode_status) || TextUtils.isEmpty(pir_tm_state)
				|| TextUtils.isEmpty(pir_sensitivity))return;
	
		setPirSwitch();
	}
	
	private void getPirSwitch(){
		pirMode_status = mMemoryCache.get(gid + "pir_sn_mode");
		if (pirMode_status != null) {
			if (pirMode_status.equals("0")) {
				pirSwitchBtn.setChecked(false);
				sensor_ll.setVisibility(View.GONE);
			} else if(pirMode_status.equals("1")){
				sensor_ll.setVisibility(View.VISIBLE);
				pirSwitchBtn.setChecked(true);
			}
		}
	}
	
	private void getPirTimeState() {
		pir_tm_state = mMemoryCache.get(gid + "pir_tm_state");
		if (TextUtils.isEmpty(pir_tm_state)) {
			return;
		}
		
		// `"0".endsWith(x)` is true only for `"0"` here, because empty values returned above; any
		// other value counts as timing on.
		if ("0".endsWith(pir_tm_state)) {
			db20_timing_sb.setChecked(false);
			// Timing off resets to the whole-day window of 00:00 to 23:59 in memory only; the
			// cache keeps its old times.
			pir_start_tm = "0";
			pir_end_tm = "2359";
			week_time_start.setVisibility(View.GONE);
			week_time_end.setVisibility(View.GONE);
		} else {
			db20_timing_sb.setChecked(true);
			pir_start_tm = mMemoryCache.get(gid + "pir_start_tm");
			pir_end_tm = mMemoryCache.get(gid + "pir_end_tm");
			// Missing cached times fall back to the whole-day window.
			if (TextUtils.isEmpty(pir_start_tm)) pir_start_tm = "0";
			if (TextUtils.isEmpty(pir_end_tm)) pir_end_tm = "2359";
			week_time_start.setVisibility(View.VISIBLE);
			week_time_end.setVisibility(View.VISIBLE);
		}

		time_start_tv.setText(minute2Time(pir_start_tm));
		time_end_tv.setText(minute2Time(pir_end_tm));
	}
	
	
	
	private void setPirSwitch() {
		// Without a `gid` or a matching account nothing is sent.
		if(gid == null) return;
		Account item = MainApplication.AccountManager.getAccount(gid);
		if(item == null) return;
		String time = item.getClientId();
		Bundle extras = new Bundle();
		extras.putString("action", "pir_sensor_switch");
		// Every value is parsed with `Integer.valueOf`; the callers guard only the mode, the
		// timing state and the sensitivity against empty strings.
		extras.putInt("state", Integer.valueOf(pirMode_status));
		extras.putInt("pir_tm_state", Integer.valueOf(pir_tm_state));
		extras.putInt("pir_start_tm", Integer.valueOf(pir_start_tm));
		extras.putInt("pir_end_tm", Integer.valueOf(pir_end_tm));
		extras.putInt("pir_sensitivity", Integer.valueOf(pir_sensitivity));
		// The account's client id, the `gid` and the extras are built into one action message,
		// then sent with `doSendChat`.
		String msg = BcpMessage.buildActionMessage_H(time, gid, extras);
		doSendChat(gid, msg);
	}
	
	private void getPirSensitity(){
		pir_sensitivity = mMemoryCache.get(gid + "pir_sensitivity");
		if (TextUtils.isEmpty(pir_sensitivity)) {
			return;
		}
		// The cached index is used directly; a value outside 0 to 2 throws
		// `ArrayIndexOutOfBoundsException`.
		pirTextDistance.setText(sensitivities[Integer.valueOf(pir_sensitivity)]);
	}
	
	public void onPickCallBack(int index,String distance){
		// The label comes from the picker's own `distance` text; only the index goes into the
		// field and the cache.
		pir_sensitivity = index+"";
		pirTextDistance.setText(distance);
		mMemoryCache.set(gid + "pir_sensitivity", index+"");
	}

	@Override
	public void onEventMainThread(RecvIOCtrlRESP respMsg) {
	}


	@Override
	public void onPickCallBack(String hour, String minute) {
		// The tag set in `showPopWindow` is a boxed `START` or `END`, unboxed here.
		int tag = (int) deviceWindow.getTag();
		switch (tag) {
		case START:
			// Example: hour `"7"` and minute `"45"` give 745, which displays as `"07:45"`.
			pir_start_tm = (Integer.valueOf(hour) * 100 + Integer.valueOf(minute))+"";
			time_start_tv.setText(minute2Time(pir_start_tm));
			mMemoryCache.set(gid + "pir_start_tm", pir_start_tm);
			break;
		case END:
			pir_end_tm = (Integer.valueOf(hour) * 100 + Integer.valueOf(minute))+"";
			time_end_tv.setText(minute2Time(pir_end_tm));
			mMemoryCache.set(gid + "pir_end_tm", pir_end_tm);
			break;
		}
	}
}
