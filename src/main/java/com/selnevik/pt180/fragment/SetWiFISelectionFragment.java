/*
 * Runs the camera's Wi-Fi switch as a small state machine on the main thread. onResume asks for
 * the network list. Every ResponseMessageEvent first refreshes the list if it carries one. The
 * event then either feeds checkResult, when a switch is pending, or refreshes the current network.
 * sendWifi starts a switch: it records new_ssid, sets sendCheck and arms a 60-second timeout. The
 * handler turns the first success, failure or timeout into the final dialog and clears sendCheck,
 * so any later result is ignored. A single field, build, holds whichever dialog is showing, so
 * each new dialog and onStop can dismiss the one before it.
 */
package com.selnevik.pt180.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings > Network > Wi-Fi: moves the camera to another Wi-Fi network. On every resume the
 * camera is asked for the networks it sees (PT180H: wifi_scan, reply scan_result_array of
 * ssid/rssi/auth_mode; PT180: request_ap_list, reply aplist of ssid/signal). Picking a network
 * (or "Others..." for a hidden one) asks for the password and sends it (PT180H: wifi_config with
 * the auth mode; PT180: set_connect_ap). The camera then leaves the network and comes back online;
 * the change succeeded when the ssid it reports afterwards is the one asked for. No answer within
 * 60 s counts as a failure.
 */
public class SetWiFISelectionFragment extends SettingBaseFragment {

	/**
	 * Logger for values that fail to parse.
	 */
	private static final Log LOG = Log.getLog();
	/**
	 * Label of the extra last row for hidden networks; rows are recognised by comparing their ssid
	 * with this string.
	 */
	private static final String OTHERS = "Others...";
	/**
	 * Message codes for the handler; each one ends a pending switch.
	 */
	private static final int WIFI_SUCCESS = 1;
	private static final int WIFI_FAILED = 2;
	private static final int TIME_OUT = 3;

