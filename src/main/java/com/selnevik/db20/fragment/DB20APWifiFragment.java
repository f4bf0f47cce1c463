/*
 * Runs the phone-side Wi-Fi provisioning step while the phone is joined to the device's own access
 * point. It polls the device for a scan of nearby networks and lists them, then sends the chosen
 * SSID, password and auth mode through NativeAgent. After that it waits for the phone to leave the
 * access point, registers the device with the account over HTTPS, and shows progress until a
 * success or failure fragment replaces it. One Handler acts as the state machine: message codes
 * posted with delays start, repeat or cancel each other. Event-bus onEvent callbacks feed in scan
 * results, network changes and account updates, and they act only between onResume and onStop,
 * which is when isStartFragment is true.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.GetDeviceList;
import com.base.event.MediaMsgEvent;
import com.base.event.NetworkChangeEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.module.base.R;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20APWifiFragment extends Fragment {

	private static final Log LOG = Log.getLog();

	/**
	 * Set true when the phone has left the access point or a connected-network event arrives;
	 * TIMEOUT uses it to choose DB20APFailDealFragment (true) or DB20APWifiFailFragment (false).
	 */
	private boolean isstatus = false;
	/**
	 * SSID prefix of the device's access point; a current SSID matches only if, after quotes
	 * become spaces and the result is trimmed, it starts with this text.
	 */
	private final static String wifi_name2 = "selnevik doorbell";
	/**
	 * Backs the list adapter; parseAPWiFi refills it from each scan, and SUCCESS appends the extra
	 * "other network" row at the end.
	 */
	private List<wifiBean> wifiBeanList = new ArrayList<>();
	/**
	 * Handler message codes; each value must be distinct because the handler switches on msg.what
	 * and removeMessages cancels by code.
	 */
	private static final int WIFI_SUCCESS = 1;
	private static final int TIMEOUT = 4;
	private static final int SPEED = 5;
	/**
	 * SET_WIFI serves both as a handler message code and as the first argument passed to
	 * sendWiFiSet.
	 */
	private static final int SET_WIFI = 0;
	private static final int SUCCESS = 8;
	private static final int TIMEOUT_CHECK = 10;
	private static final int GET_WIFI_LIST = 11;
	private static final int SET_SSID_PWD = 12;
	private RelativeLayout listView_other;
	private Dialog build;
	/**
	 * Progress counter shared by the SPEED handler case and MyCountDownTimer.onTick; SPEED
	 * navigates to the success screen once it reaches 99.
	 */
	private int num;
	private boolean isChecked;
	/**
	 * Read by onResume to rebuild the progress dialog; WIFI_SUCCESS sets 2 and each OK button sets
	 * 1.
	 */
	private int isShowBuild = 0;
	/**
	 * Reset in onCreateView; parseAPWiFi replaces it with the device_id from the scan response,
	 * and the success screen and addDevice use it.
	 */
	protected String mGid;
	private String mip;
	private mAdapter adapte;
	private String mWifiName;
	private ListView listView;
	private ProgressBar pbar;
	private String ssid;
	private String mWifiPassword;
	/**
	 * Stops addDevice from registering twice; set true only on HTTP success and reset to false on
	 * failure and before each new send.
	 */
	private boolean isAdd = false;
	/**
	 * Auth mode picked in the manual-entry dialog; sent as-is to sendWiFiSet and reused by the
	 * SET_SSID_PWD resend.
	 */
	private String index = "WEP";
	private String pwd;
	private String email;
	private FragmentManager ftm;

	private MyCountDownTimer mc;
	/**
	 * Gate for the waiting phase: while false, WIFI_SUCCESS, TIMEOUT, SET_WIFI, SUCCESS and both
	 * onEvent status handlers do nothing. SET_WIFI clears it once success is seen, and onStop
	 * clears it as well.
	 */
	private boolean Countdown;
	private TextView buildtitle;
	private ProgressBar buildProgessBer;
	private Button buildButton;
	private ProgressBar buildProgessBer_conn;
	private boolean isStartFragment = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so events reach this fragment for its whole
		// lifetime, though isStartFragment filters them.
		EventBusFactory.getInstance().register(this);
		wifiBeanList.clear();
		Countdown = true;
		passwd_key = null;
	}

	private DB20APWifiActivity apActivity;
	private MainApplication mApp;
	private PopupWindow popupWindow;
	/**
	 * Filled from a "passwd" device message with each '/' replaced by '_'; addDevice appends it to
	 * the auth name when it is non-empty.
	 */
	private String passwd_key;
	private RotateAnimation upAnim;
	private RotateAnimation downAnim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the screen on during waits that can last up to 60 s for TIMEOUT or 100 s for the
		// countdown.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View view = inflater.inflate(com.selnevik.selnevik.R.layout.db20_process_5, null);
		apActivity = (DB20APWifiActivity) getActivity();
		if (mApp == null) {
			mApp = (MainApplication) getActivity().getApplication();
		}
		mGid = "0000000000";
		ftm = getActivity().getSupportFragmentManager();
		email = mApp.getCache().getUsername();
		pwd = mApp.getCache().getPassword();
		num = 0;
		ImageView backImage = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.db20_process_back_5_imgv);
		listView = (ListView) view.findViewById(com.selnevik.selnevik.R.id.db20_step5_listView);
		listView_other = (RelativeLayout) view
				.findViewById(com.selnevik.selnevik.R.id.db20_step5_others);
		pbar = (ProgressBar) view.findViewById(com.selnevik.selnevik.R.id.db20_ap_pbar);
		// Only the spinner shows at first; the SUCCESS handler case hides it and reveals the list
		// once a scan arrives.
		listView_other.setVisibility(View.GONE);
		pbar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		adapte = new mAdapter();
		listView.setAdapter(adapte);
		listView_other.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView link_view, int arg1) {

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// The "other" row is matched by its display text; tapping it opens manual entry
				// instead of the password dialog.
				final String ssid = wifiBeanList.get(position).getWifiSsid();
				if (ssid != null
						&& !ssid.equals(getString(R.string.db20_set_other))) {
					build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
					build.show();
					Window window = build.getWindow();
					window.setLayout(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					window.setContentView(com.selnevik.selnevik.R.layout.db20_dialog_wifi_set);

					final ImageView eyeBtn = (ImageView) build
							.findViewById(com.selnevik.selnevik.R.id.db20_eye_imgv);
					eyeBtn.setColorFilter(getResources().getColor(
							com.selnevik.selnevik.R.color.K1_wifiselection_eye));
					TextView wifiname = (TextView) build
							.findViewById(com.selnevik.selnevik.R.id.db20_wifi_name_tv);
					final EditText mWifiPwd = (EditText) build
							.findViewById(com.selnevik.selnevik.R.id.db20_wifi_pwd_edt);
					Button cancle_btn = (Button) build
							.findViewById(com.selnevik.selnevik.R.id.db20_wifi_cancel);
					Button ok_btn = (Button) build
							.findViewById(com.selnevik.selnevik.R.id.db20_wifi_ok);
					wifiname.setText(ssid);
					// isChecked true means the password is currently masked, so the first eye tap
					// reveals it.
					isChecked = true;
					mWifiName = ssid;
					wifiname.setTextColor(Color.BLACK);
					cancle_btn.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							build.dismiss();
						}
					});
					ok_btn.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Countdown = true;
							mWifiPassword = mWifiPwd.getText().toString();
							// Auth mode from the scan entry; it stays null if that entry had no
							// auth_mode key.
							String mmAuthmode = wifiBeanList.get(position).getWifiAuthMode();
							if (mWifiPassword == null || mWifiPassword.equals(""))
								mWifiPassword = "";
							String email = mApp.getCache().getUsername();
							isAdd = false;
							NativeAgent.getInstance().sendWiFiSet(SET_WIFI,
									ssid, mWifiPassword, mmAuthmode, email);
							build.dismiss();
							isShowBuild = 1;
							showBuild();

							// TIMEOUT ends the attempt after 60 s; TIMEOUT_CHECK starts probing
							// the SSID after 20 s and then repeats every 5 s until the phone
							// leaves the access point.
							handler.sendEmptyMessageDelayed(TIMEOUT, 60000);
							handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 20000);
						}
					});

					eyeBtn.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							String wifi_pwd=mWifiPwd.getText().toString();
							// With an empty field the eye tap is ignored and isChecked keeps its
							// value.
							if(wifi_pwd==null||wifi_pwd.length()==0){
								return;
							}
							if (isChecked) {
								mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
								eyeBtn.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_eye_show);
								mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
							} else {
								mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
								eyeBtn.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_eye_hide);
								mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
							}
							isChecked = !isChecked;
						}
					});
					// The Timer fires once on its own thread after 300 ms to toggle the soft
					// keyboard, and cancel() ends that thread.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							timer.cancel();
							InputMethodManager inputManager = (InputMethodManager)mWifiPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

						}
					}, 300);

				} else {
					showBuildOthers();
				}

			}
		});

		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ftm.popBackStack();
			}
		});
		// upAnim turns the arrow 0→180 degrees and downAnim 180→360, so opening and closing the
		// popup leaves it back at the same visual angle.
		upAnim = raAmin(0f, 180f);
		downAnim = raAmin(180f, 360f);
		return view;
	}

	/**
	 * Rotates about the view's center for 200 ms; setFillAfter keeps the end angle once the
	 * animation finishes.
	 */
	private RotateAnimation raAmin(float from, float to) {
		RotateAnimation mRoteAnim = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRoteAnim.setDuration(200);
		mRoteAnim.setFillAfter(true);
		return mRoteAnim;
	}

	/**
	 * Manual-entry dialog for a network not in the scan: the user types SSID and password and
	 * picks OPEN, WEP, WPA or WPA2 from a drop-down popup. OK sends the settings and starts the
	 * same wait as a list pick, plus a 3 s resend.
	 */
	private void showBuildOthers() {
		build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		window.setContentView(com.selnevik.selnevik.R.layout.db20_dialog_wifi_others);
		final EditText mWifiNameedt = (EditText) build
				.findViewById(com.selnevik.selnevik.R.id.db20_other_name_edit);
		final EditText mWifiPwd = (EditText) build
				.findViewById(com.selnevik.selnevik.R.id.db20_other_pass_edit);
		final TextView type_tv = (TextView) build
				.findViewById(com.selnevik.selnevik.R.id.db20_type_tv);
		RelativeLayout type_rl = (RelativeLayout) build
				.findViewById(com.selnevik.selnevik.R.id.ip116_wifi_set_type_rl);
		final ImageView typeBtn = (ImageView) build
				.findViewById(com.selnevik.selnevik.R.id.btn_type);
		Button cancle_btn = (Button) build
				.findViewById(com.selnevik.selnevik.R.id.db20_other_cancle_btn);
		Button ok_btn = (Button) build.findViewById(com.selnevik.selnevik.R.id.db20_other_ok_btn);
		// Inflated once per dialog; every popup opened from type_rl wraps this same view, and the
		// option listeners below are attached to it once.
		final View contxtView = LayoutInflater.from(getActivity()).inflate(com.selnevik.selnevik.R.layout.selnevik_wifi_others_list, null);

		final ImageView eyeBtn = (ImageView) build
				.findViewById(com.selnevik.selnevik.R.id.db20_other_eye_imgv);
		final RelativeLayout edit_rl = (RelativeLayout) build
				.findViewById(com.selnevik.selnevik.R.id.db20_wifi_other_rl);
		isChecked = true;
		// Each time the dialog opens, the chosen mode starts again at WEP.
		index = "WEP";
		eyeBtn.setColorFilter(getResources().getColor(com.selnevik.selnevik.R.color.K1_wifiselection_eye));
		eyeBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				String wifi_pwd=mWifiPwd.getText().toString();
				if(wifi_pwd==null||wifi_pwd.length()==0){
					return;
				}
				if (isChecked) {
					mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					eyeBtn.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_eye_show);
					mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
				} else {
					mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					eyeBtn.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_eye_hide);
					mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
				}
				isChecked = !isChecked;
			}
		});
		type_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is as wide as the type label and focusable; the arrow animates up on
				// open and back down in the dismiss listener.
				popupWindow = new PopupWindow(contxtView, type_tv.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setTouchable(true);
				popupWindow.showAsDropDown(type_tv, 0, 0);
				typeBtn.startAnimation(upAnim);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						typeBtn.startAnimation(downAnim);
					}
				});
			}
		});

		TextView opneTV = (TextView) contxtView.findViewById(com.selnevik.selnevik.R.id.opne_tv);
		TextView wepTV = (TextView) contxtView.findViewById(com.selnevik.selnevik.R.id.wep_tv);
		TextView wpa2TV = (TextView) contxtView.findViewById(com.selnevik.selnevik.R.id.wpa2_tv);
		TextView wpaTV = (TextView) contxtView.findViewById(com.selnevik.selnevik.R.id.wpa_tv);
		opneTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// OPEN hides the password row; the other three modes show it again.
				index = "OPEN";
				type_tv.setText(getString(R.string.selnevik_nothing));
				edit_rl.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		wepTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				index = "WEP";
				type_tv.setText(getString(R.string.selnevik_wep));
				edit_rl.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpaTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				index = "WPA";
				type_tv.setText(getString(R.string.selnevik_wpa));
				edit_rl.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa2TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				index = "WPA2";
				type_tv.setText(getString(R.string.selnevik_wpa2));
				edit_rl.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});

		cancle_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		ok_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWifiName = mWifiNameedt.getText().toString();
				mWifiPassword = mWifiPwd.getText().toString();
				Countdown = true;
				if (mWifiPassword == null || mWifiPassword.equals(""))
					mWifiPassword = "";
				// An empty SSID shows a toast and returns early, leaving the dialog open and
				// nothing sent.
				if (mWifiName == null || mWifiName.isEmpty()) {
					ToastUtil.showToast(R.string.ap_input_ssid);
					return;
				}
				String email = mApp.getCache().getUsername();
				isAdd = false;
				NativeAgent.getInstance().sendWiFiSet(SET_WIFI, mWifiName,
						mWifiPassword, index, email);
				build.dismiss();
				isShowBuild = 1;
				showBuild();

				// Resends the same settings after 3 s unless a "wifi_config" device message
				// removes SET_SSID_PWD first.
				handler.sendEmptyMessageDelayed(SET_SSID_PWD, 3000);
				handler.sendEmptyMessageDelayed(TIMEOUT, 60000);
				handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 20000);
			}
		});

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager)mWifiPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

			}
		}, 300);
	}

	/**
	 * Replaces any open dialog with the progress dialog and stores its views in fields so the
	 * handler and countdown can update them. It starts with the spinner shown, the determinate bar
	 * hidden and the cancel button hidden.
	 */
	private void showBuild() {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		window.setContentView(com.selnevik.selnevik.R.layout.db20_wifi_dialog_con);
		build.setCanceledOnTouchOutside(false);
		buildtitle = (TextView) build
				.findViewById(com.selnevik.selnevik.R.id.db20_login_wifi_others);
		buildProgessBer = (ProgressBar) build
				.findViewById(com.selnevik.selnevik.R.id.db20_step3_progressBar);
		buildProgessBer_conn = (ProgressBar) build
				.findViewById(com.selnevik.selnevik.R.id.db20_progressBar_conn);
		buildProgessBer.setVisibility(View.VISIBLE);
		buildProgessBer_conn.setVisibility(View.GONE);
		// Max 100 fits num, which SPEED stops at 99.
		buildProgessBer_conn.setMax(100);
		buildButton = (Button) build
				.findViewById(com.selnevik.selnevik.R.id.db20_wifi_con_cancel);
		buildButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		buildButton.setVisibility(View.GONE);

	}

	@Override
	public void onStop() {
		super.onStop();
		isStartFragment = false;
		Countdown = false;
		// Drops every pending handler message; onResume reposts the right ones based on
		// isShowBuild.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (build != null) {
			build.dismiss();
			build = null;
		}
	}

	/**
	 * isShowBuild 1 means settings were sent, from the list or by name, and the device is still
	 * being waited for; 2 means the phone has left the doorbell network. Any other value resumes
	 * the scan polling.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isStartFragment = true;
		if (isShowBuild == 1) {
			showBuild();
			Countdown = true;
			isAdd = false;
			// After a resume the first SSID check comes after 5 s instead of the 20 s used right
			// after sending.
			handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5000);
			handler.sendEmptyMessageDelayed(TIMEOUT, 60000);
		} else if (isShowBuild == 2) {
			isAdd = false;
			Countdown = true;
			showBuild();
			if (buildProgessBer != null)
				buildProgessBer.setVisibility(View.GONE);
			if (buildtitle != null)
				buildtitle.setText(getString(R.string.db20_process_connecting));
			if (buildProgessBer_conn != null)
				buildProgessBer_conn.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5000);
			handler.sendEmptyMessageDelayed(TIMEOUT, 60000);
		} else {
			// No send is pending, so scan polling starts again after 10 s.
			handler.sendEmptyMessageDelayed(GET_WIFI_LIST, 10000);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Each SPEED step adds 1 to num every 80 ms; from num 0 it needs 99 steps, about 7.9
			// s, before moving on. Ticks already counted by the countdown shorten this.
			case SPEED:
				num++;
				if (num >= 99) {
					if (build != null) {
						build.dismiss();
						build = null;
					}

					// Cancels the countdown so its later ticks and its onFinish TIMEOUT cannot
					// fire after moving to the success screen.
					if (mc != null)
						mc.cancel();
					handler.removeCallbacksAndMessages(null);
					DB20SetWifiSuccessfullyFragment fragment = new DB20SetWifiSuccessfullyFragment();
					FragmentTransaction ft = ftm.beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("deviceId", mGid);
					fragment.setArguments(bundle);
					ft.replace(com.selnevik.selnevik.R.id.ip116s_ap_wifi_content, fragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					// commitAllowingStateLoss lets the transaction go through even if the activity
					// state has already been saved when this message runs.
					ft.commitAllowingStateLoss();
				} else {
					if (buildProgessBer != null)
						buildProgessBer.setVisibility(View.GONE);
					if (buildtitle != null)
						buildtitle
								.setText(getString(R.string.db20_process_connecting));
					if (buildProgessBer_conn != null) {
						buildProgessBer_conn.setVisibility(View.VISIBLE);
						buildProgessBer_conn.setProgress(num);
					}
					handler.sendEmptyMessageDelayed(SPEED, 80);
				}
				break;
			// Runs only after showBuild has created the progress views. isShowBuild becomes 2 so a
			// resume shows the connecting view. It cancels the pending checks and timeout, starts
			// registration, and starts the 100 s countdown only once because mc stays non-null.
			case WIFI_SUCCESS:
				if (!Countdown)
					return;
				if (Countdown) {
					if (buildProgessBer == null) {
						return;
					}
					isShowBuild = 2;
					handler.removeMessages(TIMEOUT_CHECK);
					handler.removeMessages(TIMEOUT);
					if (buildProgessBer != null)
						buildProgessBer.setVisibility(View.GONE);
					if (buildtitle != null)
						buildtitle
								.setText(getString(R.string.db20_process_connecting));
					if (buildProgessBer_conn != null)
						buildProgessBer_conn.setVisibility(View.VISIBLE);

					addDevice(mGid, "DB20");
					if (mc == null) {
						// 100000 ms with a 1000 ms interval gives about 100 ticks, each adding 1
						// to num; onFinish then posts TIMEOUT.
						mc = new MyCountDownTimer(100000, 1000);
						num = 0;
						mc.start();
					}
				}

				break;
			case TIMEOUT_CHECK:
				// Leaving the doorbell's own access point means the device took the new Wi-Fi settings
				if (!CheckCurrentSSID()) {
					// The phone is off the device's access point; no further probes are scheduled.
					isstatus = true;
					handler.removeMessages(TIMEOUT_CHECK);
					handler.sendEmptyMessage(WIFI_SUCCESS);
				} else {
					isstatus = false;
					handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5 * 1000);
				}
				break;
			case GET_WIFI_LIST:
				// Polling repeats every 10 s only while no scan has arrived; each round asks the
				// device for its scan and sends it the phone's time zone ID.
				if (wifiBeanList.size() == 0) {
					handler.sendEmptyMessageDelayed(GET_WIFI_LIST, 1000 * 10);
					String tz = TimeZone.getDefault().getID();
					NativeAgent.getInstance().getWifiAndSetTimeZone(
							"device_ap_all", tz);
				}
				break;
			case SET_SSID_PWD:
				// The resend reads the fields set by the OK button; email here is the field read
				// in onCreateView.
				NativeAgent.getInstance().sendWiFiSet(SET_WIFI, mWifiName,
						mWifiPassword, index, email);
				break;
			// Ignored once SET_WIFI has cleared Countdown. Otherwise it stops the countdown,
			// closes the dialog, drops pending status messages and opens a failure screen chosen
			// by isstatus.
			case TIMEOUT:
				if (!Countdown)
					return;
				if (mc != null)
					mc.cancel();
				if (build != null) {
					build.dismiss();
					build = null;
				}
				handler.removeMessages(TIMEOUT);
				handler.removeMessages(WIFI_SUCCESS);
				handler.removeMessages(SET_WIFI);
				handler.removeMessages(TIMEOUT_CHECK);
				if (isstatus) {
					DB20APFailDealFragment fragment = new DB20APFailDealFragment();
					FragmentTransaction ft = ftm.beginTransaction();
					ft.replace(com.selnevik.selnevik.R.id.ip116s_ap_wifi_content, fragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				} else {
					DB20APWifiFailFragment fragment2 = new DB20APWifiFailFragment();
					FragmentTransaction ft = ftm.beginTransaction();
					ft.replace(com.selnevik.selnevik.R.id.ip116s_ap_wifi_content, fragment2);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
				break;
			// Marks success: clearing Countdown blocks later TIMEOUT and WIFI_SUCCESS messages,
			// and the SPEED animation starts 1 s later.
			case SET_WIFI:
				if (!Countdown)
					return;
				Countdown = false;
				handler.sendEmptyMessageDelayed(SPEED, 1000);
				break;
			// A scan has been parsed, so it appends the "other" row and shows the list. It then
			// asks the device for its password, passing the current Unix time in seconds.
			case SUCCESS:
				if (!Countdown)
					return;
				// Signal -1 falls outside every icon band in getView, and that row hides its icons
				// anyway.
				wifiBean wb = new wifiBean(getString(R.string.db20_set_other),
						-1);
				wifiBeanList.add(wb);
				pbar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapte.notifyDataSetChanged();
				NativeAgent
						.getInstance()
						.onGetPasswdFetch(email, System.currentTimeMillis() / 1000);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * One scanned network. rssi is stored as the signal value and auth_mode as the auth mode; the
	 * list-row icons read both.
	 */
	public class wifiBean {
		private String wifiSsid;
		private String AuthMode;
		private int wifiSingnal;

		public wifiBean() {
			super();
		}

		public wifiBean(String wifiSsid, int wifiSingnal) {
			super();
			this.wifiSsid = wifiSsid;
			this.wifiSingnal = wifiSingnal;
		}

		public String getWifiSsid() {
			return wifiSsid;
		}

		public void setWifiSsid(String wifiSsid) {
			this.wifiSsid = wifiSsid;
		}

		public String getWifiAuthMode() {
			return AuthMode;
		}

		public void setWifiAuthMode(String authMode) {
			AuthMode = authMode;
		}

		public int getWifiSingnal() {
			return wifiSingnal;
		}

		public void setWifiSingnal(int wifiSingnal) {
			this.wifiSingnal = wifiSingnal;
		}

		@Override
		public String toString() {
			return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal="
					+ wifiSingnal + "]";
		}

	}

	/**
	 * Renders wifiBeanList rows and recycles views through a ViewHolder kept in each row's tag.
	 */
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						com.selnevik.selnevik.R.layout.adapter_ap_wifi, null);
				holder = new ViewHolder();
				holder.apTextName = (TextView) convertView
						.findViewById(com.selnevik.selnevik.R.id.apTextName);
				holder.apImageLock = (ImageView) convertView
						.findViewById(com.selnevik.selnevik.R.id.apImageLock);
				holder.apImageLock.setTag(position);
				holder.apImageWifi = (ImageView) convertView
						.findViewById(com.selnevik.selnevik.R.id.apImageWifi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			wifiBean w = wifiBeanList.get(position);
			holder.apImageWifi.setVisibility(View.VISIBLE);
			holder.apTextName.setText(w.getWifiSsid());
			int level = w.getWifiSingnal();
			// Signal bands are 0–33 for one bar, 34–66 for two and above 66 for three; for
			// example, rssi 50 shows two bars. Negative values set no image here.
			if (level >= 0 && level <= 33) {
				holder.apImageWifi
						.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_icon_wifi_1);
			} else if (level > 33 && level <= 66) {
				holder.apImageWifi
						.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_icon_wifi_2);
			} else if (level > 66) {
				holder.apImageWifi
						.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_icon_wifi_3);
			}

			String mmAuthmode = w.getWifiAuthMode();
			// The lock shows for every mode except exactly "OPEN", including a missing mode.
			if (mmAuthmode == null || !mmAuthmode.equals("OPEN")) {
				holder.apImageLock.setVisibility(View.VISIBLE);
			} else {
				holder.apImageLock.setVisibility(View.GONE);
			}

			// The "other" row shows text only, overriding both icon settings above.
			if ((w.getWifiSsid()).equals(getString(R.string.db20_set_other))) {
				holder.apImageWifi.setVisibility(View.GONE);
				holder.apImageLock.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView apTextName;
			ImageView apImageWifi;
			ImageView apImageLock;
		}
	}

	/**
	 * A connected-network event during the wait is taken as a sign of success; WIFI_SUCCESS
	 * follows 1 s later and re-checks Countdown and the progress views itself.
	 */
	public void onEvent(NetworkChangeEvent event) {
		if (!isStartFragment) {
			return;
		}
		if (!Countdown) {
			return;
		}
		boolean action = event.isConnected();
		if (action) {
			isstatus = true;
			handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 1000);
		} else {
			isstatus = false;
		}
	}

	/**
	 * When an account update for this device reports it online (1) with auth 0, it clears all
	 * pending messages and jumps straight to SET_WIFI.
	 */
	public void onEvent(ViewUpdatePageEvent event) {
		if (!isStartFragment) {
			return;
		}
		if (!Countdown) {
			return;
		}
		String gid = event.getAccount().getGid();
		if (mGid == null || !mGid.equals(gid))
			return;

		MainApplication.getInstance();
		Account ac = MainApplication.AccountManager.getAccount(mGid);
		if (ac == null)
			return;
		int oneLine = event.getAccount().getOnline();

		int auth = ac.getAuth();
		if (oneLine == 1 && auth == 0) {
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(SET_WIFI);
		}
	}

	/**
	 * Messages are routed by substring in this order, so a message containing "wifi_config" is
	 * never parsed as a scan or password.
	 */
	public void onEvent(MediaMsgEvent event) {
		if (!isStartFragment) {
			return;
		}
		String msg = event.getMsg();
		if (msg.contains("wifi_config")) {
			handler.removeMessages(SET_SSID_PWD);
		} else if (msg.contains("scan_result_array")) {
			parseAPWiFi(msg);
		} else if (msg.contains("passwd")) {
			try {
				// The password sits three levels deep: message, then response, then passwd, where
				// each level is itself a JSON string.
				JSONObject object = new JSONObject(msg);
				String message = object.getString("message");

				object = new JSONObject(message);
				String response = object.getString("response");

				object = new JSONObject(response);
				passwd_key = object.getString("passwd");
				if (passwd_key != null) {
					passwd_key = passwd_key.replaceAll("/", "_");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the same nested message→response layout, saves device_id to mGid and the cache, and
	 * reads scan_result_array, whose elements are JSON strings with ssid, rssi and auth_mode keys.
	 * Entries without an SSID are dropped, and success stops the scan polling.
	 */
	public void parseAPWiFi(String msg) {
		try {
			JSONObject object = new JSONObject(msg);
			String message = object.getString("message");

			object = new JSONObject(message);
			String response = object.getString("response");

			object = new JSONObject(response);
			mGid = object.getString("device_id");
			mApp.getCache().setGid(mGid);

			object = new JSONObject(response);
			String ds = object.getString("scan_result_array");

			JSONArray jarry = new JSONArray(ds);
			// Each scan replaces the list rather than adding to it.
			wifiBeanList.clear();
			int length = jarry.length();
			for (int i = 0; i < length; i++) {
				String jsonStr = jarry.getString(i);
				object = new JSONObject(jsonStr);
				Iterator<?> iterator = object.keys();
				wifiBean wb = new wifiBean();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					String value = object.getString(key);
					if (key.equals("ssid")) {
						if (value != null && value.length() != 0) {
							wb.setWifiSsid(value);
						}
					} else if (key.equals("rssi")) {
						if (value != null && value.length() != 0) {
							wb.setWifiSingnal(Integer.valueOf(value));
						}
					} else if (key.equals("auth_mode")) {
						if (value != null && value.length() != 0) {
							wb.setWifiAuthMode(value);
						}
					}

				}
				if (wb.getWifiSsid() != null && wb.wifiSsid.length() != 0) {
					wifiBeanList.add(wb);
				}
			}
			if (wifiBeanList != null || wifiBeanList.size() >= 0) {
				// Stops scan polling and posts SUCCESS, which appends the "other" row and shows
				// the list.
				handler.removeMessages(GET_WIFI_LIST);
				handler.sendEmptyMessage(SUCCESS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its onFinish cannot post TIMEOUT after the fragment is gone.
		if (mc != null)
			mc.cancel();
		handler.removeCallbacksAndMessages(null);
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Drives the connecting phase: it advances num each second, re-checks the account at set
	 * counts and posts TIMEOUT when time runs out.
	 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			handler.sendEmptyMessage(TIMEOUT);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			num++;
			if (buildProgessBer_conn != null)
				buildProgessBer_conn.setProgress(num);
			// At counts 70, 80 and 95 it checks the cached account; if the device is online,
			// SET_WIFI ends the wait as a success.
			if (num == 70 || num == 80 || num == 95) {
				Account ac = MainApplication.AccountManager.getAccount(mGid);
				if (ac != null && ac.getOnline() == 1) {
					handler.sendEmptyMessage(SET_WIFI);
				}
			}

			// At counts 60 and 90 it posts a device-list refresh using the stored credentials.
			if (num == 60 || num == 90) {
				EventBusFactory.postEvent(new GetDeviceList(getActivity(),
						email, mApp.getCache().getPassword()));
			}
		}
	}

	/**
	 * Registers the device with the account through an HTTPS GET unless a registration already
	 * succeeded. The time zone ID has '/' replaced by '-' (for example "Europe/Oslo" becomes
	 * "Europe-Oslo"), and the auth name is the admin constant plus ":" and passwd_key when one was
	 * received. The device's MQTT session is torn down first.
	 */
	private void addDevice(final String deviceId, String model) {
		if (isAdd) {
			return;
		}
		TimeZone tz = TimeZone.getDefault();
		String id = tz.getID();
		String UUID = id.replace("/", "-");
		String authName = SystemUtility.AM_AUTH_ADMIN;
		if (passwd_key != null && !passwd_key.isEmpty()) {
			authName = authName + ":" + passwd_key;
		}
		NativeAgent.destroyMqtt(deviceId);
		String url = SystemUtility.addDevice2(email, deviceId, UUID, authName,
				"", "", "");
		SSLSocketFactory set = SystemUtility.getMySSLSocketFactory();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(set);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				String pwd = mApp.getCache().getPassword();
				// Success blocks further registrations and posts a device-list refresh so the new
				// device shows up.
				isAdd = true;
				EventBusFactory.postEvent(new GetDeviceList(getActivity(),
						email, pwd));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Failure clears the guard so the next call to addDevice tries again.
				isAdd = false;
				if (responseBody == null) {
					return;
				}

				String result = new String(responseBody);
			}
		});
	}

	/**
	 * Returns true while the phone is still on the device's access point. If this check finds
	 * another SSID or throws, the result comes from the configured-network lookup instead.
	 */
	private boolean CheckCurrentSSID() {
		try {
			WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			if (isNetworkAvailable() && wifi.isWifiEnabled()) {
				WifiInfo info = wifi.getConnectionInfo();
				String ssid = info.getSSID();
				if (ssid != null
						&& (ssid.replace('"', ' ').trim().indexOf(wifi_name2) == 0)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return CheckCurrentSsidAndroid9();
	}

	/**
	 * Finds the SSID by matching the current networkId against configured networks; if none match,
	 * the empty string yields false.
	 */
	private boolean CheckCurrentSsidAndroid9() {
		String ssid = "";
		try {
			WifiManager wifiManager = (WifiManager) MainActivity.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo info = wifiManager.getConnectionInfo();
				int networkId = info.getNetworkId();
				List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
				for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
					if (wifiConfiguration.networkId == networkId) {
						ssid = wifiConfiguration.SSID;
					}
				}
			}
		} catch (Exception e) {
		}
		return ssid != null && (ssid.replace('"', ' ').trim().indexOf(wifi_name2) == 0);
	}

	/**
	 * True only when an active network exists and reports connected; any exception yields false.
	 */
	private boolean isNetworkAvailable() {
		boolean flag = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}
}
