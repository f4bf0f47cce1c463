/*
 * Runs the settings screen for one IR beam sensor accessory: its name, location group, two
 * mutually exclusive mode switches, a start-delay switch and an alarm-time level.
 * updateAssocDevice copies the device and node held in the SystemUy caches into the widgets and
 * into the string fields modeEnable, alarmDelay and alarmTime. The switch listeners, popups and
 * callback change those fields and send each change as JSON through the base-class send methods.
 * EventBus events arrive between register in onCreate and unregister in onDestroy; a
 * K1AssocDeviceEvent re-reads the caches only while isCheck is true, from onResume to onStop. The
 * name edit is sent only in onBack.
 */
package com.selnevik.k1.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;
import com.base.event.DelayTimeEvent;
import com.base.event.K1AssocDeviceEvent;
import com.base.event.ResponseMessageEvent;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.AlarmTimeWheelPopupWindow;
import com.selnevik.custom.view.DelayTimeWheelPopupWindow;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class k1IRBeamSensorsFragment extends K1BaseFragment implements
		View.OnClickListener {
	/**
	 * Shared logger for this class; it is not used by any method shown here.
	 */
	private static final Log LOG = Log.getLog();

	/**
	 * Alarm-time level as a 1-based string, "1" to "4", indexing alarmTimeList at level minus one;
	 * callback and updateAssocDevice both write it.
	 */
	private String alarmTime = "1";
	/**
	 * Start-delay length in seconds, kept as a string; it is shown as e.g. " (30s)" and passed to
	 * DelayTimeWheelPopupWindow as its starting value.
	 */
	private String alarmDelayTime = "0";
	private LinearLayout back_lyt;
	private View view;
	private RelativeLayout mTitlt_rl;
	/**
	 * One dialog reference per instance of this fragment. showBuild() replaces it and the
	 * K1AssocDeviceEvent handler and onDestroy clear it.
	 */
	private Dialog build = null;
	private TextView menuLeftName;
	private ImageButton actionBack;
	// 刷新的标识
	private boolean isCheck;
	// 设备
	private K1DeviceListCache k1DeviceListCache;

	private EditText name_ed;
	private ImageView access_name_ed_delate, access_name_ed_editx;
	private EditText access_name_ed;
	private RelativeLayout where_rl;
	private TextView disarm_tv, home_tv;

	private SwitchButton homeAlarm_sw, timeAlarm_sw, delayAlarm_sw;
	private TextView timealarm_tv;
	/**
	 * "0" means the start delay is off and any other value means on; it mirrors
	 * kSensor.getAlarmDelay() and is written back with setAlarmDelay.
	 */
	private String alarmDelay;
	/**
	 * "0" means neither mode switch is on, "1" means homeAlarm_sw is on and "3" means timeAlarm_sw
	 * is on; the two switch listeners keep at most one of these active.
	 */
	private String modeEnable;
	private TextView where_tv;
	// 当前的设备
	private K1Sensor kSensor;
	// 警报时间等级
	private TextView alarm_time_tv;
	/**
	 * Four display labels built in itinView; index 0 to 3 matches alarmTime "1" to "4".
	 */
	private String[] alarmTimeList;
	private AlarmTimeWheelPopupWindow alarmTimeWheelPopupWindow = null;
	private RelativeLayout alarm_time_rlt;
	// 启动延时
	private DelayTimeWheelPopupWindow mDelayTimePopWin;
	// 保存名字和位置信息
	private String deviceName = null;

	/**
	 * Registers for events before the view exists, so the onEvent handlers rely on the widgets
	 * created later in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		// Sends the request early; the answer reaches onEvent(ResponseMessageEvent) as a message
		// containing "AlarmDelayTime".
		sendGetAlarmDelay();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// itinView must run before the action bar setup, and it already fills the widgets from the
		// caches through updateAssocDevice.
		view = inflater.inflate(R.layout.k1_fragment_set_beamsensors, null);
		itinView();
		showActionTitle();
		initActionTitle();

		return view;
	}

	@Override
	public void onResume() {
		// Opens the gate that onEvent(K1AssocDeviceEvent) checks; onStop closes it again, so the
		// screen is refreshed only while it is in the foreground.
		isCheck = true;
		super.onResume();
	}

	/**
	 * 接受k1配网
	 * 
	 * @param event
	 */
	public void onEvent(K1AssocDeviceEvent event) {
		// Both the base-class flag and isCheck must pass; otherwise the event is dropped and any
		// progress dialog from showBuild stays open.
		if (!isCheckFlag())
			return;

		if (!isCheck)
			return;

		// Refreshes the widgets on the UI thread, then closes the dialog that callback opened
		// while the attribute update was in progress.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateAssocDevice();

				if (build != null) {
					build.dismiss();
					build = null;
				}
			}
		});
	}

	/**
	 * Reacts to any response whose text contains "AlarmDelayTime"; the value itself comes from
	 * mMemoryCache under the current gid followed by "AlarmDelayTime".
	 */
	public void onEvent(ResponseMessageEvent event) {
		String msg = event.getMsg();

		if (msg == null)
			return;

		if (msg.contains("AlarmDelayTime")) {// 收到设置延时时间广播
			String delay = mMemoryCache.get(mApp.getCache().getGid()
					+ "AlarmDelayTime");
			// A missing or empty cached value leaves alarmDelayTime and the label unchanged.
			if (delay != null && !(delay.equals(""))) {
				alarmDelayTime = delay;
				// This is the plain onEvent variant, unlike onEventMainThread below, so the label
				// change is posted to the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						timealarm_tv.setText(getString(com.module.base.R.string.k1_set_delay_alarm) + " (" + alarmDelayTime + "s)");
					}
				});
			} 
		}
	}

	/**
	 * 接受启动延时报警通知事件
	 */
	public void onEventMainThread(DelayTimeEvent event) {
		// Handles the result of the delay picker that the delay switch opens when it is turned on.
		boolean getisDelay = event.getisDelay();

		int getmDelayTime = event.getmDelayTime();
		// A time of -1 together with isDelay false only turns the switch back off and sends
		// nothing.
		if (getmDelayTime == -1 && !getisDelay) {
			delayAlarm_sw.setChecked(false);
		} else {
			// Otherwise the seconds are stored, sent with sendSetAlarmDelayTime and shown, e.g. 15
			// gives " (15s)"; then alarmDelayEnable "1" is sent for this node.
			alarmDelayTime = "" + getmDelayTime;
			if (alarmDelayTime != null && !(alarmDelayTime.equals(""))) {
				sendSetAlarmDelayTime(alarmDelayTime);
				timealarm_tv.setText(getString(com.module.base.R.string.k1_set_delay_alarm) + " (" + alarmDelayTime + "s)");
			}
			delayAlarm_sw.setChecked(true);
			timealarm_tv.setTextColor(getResources().getColor(
					com.module.base.R.color.k1_set_text));
			alarmDelay = "1";
			JSONObject updata = new JSONObject();
			try {
				updata.put("UUID", kSensor.getUid());
				updata.put("alarmDelayEnable", alarmDelay);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray sets = new JSONArray();
			sets.put(updata);
			sendSetUpdateNodes(sets);
		}
	}

	/**
	 * Rebuilds the screen from the SystemUy caches and replaces k1DeviceListCache and kSensor,
	 * which every later send uses for UUID, DevId and GID.
	 */
	private void updateAssocDevice() {
		k1DeviceListCache = SystemUy.getK1AccessChache();
		kSensor = SystemUy.getK1DevNodeChache();

		// name
		if (deviceName == null) {
			int k = k1DeviceListCache.getmDevNodeslist().size();
			// A device with zero or one node shows the device name; with more nodes it shows the
			// sensor's own user name, the same split onBack uses when saving.
			if (k <= 1) {
				access_name_ed.setText(k1DeviceListCache.getmDevName());
			} else {
				access_name_ed.setText(kSensor.getUserName());
			}
		}

		// 设置位置的文字
		int wherePosition = Integer.valueOf(k1DeviceListCache.getmGid());
		String[] wheres = getResources().getStringArray(com.module.base.R.array.where);

		if (wherePosition >= 1) {
			where_tv.setText(wheres[wherePosition - 1]);
		}
		if (wherePosition == 0) {
			where_tv.setText(getString(com.module.base.R.string.k1_group_default));
		}

		alarmDelay = kSensor.getAlarmDelay();// 延时
		modeEnable = kSensor.getModeEnableList();// 布防撤防选择
		alarmTime = k1DeviceListCache.getmRespSpeed();// 等待速度

		// Empty or missing values fall back to delay off, no mode and level 1, so the equals
		// checks and Integer.valueOf below always get a string.
		if (alarmDelay == null || alarmDelay.equals("")) {
			alarmDelay = "0";
		}
		if (modeEnable == null || modeEnable.equals("")) {
			modeEnable = "0";
		}
		if (alarmTime == null || alarmTime.equals("")) {
			alarmTime = "1";
		}
		alarmTime = alarmTime.trim();
		// 判断状态
		if (alarmDelay.equals("0")) {
			delayAlarm_sw.setChecked(false);
		} else {
			delayAlarm_sw.setChecked(true);
		}
		if (modeEnable.equals("0")) {
			homeAlarm_sw.setChecked(false);
			timeAlarm_sw.setChecked(false);
		} else if (modeEnable.equals("1")) {
			homeAlarm_sw.setChecked(true);
			timeAlarm_sw.setChecked(false);
			timealarm_tv.setTextColor(getResources().getColor(
					com.module.base.R.color.k1_set_text));
		} else if (modeEnable.equals("3")) {
			delayAlarm_sw.setChecked(false);
			homeAlarm_sw.setChecked(false);
			timeAlarm_sw.setChecked(true);
			timealarm_tv.setTextColor(getResources().getColor(
					R.color.smasnos_cancel_color));
		}

		// Levels 1 to 4 choose labels 0 to 3; any other number leaves alarm_time_tv unchanged.
		if (Integer.valueOf(alarmTime) == 1) {
			alarm_time_tv.setText(alarmTimeList[0]);
		} else if (Integer.valueOf(alarmTime) == 2) {
			alarm_time_tv.setText(alarmTimeList[1]);
		} else if (Integer.valueOf(alarmTime) == 3) {
			alarm_time_tv.setText(alarmTimeList[2]);
		} else if (Integer.valueOf(alarmTime) == 4) {
			alarm_time_tv.setText(alarmTimeList[3]);
		}

	}

	/***
	 * actionar初始化
	 */
	private void initActionTitle() {
		// These views belong to the hosting activity's shared action bar, not to this fragment's
		// layout, so they are looked up through getActivity().
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(
				com.module.cloud.R.id.action_title_background);
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);
		menuLeftName = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);

		menuLeftName.setVisibility(View.VISIBLE);
		menuLeftName.setText(com.module.base.R.string.k1_ir_beam);
		actionBack.setImageResource(R.drawable.k1_accessories_black_back);
		// The back button is routed through onClick to onBack, where the name changes are saved.
		actionBack.setOnClickListener(this);
		actionBack.setVisibility(View.VISIBLE);
		((ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image))
				.setVisibility(View.GONE);

	}

	/**
	 * 初始化控件
	 */
	private void itinView() {
		// The label order must match the 1-based alarmTime levels used in updateAssocDevice and
		// callback.
		alarmTimeList = new String[] { getString(com.module.base.R.string.k1_alarm_time_03),
				getString(com.module.base.R.string.k1_alarm_time_06),
				getString(com.module.base.R.string.k1_alarm_time_09),
				getString(com.module.base.R.string.k1_alarm_time_12), };
		back_lyt = (LinearLayout) view.findViewById(R.id.back_lyt);
		back_lyt.setOnClickListener(this);

		access_name_ed = (EditText) view.findViewById(R.id.access_name_ed);
		access_name_ed_delate = (ImageView) view
				.findViewById(R.id.access_name_ed_delate);
		access_name_ed_editx = (ImageView) view
				.findViewById(R.id.access_name_ed_editx);

		// Attached before any setText, so the name set by updateAssocDevice also passes through
		// the watcher.
		ByteLimitWatcher watcher = new ByteLimitWatcher(access_name_ed);
		access_name_ed.addTextChangedListener(watcher);
		access_name_ed
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// On Done, focus moves to back_lyt so the name field loses focus and its
						// delete and edit icons swap back; returning false keeps the default
						// editor handling.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							back_lyt.setFocusable(true);
							back_lyt.setFocusableInTouchMode(true);
							back_lyt.requestFocus();
							back_lyt.findFocus();

							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(),
									0);
						}
						return false;
					}
				});

		access_name_ed
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// While editing, only the clear icon is shown; otherwise only the edit
						// icon.
						if (hasFocus) {
							access_name_ed_delate.setVisibility(View.VISIBLE);
							access_name_ed_editx.setVisibility(View.GONE);
						} else {
							access_name_ed_delate.setVisibility(View.GONE);
							access_name_ed_editx.setVisibility(View.VISIBLE);
						}
					}
				});

		where_tv = (TextView) view.findViewById(R.id.where_tv);

		access_name_ed_delate.setOnClickListener(this);
		access_name_ed_editx.setOnClickListener(this);
		access_name_ed_editx.setVisibility(View.VISIBLE);
		access_name_ed_delate.setVisibility(View.GONE);

		where_rl = (RelativeLayout) view.findViewById(R.id.where_rl);
		where_rl.setOnClickListener(this);

		disarm_tv = (TextView) view.findViewById(R.id.disarm_tv);
		home_tv = (TextView) view.findViewById(R.id.home_tv);
		homeAlarm_sw = (SwitchButton) view.findViewById(R.id.home_SwitchBtn);
		timeAlarm_sw = (SwitchButton) view.findViewById(R.id.disarm_SwitchBtn);
		delayAlarm_sw = (SwitchButton) view
				.findViewById(R.id.indicatorLightSwitchBtn);

		timealarm_tv = (TextView) view.findViewById(R.id.timealarm_tv);

		alarm_time_rlt = (RelativeLayout) view
				.findViewById(R.id.set_alarm_time);
		alarm_time_rlt.setOnClickListener(this);
		alarm_time_tv = (TextView) view.findViewById(R.id.alarm_time_tv);

		// 显示
		showTextView();
		updateAssocDevice();
	}

	@Override
	public void onStop() {
		isCheck = false;
		super.onStop();
	}

	/**
	 * 显示
	 */
	private void showTextView() {

		// 在家状态
		homeAlarm_sw
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning home off clears modeEnable only if it was "1"; a "3" value is
						// sent again unchanged. Either way the node gets a single-element array
						// with UUID and modeEnableList.
						if (!isChecked) {
							// 如果点击后变为关闭
							homeAlarm_sw.setChecked(false);
							// 判断撤防在家的状态
							if (modeEnable.equals("1")) {
								modeEnable = "0";
							}
							JSONObject updata = new JSONObject();
							try {
								updata.put("UUID", kSensor.getUid());
								updata.put("modeEnableList", modeEnable);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							JSONArray sets = new JSONArray();
							sets.put(updata);
							sendSetUpdateNodes(sets);
						} else {
							// 主要防止相互影响
							if (modeEnable.equals("3")) {
								timeAlarm_sw.setChecked(false);
							}
							// 打开在家
							timealarm_tv.setTextColor(getResources().getColor(
									com.module.base.R.color.k1_set_text));
							modeEnable = "1";
							homeAlarm_sw.setChecked(true);
							// 重新发送
							JSONObject updata = new JSONObject();
							try {
								updata.put("UUID", kSensor.getUid());
								updata.put("modeEnableList", modeEnable);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							JSONArray sets = new JSONArray();
							sets.put(updata);
							sendSetUpdateNodes(sets);
						}
						// The local node is updated after the send so a later refresh from the
						// cache shows the same mode.
						kSensor.setModeEnableList(modeEnable);
					}
				});

		// 打开和撤防离家
		timeAlarm_sw
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked) {
							// Turning this switch off resets mode "3" to "0" but leaves "1"
							// untouched, mirroring the home switch.
							if (modeEnable.equals("3")) {
								modeEnable = "0";
							}
							timeAlarm_sw.setChecked(false);
							timealarm_tv.setTextColor(getResources().getColor(
									com.module.base.R.color.k1_set_text));
							JSONObject updata = new JSONObject();
							try {
								updata.put("UUID", kSensor.getUid());
								updata.put("modeEnableList", modeEnable);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							JSONArray sets = new JSONArray();
							sets.put(updata);
							sendSetUpdateNodes(sets);

						} else {
							// Turning on sets mode "3", unchecks the home switch if it held "1"
							// and greys the delay label.
							if (modeEnable.equals("1")) {
								homeAlarm_sw.setChecked(false);
							}
							modeEnable = "3";
							timeAlarm_sw.setChecked(true);
							timealarm_tv.setTextColor(getResources().getColor(
									R.color.smasnos_cancel_color));
							JSONObject updata = new JSONObject();
							try {
								updata.put("UUID", kSensor.getUid());
								updata.put("modeEnableList", modeEnable);
								// Only a delay value of exactly "1" is cleared here, and then it
								// rides in the same JSON object as the mode, so one update changes
								// both keys.
								if (alarmDelay.equals("1")) {// 关闭启动延时
									alarmDelay = "0";
									updata.put("alarmDelayEnable", alarmDelay);
									delayAlarm_sw.setChecked(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							JSONArray sets = new JSONArray();
							sets.put(updata);
							sendSetUpdateNodes(sets);
						}
						kSensor.setModeEnableList(modeEnable);
					}
				});

		// 启动延时
		delayAlarm_sw
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// While mode is "3" the switch is pushed back off and nothing is sent.
						if (modeEnable.equals("3")) {
							delayAlarm_sw.setChecked(false);
						} else {
							if (!isChecked) {
								alarmDelay = "0";
								delayAlarm_sw.setChecked(false);
								JSONObject updata = new JSONObject();
								try {
									updata.put("UUID", kSensor.getUid());
									updata.put("alarmDelayEnable", alarmDelay);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								JSONArray sets = new JSONArray();
								sets.put(updata);
								sendSetUpdateNodes(sets);
							} else {
								mDelayTimePopWin = new DelayTimeWheelPopupWindow(
										getActivity(), Integer
												.valueOf(alarmDelayTime), true);
								mDelayTimePopWin.showAtLocation((View) getActivity()
										.findViewById(com.module.cloud.R.id.RelativeLayout01),
										Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
							// On the turn-on path alarmDelay still holds its previous value, so
							// only the turn-off path changes the node here.
							kSensor.setAlarmDelay(alarmDelay);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// back
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		// Tapping the background moves focus off the name field and hides the keyboard.
		case R.id.back_lyt:
			back_lyt.setFocusable(true);
			back_lyt.setFocusableInTouchMode(true);
			back_lyt.requestFocus();
			back_lyt.findFocus();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			break;
		// 删除
		case R.id.access_name_ed_delate:
			access_name_ed.setText("");
			break;
		case R.id.access_name_ed_editx:
			access_name_ed.setFocusable(true);
			access_name_ed.setFocusableInTouchMode(true);
			access_name_ed.requestFocus();
			access_name_ed.findFocus();
			// Puts the cursor after the last character before showing the keyboard.
			access_name_ed.setSelection(access_name_ed.getText().length());
			InputMethodManager in = (InputMethodManager) access_name_ed
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			in.showSoftInput(access_name_ed, 0);
			break;
		// where
		case R.id.where_rl:
			// Saves the typed name so updateAssocDevice does not replace it when this screen's
			// view is rebuilt after the location picker.
			deviceName = access_name_ed.getText().toString();

			FragmentManager manager = getFragmentManager();
			FragmentTransaction fragmentTransaction = manager
					.beginTransaction();
			k1ACWhereFragment device448GloblecontardevFragement2 = new k1ACWhereFragment();
			Bundle bundle = new Bundle();
			// The location picker gets flag "0" and is pushed onto the back stack, so back returns
			// here.
			bundle.putString("flag", "0");
			device448GloblecontardevFragement2.setArguments(bundle);
			fragmentTransaction.replace(R.id.content_frame,
					device448GloblecontardevFragement2);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;

		case R.id.set_alarm_time:
			// The popup starts at the current 1-based level and gets this fragment as its
			// listener.
			alarmTimeWheelPopupWindow = new AlarmTimeWheelPopupWindow(
					getActivity(), Integer.valueOf(alarmTime), alarmTimeList,
					this);
			alarmTimeWheelPopupWindow.showAtLocation((View) getActivity()
					.findViewById(com.module.cloud.R.id.RelativeLayout01),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the name in up to two places before leaving: the device record for a single-node
	 * device, and the node's UserName whenever it differs.
	 */
	@Override
	public boolean onBack() {

		// update
		InputMethodManager imm = (InputMethodManager) access_name_ed
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(access_name_ed.getWindowToken(), 0);
		// name
		String name = access_name_ed.getText().toString();
		// 判断是否需要修改
		int k = k1DeviceListCache.getmDevNodeslist().size();
		// 判断是不是单品
		if (k <= 1) {
			// 单品下判断修改
			String oldName = k1DeviceListCache.getmDevName();
			// A changed device name is written to k1DeviceListCache, copied over every entry with
			// the same DevId in the SystemUy.GROUP_INDEX list, stored back with putK1DeviceList
			// and then sent with DevId, DevName and GID.
			if (name != null && !name.equals(oldName)) {
				JSONObject send = new JSONObject();
				try {
					send.put("DevId", k1DeviceListCache.getmDeviceId());
					send.put("DevName", name);
					send.put("GID", k1DeviceListCache.getmGid());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 把数据更新到本地
				k1DeviceListCache.setmDevName(name);
				Map<String, List<K1DeviceListCache>> deviceList = SystemUy
						.getK1DeviceList();
				List<K1DeviceListCache> groupCache = deviceList
						.get(SystemUy.GROUP_INDEX);
				for (int i = 0; i < groupCache.size(); i++) {
					K1DeviceListCache cache = groupCache.get(i);
					if (cache.getmDeviceId().equals(
							k1DeviceListCache.getmDeviceId())) {
						groupCache.set(i, k1DeviceListCache);
					}
				}
				SystemUy.putK1DeviceList(deviceList);
				// 发送广播
				sendSetDeviceGroup(send);
			}
		}

		// 设备名称名字
		if (!kSensor.getUserName().equals(name)) {
			JSONObject updata = new JSONObject();
			try {
				updata.put("UUID", kSensor.getUid());
				updata.put("UserName", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray sets = new JSONArray();
			sets.put(updata);
			sendSetUpdateNodes(sets);
		}
		FragmentManager fragmentManager = getFragmentManager();
		// Pops this screen before the base class handles back.
		fragmentManager.popBackStack();
		return super.onBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops further events from reaching this destroyed fragment's widgets; the
		// progress dialog is also closed so it cannot outlive the screen.
		EventBusFactory.getInstance().unregister(this);
		if (build != null) {
			build.dismiss();
			build = null;
		}
	}

	/**
	 * level is a 0-based index into alarmTimeList; the stored value is one higher, e.g. level 2
	 * shows alarmTimeList[2] and sets alarmTime to "3".
	 */
	public void callback(final int level) {

		alarm_time_tv.setText(alarmTimeList[level]);
		alarmTime = "" + (level + 1);

		// Without a response-speed attribute ID only the label and field change; no dialog is
		// shown and nothing is sent.
		if (k1DeviceListCache.getmRespSpeedID() == null
				|| k1DeviceListCache.getmRespSpeedID().length() == 0) {
			return;
		}

		// The dialog opens before the send and stays until a K1AssocDeviceEvent passes the checks
		// in onEvent, or until onDestroy.
		showBuild();
		JSONArray attrsArray = new JSONArray();
		JSONObject attr = new JSONObject();
		try {
			attr.put("AttrID", k1DeviceListCache.getmRespSpeedID());
			attr.put("AttrValue", alarmTime);
			attrsArray.put(attr);

			sendSetUpdateAttrs(attrsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any earlier dialog is dismissed before its reference is replaced, so only one stays open.
	 */
	private void showBuild() {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window settingWindow = build.getWindow();
		settingWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		settingWindow.setContentView(R.layout.selnevik_dialog_later);
		// Touches outside do not close it and its cancel button is hidden, so only the event
		// handler or onDestroy closes it.
		build.setCanceledOnTouchOutside(false);
		Button buttonk1 = (Button) build
				.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		buttonk1.setVisibility(View.GONE);
	}
}