	private View view;
	/**
	 * The activity's fragment manager, used to pop this screen on back.
	 */
	private FragmentManager ftm;
	private ListView mListView;
	private mAdapter myAdapter;
	/**
	 * The adapter's data: the current network first when it is in the reply, then the others, then
	 * the "Others..." row.
	 */
	private List<wifiBean> wifiBeanList = new ArrayList<wifiBean>();
	private TextView wifi_select_name;
	private ImageView wifi_lock_iv, wifi_select_signal;
	private RelativeLayout Others_rl;
	/**
	 * The one dialog currently shown: password, hidden network, connecting or result.
	 */
	private Dialog build;
	private PopupWindow popupWindow;
	/**
	 * The camera's id; it prefixes the cache keys and is matched against the deviceID of online
	 * notices.
	 */
	private String gid;
	/** The network the camera is on now. */
	private String mSSID;
	/** The network last asked for. */
	private String new_ssid;
	/** Auth mode chosen in the "Others..." dialog. */
	private String index = "WPA2";
	/**
	 * Eye-button state: true means the next tap shows the password. Each password dialog resets it
	 * to true.
	 */
	private boolean isChecked;
	/** True from sending a network until the result is known. */
	private boolean sendCheck;
	/** True once the camera has come back online after the request. */
	private boolean backOnline;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once in onCreate; onEventMainThread ignores every event while it is null.
		gid = getCache().getGid();
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pt180_fragment_time_zone, null);
		ftm = getActivity().getSupportFragmentManager();
		hideMainBottom();
		showActionTitle();
		initActionTitle();
		initView();
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		RelativeLayout background = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
		background.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
		ImageButton back = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView menuName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
		menuName.setTextColor(getResources().getColor(R.color.color_1C2229));
		menuName.setText(com.module.base.R.string.pt180_set_network_wifi);
		menuName.setVisibility(View.VISIBLE);
		menuName.setOnClickListener(this);
		back.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	private void initView() {
		// The loading dialog stays up until updateWifiList closes it when a list arrives, or until
		// onStop.
		SelnevikDialog.showUploading.show(40 * 1000);
		mListView = (ListView) view.findViewById(R.id.listview_time);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_f0f0f0)));
		Others_rl = (RelativeLayout) view.findViewById(R.id.Others_rl);
		Others_rl.setOnClickListener(this);
		wifi_select_name = (TextView) view.findViewById(R.id.wifi_select_name);
		wifi_lock_iv = (ImageView) view.findViewById(R.id.wifi_lock_iv);
		wifi_select_signal = (ImageView) view.findViewById(R.id.wifi_select_signal);
		myAdapter = new mAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// The tapped row is read from the adapter's list, so it matches what is drawn.
				wifiBean bean = wifiBeanList.get(pos);
				String ssid = bean.getWifiSsid();
				if (ssid == null || ssid.length() == 0) {
					return;
				}
				// The "Others..." row opens the hidden-network dialog, and tapping the current
				// network does nothing.
				if (ssid.equals(OTHERS)) {
					showBuildOthers();
				} else if (!ssid.equals(mSSID)) {
					serWifiConnect(bean);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The current ssid is read before the list is requested, so updateWifiList can move that
		// network to the top.
		updateCurrentWifi();
		if (PT180MainActivity.IS_PT180_H) {
			sendGetWiFiList_H();
		} else {
			sendGetApList();
		}
	}

	/** The current network and its signal, as last reported by the camera. */
	private void updateCurrentWifi() {
		mSSID = getMemoryCache().get(gid + "ssid");
		// The signal is cached under "rssi" on a PT180H and under "wireless_signal" on a PT180.
		String signal = getMemoryCache().get(gid + (PT180MainActivity.IS_PT180_H ? "rssi" : "wireless_signal"));
		wifi_select_name.setText(mSSID == null ? "" : mSSID);
		if (signal != null && signal.length() > 0) {
			try {
				// A value that does not parse is logged and leaves the header's signal image
				// unchanged.
				setSignalImage(wifi_select_signal, Integer.valueOf(signal));
			} catch (NumberFormatException e) {
				LOG.e("signal " + signal);
			}
		}
	}

	private void setSignalImage(ImageView iv, int signal) {
		// 0-20 shows signal03, 21-70 shows signal02 and above 70 shows signal01; negative values
		// leave the image as it was.
		if (signal >= 0 && signal <= 20) {
			iv.setImageResource(R.drawable.k1_settings_wifi_signal03);
		} else if (signal > 20 && signal <= 70) {
			iv.setImageResource(R.drawable.k1_settings_wifi_signal02);
		} else if (signal > 70) {
			iv.setImageResource(R.drawable.k1_settings_wifi_signal01);
		}
	}

	public void onEventMainThread(ResponseMessageEvent event) {
		String msg = event.getMsg();
		if (msg == null || gid == null) {
			return;
		}
		// A list reply rebuilds the list whether or not a switch is pending.
		if (msg.contains("scan_result_array")) {
			updateWifiList(msg, "scan_result_array", "rssi", "auth_mode");
		} else if (msg.contains("aplist")) {
			updateWifiList(msg, "aplist", "signal", "encrypt_type");
		}
		// While a switch is pending, events go only to checkResult. Otherwise each event refreshes
		// the header and redraws the rows.
		if (sendCheck) {
			checkResult(event.getDeviceId(), msg);
		} else {
			updateCurrentWifi();
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Waits for the online notice of this camera; after it, the reported ssid decides. A PT180 is
	 * asked for its device info, which carries the ssid.
	 */
	private void checkResult(String deviceId, String msg) {
		// Only the first online notice is handled; until backOnline is set, every message
		// containing "online" stops here.
		if (!backOnline && msg.contains("online")) {
			try {
				JSONObject js = new JSONObject(msg);
				// The notice counts only when it is for this camera and its param is "1".
				if (gid.equals(js.optString("deviceID")) && "1".equals(js.optString("param"))) {
					backOnline = true;
					// When the cached ssid already equals the requested one, the switch has
					// succeeded.
					if (new_ssid.equals(getMemoryCache().get(gid + "ssid"))) {
						handler.sendEmptyMessage(WIFI_SUCCESS);
					} else if (!PT180MainActivity.IS_PT180_H) {
						sendGetDeviceInfo();
					}
				}
			} catch (JSONException e) {
				LOG.e("online " + msg);
			}
			return;
		}
		// After the camera is back online, the next message from this camera that mentions "ssid"
		// settles the result either way.
		if (backOnline && gid.equals(deviceId) && msg.contains("ssid")) {
			if (new_ssid.equals(getMemoryCache().get(gid + "ssid"))) {
				handler.sendEmptyMessage(WIFI_SUCCESS);
			} else {
				handler.sendEmptyMessage(WIFI_FAILED);
			}
		}
	}

	/**
	 * The reply is {"message":{"response":{listKey:[{ssid, signalKey, authKey}, ...]}}}, where
	 * message and response may also be JSON held in strings. The current network moves to the
	 * top, and "Others..." is added last.
	 */
	private void updateWifiList(String msg, String listKey, String signalKey, String authKey) {
		try {
			// getString returns nested objects as JSON text, so parsing that text again handles
			// both the nested form and the string form.
			JSONObject message = new JSONObject(new JSONObject(msg).getString("message"));
			JSONObject response = new JSONObject(message.getString("response"));
			JSONArray array = new JSONArray(response.getString(listKey));
			// The old list is cleared only after the outer levels have parsed, so a malformed
			// reply at that level keeps the previous list.
			wifiBeanList.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = new JSONObject(array.getString(i));
				String ssid = item.optString("ssid");
				// Entries without an ssid are dropped.
				if (ssid.length() == 0) {
					continue;
				}
				int signal = 0;
				String signalStr = item.optString(signalKey);
				if (signalStr.length() != 0) {
					try {
						// A missing or unparseable signal is kept as 0.
						signal = Integer.valueOf(signalStr);
					} catch (NumberFormatException e) {
						LOG.e("signal " + signalStr);
					}
				}
				// A missing auth key gives null; isOpen(null) is false, so such a network shows a
				// lock and asks for a password.
				String auth = item.has(authKey) ? item.optString(authKey) : null;
				wifiBean bean = new wifiBean(ssid, signal, auth);
				// When the current network arrives after the first entry, it takes slot 0 and the
				// old first entry moves to the end. For example, list [A, B] plus current C
				// becomes [C, B, A].
				if (wifiBeanList.size() > 0 && ssid.equals(mSSID)) {
					wifiBean first = wifiBeanList.get(0);
					wifiBeanList.set(0, bean);
					wifiBeanList.add(first);
				} else {
					wifiBeanList.add(bean);
				}
			}
			// "Others..." is added as open, so its row shows no lock.
			wifiBeanList.add(new wifiBean(OTHERS, 0, "OPEN"));
		} catch (JSONException e) {
			LOG.e("wifi list " + e.getMessage());
		}
		// The rows are redrawn and the loading dialog closed even after a parse error.
		myAdapter.notifyDataSetChanged();
		SelnevikDialog.showUploading.close();
	}

	private boolean isOpen(String auth) {
		// Both "OPEN" and "NONE" count as networks without a password.
		return auth != null && (auth.equals("OPEN") || auth.equals("NONE"));
	}

	private void sendWifi(String ssid, String password, String auth) {
		// The target and backOnline are reset before sending, so checkResult judges only this
		// request.
		new_ssid = ssid;
		backOnline = false;
		if (PT180MainActivity.IS_PT180_H) {
			sendSetWiFiConfig_H(ssid, password, auth);
		} else {
			sendSetAP(ssid, password);
		}
		// The connecting dialog replaces the dismissed password dialog through the shared build
		// field.
		showBuild();
		sendCheck = true;
		// A timeout left over from an earlier request is removed, so only this request's 60-second
		// timeout can fire.
		handler.removeMessages(TIME_OUT);
		handler.sendEmptyMessageDelayed(TIME_OUT, 60 * 1000);
	}

	/** Password dialog for a listed network; the auth mode is the one the camera reported. */
	private void serWifiConnect(final wifiBean bean) {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_login);
		final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
		TextView wifiNameTv = (TextView) build.findViewById(R.id.login_wifi_name);
		final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_pass);
		Button cancelButton = (Button) build.findViewById(R.id.wifi_login_dialog_cancel_1);
		Button okButton = (Button) build.findViewById(R.id.wifi_login_dialog_ok_1);
		wifiNameTv.setText(bean.getWifiSsid());
		wifiNameTv.setTextColor(Color.BLACK);
		// The password starts hidden, so the first eye tap shows it.
		isChecked = true;
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
				// The auth mode sent is the one the camera reported for this network, which may be
				// null.
				sendWifi(bean.getWifiSsid(), mWifiPwd.getText().toString(), bean.getWifitype());
			}
		});
		eyeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePassword(mWifiPwd, eyeBtn);
			}
		});
	}

	private void togglePassword(EditText pwd, ImageView eyeBtn) {
		if (isChecked) {
			// Switching the input type moves the cursor, so setSelection puts it back at the end
			// of the text.
			pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
		} else {
			pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_hide);
		}
		pwd.setSelection(pwd.getText().toString().length());
		isChecked = !isChecked;
	}

	/** Hidden network: ssid, security type and password typed in by hand. */
	private void showBuildOthers() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_others);
		final EditText mWifiNameedt = (EditText) build.findViewById(R.id.login_wifi_other_name);
		final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_other_pass);
		final TextView type_tv = (TextView) build.findViewById(R.id.type_tv);
		final RelativeLayout type_rlt = (RelativeLayout) build.findViewById(R.id.type_rlt);
		final RelativeLayout wifi_other_pass_rlt = (RelativeLayout) build.findViewById(R.id.wifi_other_pass_rlt);
		Button cancelButton = (Button) build.findViewById(R.id.wifi_other_dialog_cancel_1);
		Button okButton = (Button) build.findViewById(R.id.wifi_other_dialog_ok_1);
		final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
		final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);
		isChecked = true;
		// Each time the dialog opens, the security type resets to WPA2, matching its default.
		index = "WPA2";
		eyeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePassword(mWifiPwd, eyeBtn);
			}
		});
		type_rlt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap, as wide as the type row and shown directly
				// below it.
				popupWindow = new PopupWindow(contxtView, type_rlt.getWidth(), LayoutParams.WRAP_CONTENT, true);
				popupWindow.setTouchable(true);
				popupWindow.showAsDropDown(type_rlt, 0, 0);
			}
		});
		View.OnClickListener typeClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.opne_tv) {
					// Each choice sets both the auth string that will be sent and the label shown
					// in the dialog.
					index = "OPEN";
					type_tv.setText(com.module.base.R.string.selnevik_nothing);
				} else if (id == R.id.wep_tv) {
					index = "WEP";
					type_tv.setText(com.module.base.R.string.selnevik_wep);
				} else if (id == R.id.wpa_tv) {
					index = "WPA";
					type_tv.setText(com.module.base.R.string.selnevik_wpa);
				} else if (id == R.id.wpa2_tv) {
					index = "WPA2";
					type_tv.setText(com.module.base.R.string.selnevik_wpa2);
				}
				// An open network needs no password.
				wifi_other_pass_rlt.setVisibility(isOpen(index) ? View.GONE : View.VISIBLE);
				// The popup field holds the popup opened by the last tap on the type row, and that
				// one is closed.
				popupWindow.dismiss();
			}
		};
		contxtView.findViewById(R.id.opne_tv).setOnClickListener(typeClick);
		contxtView.findViewById(R.id.wep_tv).setOnClickListener(typeClick);
		contxtView.findViewById(R.id.wpa_tv).setOnClickListener(typeClick);
		contxtView.findViewById(R.id.wpa2_tv).setOnClickListener(typeClick);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ssid = mWifiNameedt.getText().toString();
				// With no ssid typed in, the dialog stays open and nothing is sent.
				if (TextUtils.isEmpty(ssid)) {
					return;
				}
				// An open network sends an empty password even if text was typed before the type
				// was changed.
				String password = isOpen(index) ? "" : mWifiPwd.getText().toString();
				build.dismiss();
				sendWifi(ssid, password, index);
			}
		});
	}

	/** Connecting dialog: a spinner and no button; the result replaces it. */
	private void showBuild() {
		// The previous dialog is dismissed so that at most one is on screen.
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_connecting);
		// Outside touches cannot close the connecting dialog; only a result, a timeout or onStop
		// removes it.
		build.setCanceledOnTouchOutside(false);
		TextView title = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
		// The title and cancel button are hidden, and only the first spinner is shown.
		title.setVisibility(View.GONE);
		ProgressBar progress = (ProgressBar) build.findViewById(com.module.base.R.id.step3_progressBar);
		ProgressBar progress2 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		progress.setVisibility(View.VISIBLE);
		progress2.setVisibility(View.GONE);
		Button button = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		button.setVisibility(View.GONE);
	}

	/** Result dialog with an OK button; success also asks for the list again. */
	private void showBuild2(boolean success) {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView title = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
		TextView centerTV = (TextView) build.findViewById(com.module.wdb80.R.id.login_center);
		title.setText(R.string.selnevik_reminder);
		centerTV.setVisibility(View.VISIBLE);
		ProgressBar progress = (ProgressBar) build.findViewById(com.module.base.R.id.step3_progressBar);
		ProgressBar progress2 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		progress.setVisibility(View.GONE);
		progress2.setVisibility(View.GONE);
		Button button = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		button.setVisibility(View.VISIBLE);
		button.setText(getString(R.string.selnevik_ok));
		// On success the header is refreshed and the list requested again, so the new network
		// moves to the top.
		if (success) {
			centerTV.setText(getString(com.module.base.R.string.selnevik_toast_wangluoqiehuangchenggong));
			updateCurrentWifi();
			if (PT180MainActivity.IS_PT180_H) {
				sendGetWiFiList_H();
			} else {
				sendGetApList();
			}
		} else {
			centerTV.setText(getString(com.module.base.R.string.selnevik_toast_wangluoqiehuangshibai));
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// sendCheck guards the result: the first of success, failure or timeout clears it, and
			// any later message is dropped.
			if (!sendCheck) {
				return;
			}
			sendCheck = false;
			// Once a result is known, the pending timeout must not fire.
			removeMessages(TIME_OUT);
			switch (msg.what) {
				case WIFI_SUCCESS:
					showBuild2(true);
					break;
				case WIFI_FAILED:
					showBuild2(false);
					break;
				// A timeout only closes the connecting dialog and shows a toast; there is no
				// result dialog.
				case TIME_OUT:
					if (build != null) {
						build.dismiss();
					}
					ToastUtil.showToast(com.module.base.R.string.selnevik_toast_wangluoqiehuangshibai);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.module.cloud.R.id.action_menuAndback || id == com.module.cloud.R.id.action_menuAndback_leftName) {
			// Both the back arrow and the title text pop this screen off the back stack.
			ftm.popBackStack();
		} else if (id == R.id.Others_rl) {
			showBuildOthers();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping abandons a pending switch: no result or timeout will be shown later, and any
		// open dialog is closed.
		sendCheck = false;
		handler.removeCallbacksAndMessages(null);
		if (build != null) {
			build.dismiss();
		}
		SelnevikDialog.showUploading.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wifiBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused, and the holder saves the findViewById lookups on each redraw.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.pt180_time_list_item, null);
				holder = new ViewHolder();
				holder.tv_nick = (TextView) convertView.findViewById(R.id.city_tv);
				holder.wifiIv = (ImageView) convertView.findViewById(R.id.wifi);
				holder.connected_tv = (TextView) convertView.findViewById(R.id.connected_tv);
				holder.wifi_lock_iv = (ImageView) convertView.findViewById(R.id.wifi_lock_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			wifiBean bean = wifiBeanList.get(position);
			holder.tv_nick.setText(bean.getWifiSsid());
			holder.tv_nick.setTextColor(getResources().getColor(R.color.color_1C2229));
			holder.wifi_lock_iv.setVisibility(isOpen(bean.getWifitype()) ? View.GONE : View.VISIBLE);
			// The "connected" label appears on the row whose ssid equals the current network.
			holder.connected_tv.setVisibility(bean.getWifiSsid().equals(mSSID) ? View.VISIBLE : View.GONE);
			// The "Others..." row shows neither a signal nor a lock icon.
			if (bean.getWifiSsid().equals(OTHERS)) {
				holder.wifiIv.setVisibility(View.GONE);
				holder.wifi_lock_iv.setVisibility(View.GONE);
			} else {
				holder.wifiIv.setVisibility(View.VISIBLE);
				setSignalImage(holder.wifiIv, bean.getWifiSingnal());
			}
			// Drawing the current network's row also sets the lock in the header; INVISIBLE keeps
			// its space when the network is open.
			if (bean.getWifiSsid().equals(mSSID)) {
				wifi_lock_iv.setVisibility(isOpen(bean.getWifitype()) ? View.INVISIBLE : View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_nick;
			TextView connected_tv;
			ImageView wifiIv, wifi_lock_iv;
		}
	}

	/**
	 * One list row: the ssid, the signal (0 when none was given) and the auth mode (null when none
	 * was reported).
	 */
	class wifiBean {
		private String wifiSsid;
		private int wifiSingnal;
		private String wifitype;

		wifiBean(String ssid, int signal, String type) {
			wifiSsid = ssid;
			wifiSingnal = signal;
			wifitype = type;
		}

		String getWifiSsid() {
			return wifiSsid;
		}

		int getWifiSingnal() {
			return wifiSingnal;
		}

		String getWifitype() {
			return wifitype;
		}
	}
}
