/*
 * Lets the user move a device onto another Wi-Fi network: it shows the device's current network
 * and signal, lists networks parsed from a scan response, and sends a chosen SSID and password.
 * onResume requests a scan and reads the current SSID and rssi from the app memory cache under
 * keys prefixed with gid. onEventMainThread receives every response string, rebuilds wifiList from
 * scan results and, while startConnect is set, watches for the device's online notice. A connect
 * attempt from a list row or from the manual dialog calls sendSetWifi, shows a connecting dialog
 * and arms a 60-second TIME_OUT message. The handler then shows a success or failure dialog or a
 * timeout toast, and onStop dismisses the open dialog and drops pending messages.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.jninative.NativeAgent;
import com.module.base.R;
import com.selnevik.db20.bean.DB20WifiBean;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20WifiselectionFragment extends DB20SettingBaseFragment{

	private View view;
	private TextView current_tv;
	private ImageView current_sign;
	/**
	 * Not read or written anywhere in this class.
	 */
	private boolean startThread = false;
	private static final Log LOG = Log.getLog();
	/**
	 * myAdapter is set on the list in initView; adapter replaces it each time a scan yields at
	 * least one network. Both read the shared wifiList.
	 */
	private MyAdapter adapter,myAdapter;
	private ListView mListView;
	private FragmentManager ftm;
	/**
	 * Scan results, cleared and refilled by updateViewDevice_H, then sorted strongest first; list
	 * rows index into it by position.
	 */
	private List<DB20WifiBean> wifiList = new LinkedList<DB20WifiBean>();
	/**
	 * One slot for whichever dialog is open: the password prompt, the manual-network form or the
	 * connecting dialog. Replacing it lets showBuild, TIME_OUT and onStop close the right one.
	 */
	private Dialog build;
	/**
	 * mWifiName is the SSID a connect attempt targets; c_ssid is the device's current SSID from
	 * the cache. checkWifi compares the two to decide between success and failure.
	 */
	private String mWifiName,c_ssid;
	/**
	 * Stops WIFI_SUCCESS from showing its dialog twice; showWifiBuild resets it to false for each
	 * new attempt.
	 */
	private boolean changeWifiSuccess = false;
	/**
	 * True from a confirmed connect until the device reports online or TIME_OUT fires; only while
	 * it is true does onEventMainThread pass responses to checkWifi.
	 */
	private boolean startConnect = false;
	/**
	 * Handler message codes. TIME_OUT is posted with a delay, and checkWifi posts WIFI_SUCCESS or
	 * WIFI_FAILED.
	 */
	private static final int HIDE_PROGRESSBAR = 1;
	private static final int WIFI_SUCCESS = 0;
	private static final int TIME_OUT = 2;
	private static final int WIFI_FAILED = 3;
	private PopupWindow popupWindow;
	private RotateAnimation upAnim,downAnim;
	private String mOtherWifiName;
	private ProgressBar progressbar;
	private int signal;
	/**
	 * Auth type picked in the manual dialog's menu, starting at WEP. The confirm handler there
	 * works out the type it sends from the password field instead.
	 */
	private String index = "WEP";
	/**
	 * Whether the password is shown in plain text. Each dialog resets it to false because the
	 * field starts masked.
	 */
	private boolean isChecked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent. The view must be stored before initView, which looks up every
		// widget through it.
		view = inflater.inflate(com.selnevik.selnevik.R.layout.db20_frag_wifiselection, null);
		ftm = getFragmentManager();
		initActionTitle();
		hideMainBottom();
		initView();
		return view;
	}
	/**
	 * Styles the host activity's title bar. The back button goes to this fragment's onClick, which
	 * pops the back stack.
	 */
	private void initActionTitle() {
		setActionTitle();
		ImageButton iBtnActionBack = (ImageButton) getActivity().findViewById(com.selnevik.selnevik.R.id.db20_action_menuAndback);
		RelativeLayout title_bg = (RelativeLayout) getActivity().findViewById(com.selnevik.selnevik.R.id.db20_action_title_background);
		title_bg.setBackgroundColor(getResources().getColor(com.selnevik.selnevik.R.color.color_f0f0f0));
		iBtnActionBack.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_settings_black_back);
		TextView back_tv = (TextView) getActivity().findViewById(
				com.selnevik.selnevik.R.id.db20_action_menuAndback_leftName);
		back_tv.setText(R.string.db20_wifiselection);
		back_tv.setTextColor(getResources().getColor(com.selnevik.selnevik.R.color.color_1C2229));
		back_tv.setVisibility(View.VISIBLE);
		iBtnActionBack.setOnClickListener(this);
	}

	/**
	 * Binds the current-network header and the list, and builds the two arrow animations for the
	 * manual dialog's type menu.
	 */
	private void initView() {
		current_tv = (TextView) view.findViewById(com.selnevik.selnevik.R.id.ap_current_name_tv);
		current_sign = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.ap_current_sign_img);
		mListView = (ListView) view.findViewById(com.selnevik.selnevik.R.id.listview_time);
		myAdapter = new MyAdapter(getActivity());
		mListView.setAdapter(myAdapter);
		LinearLayout others_rl = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.Others_rl);
		progressbar = (ProgressBar) view.findViewById(com.selnevik.selnevik.R.id.db20_progressbar);
		others_rl.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows with an empty SSID, or with the SSID the device is already on, open no
				// dialog.
				DB20WifiBean wBean = wifiList.get(position);
				String ssid = wBean.getWifiSsid();
				if(ssid!= null && ssid.length()!=0 &&!ssid.equals(c_ssid)){
					sendWifiConnect(wBean);
				}
			}

		});
		upAnim = raAmin(0, 180);//箭头向上的动画
		downAnim = raAmin(180, 360);//箭头向下的动画
	}
	
	/**
	 * Rotates about the view's centre in 200 ms. setFillAfter keeps the end angle, so after upAnim
	 * (0 to 180) the arrow stays flipped until downAnim (180 to 360) turns it back.
	 */
	private RotateAnimation raAmin(float x1,float x2){
		RotateAnimation ra = new RotateAnimation(x1,x2, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(200);
		ra.setFillAfter(true);
		return ra;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The spinner shows only while no networks have been loaded yet; a list kept from an
		// earlier visit hides it at once.
		if(wifiList.size()>0){
			progressbar.setVisibility(View.GONE);
		}else{
			progressbar.setVisibility(View.VISIBLE);
		}
		sendGetWiFiList_H();
		updateCurrentWifi();
	}
	/**
	 * Reads the current SSID and rssi that other code has stored under gid+"ssid" and gid+"rssi".
	 * The icon is updated only when an rssi string is present.
	 */
	private void updateCurrentWifi(){
		c_ssid = mApp.getMemoryCache().get(gid+"ssid");
		current_tv.setText(c_ssid);
		String signalStrength = mApp.getMemoryCache().get(gid+"rssi");
		if(signalStrength!=null && signalStrength.length()>0){
			signal = Integer.valueOf(signalStrength);
			updateSignal(signal);
		}
	}

	/**
	 * Maps the signal onto three icons. For example, 15 gives icon 1, 45 gives icon 2 and 85 gives
	 * icon 3. Values below 0 match no branch, so the previous icon stays.
	 */
	private void updateSignal(int signal){
		if(0<= signal && signal <=20){
			current_sign.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_icon_wifi_1);
		}else if(20< signal && signal <=70){
			current_sign.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_icon_wifi_2);
		}else if(70 < signal){
			current_sign.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_icon_wifi_3);
		}
	}
	/**
	 * Every response refreshes the header first, so a changed SSID shows even when the message is
	 * not a scan result.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		updateCurrentWifi();
		String result = event.getMsg();
		// A plain substring test chooses scan results. The same message can also be checked for
		// the online notice when a connect is pending.
		if(result.contains("scan_result_array")){
			updateViewDevice_H(result);
		}
		if(startConnect){
			checkWifi(result);
		}
	}
	/**
	 * Acts only on a message containing "online" whose deviceID equals gid and whose param is "1".
	 * It then reports the connection to NativeAgent, stops waiting and cancels the pending
	 * timeout.
	 */
	private void checkWifi(String result) {
		if(result == null){
			return ;
		}
		try {
			if(result.contains("online")){
				JSONObject js = new JSONObject(result);
				String nid = js.getString("deviceID");
				if(gid == null){
					return ;
				}
				
				if(gid.equals(nid) && "1".equals(js.getString("param"))){
					//通知上线成功
					NativeAgent.getInstance().onConnect(gid,  1);
					startConnect = false;
					handler.removeMessages(TIME_OUT);
					
					// The online notice alone does not say which network was joined. The freshly
					// cached SSID decides: if it matches the requested mWifiName, success is
					// shown, otherwise failure.
					c_ssid = mApp.getMemoryCache().get(gid+"ssid");
					if(TextUtils.equals(c_ssid, mWifiName)){
						handler.sendEmptyMessage(WIFI_SUCCESS);
					}else{
						handler.sendEmptyMessage(WIFI_FAILED);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The scan list is nested as strings: the outer object's "message" holds JSON with "response",
	 * which holds JSON with "scan_result_array". That array's elements are themselves JSON
	 * strings, each with ssid, rssi and auth_mode keys.
	 */
	private void updateViewDevice_H(String result) {
		try {
			JSONObject js = new JSONObject(result);
			String message = js.getString("message");
			JSONObject js1 = new JSONObject(message);
			String response = js1.getString("response");
			JSONObject js2 = new JSONObject(response);	
			String ssid = js2.getString("scan_result_array");
			if(ssid!= null){
				wifiList.clear();
			}
			JSONArray jsArray = new JSONArray(ssid);
			int length  = jsArray.length();
			for(int i = 0;i < length;i++){
				String ssid_info = jsArray.getString(i);
				JSONObject jsInfo=new JSONObject(ssid_info);				
				
				Iterator<?> iterator = jsInfo.keys();
				DB20WifiBean wBean = new DB20WifiBean();
				// Keys are matched by name, so their order does not matter and unknown keys are
				// skipped.
				while (iterator.hasNext()){
					String next = iterator.next().toString();
					String string = jsInfo.getString(next);
					if (next.equals("ssid")) {
						if(string!= null && string.length()!=0){
							wBean.setWifiSsid(string);
						}
					} else if (next.equals("rssi")) {
						// 信号强度
						if(string!= null &&string.length()!=0){
							wBean.setWifiSingnal(Integer.valueOf(string));
						}
					}else if(next.equals("auth_mode")){
						//wifi类型
						wBean.setWifiAuthMode(string);
					}
				}
				// An entry whose ssid is missing or empty is dropped, so every listed row has a
				// non-empty SSID.
				if(wBean.getWifiSsid() !=null) wifiList.add(wBean);
			}
			// A non-empty result gets a new adapter and a resized list. An empty one only
			// refreshes the current adapter, which now reports zero rows.
			if(wifiList.size()>0){
				sortAccountList(wifiList);
				adapter = new MyAdapter(mContext);
				mListView.setAdapter(adapter);
				mListView.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.GONE);
				setListViewHeightBasedOnChildren(mListView);
			}else{
				((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * wifi排序
	 * @param list
	 */
	public synchronized void sortAccountList(List<DB20WifiBean> list) {
		if (list != null && list.size()>0){
			Collections.sort(list,new Comparator<DB20WifiBean>() {
				@Override
				public int compare(DB20WifiBean arg0, DB20WifiBean arg1) {
					int wifiSingnal2 = arg1.getWifiSingnal();
					return arg0.getWifiSingnal() < wifiSingnal2 ? 1:(arg0.getWifiSingnal() == wifiSingnal2 ? 0:-1);
				}
			});
		}
	}
	/**
	 * Closes the connecting dialog in build and shows a result dialog with the given message. That
	 * dialog is held only locally and closes through its single OK button.
	 */
	private void showBuild(int id){
		if(build!=null){
			build.dismiss();
		}
		final Dialog builds = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
		builds.show();
		Window window = builds.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(com.selnevik.selnevik.R.layout.ip116s_wifi_dialog_connecting);
		builds.setCanceledOnTouchOutside(false);

		TextView connect_info = (TextView) builds.
				findViewById(com.module.wdb80.R.id.login_wifi_others);
		View progressbar = (ProgressBar)builds.
				findViewById(R.id.step3_progressBar);
		ProgressBar progress_bar2 = (ProgressBar) builds
				.findViewById(com.selnevik.selnevik.R.id.progressBar_conn);
		progressbar.setVisibility(View.GONE);
		progress_bar2.setVisibility(View.GONE);
		Button set_cancle = (Button)builds.
				findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		connect_info.setVisibility(View.VISIBLE);
		set_cancle.setText(getString(com.selnevik.selnevik.R.string.selnevik_ok));
		connect_info.setText(id);
		set_cancle.setBackgroundResource(com.selnevik.selnevik.R.drawable.selnevik_passwordc_selector);
		set_cancle.setTextColor(getResources().getColor(R.color.white));
		set_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builds.dismiss();
			}
		});
		
	}
	/**
	 * Password prompt for a scanned network. The auth mode sent is the one the scan reported for
	 * that row.
	 */
	private void sendWifiConnect(final DB20WifiBean wBean) {
		isChecked = false;
		build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(com.selnevik.selnevik.R.layout.pt180_wifi_dialog_login);

		final TextView mWifiNameedt = (TextView) build.findViewById(com.selnevik.selnevik.R.id.login_wifi_name);
		final EditText mWifiPwd = (EditText) build.findViewById(com.selnevik.selnevik.R.id.login_wifi_pass);
		Button mCancle = (Button) build.findViewById(com.selnevik.selnevik.R.id.wifi_login_dialog_cancel_1);
		Button mDetermine = (Button) build.findViewById(com.selnevik.selnevik.R.id.wifi_login_dialog_ok_1);
		mDetermine.setBackgroundResource(R.drawable.db20_button_blue_selector);
		mDetermine.setTextColor(getResources().getColor(R.color.white));
		mCancle.setBackgroundResource(com.selnevik.selnevik.R.drawable.db20_button_gray_selector);
		mCancle.setTextColor(getResources().getColor(com.selnevik.selnevik.R.color.gray));
		final ImageView eyeBtn = (ImageView) build.findViewById(com.selnevik.selnevik.R.id.btn_eye);
		final String ssid = wBean.getWifiSsid();
		mWifiNameedt.setText(ssid);
		mWifiNameedt.setTextColor(Color.BLACK);
		mCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		mDetermine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank password is sent as an empty string. The login dialog is swapped for the
				// connecting dialog, and the 60000 ms TIME_OUT bounds how long a success is waited
				// for.
				if(ssid == null || ssid.length() ==0) return;
				mWifiName = wBean.getWifiSsid();
				String pass = mWifiPwd.getText().toString();
				String type = wBean.getWifiAuthMode();

				if (pass == null || pass.equals("")) {
					pass = "";
				}
				//发送协议连接wifi
				sendSetWifi(ssid, pass, type);
				build.dismiss();
				//显示连接dialog;
				showWifiBuild();
				startConnect = true;
				handler.sendEmptyMessageDelayed(TIME_OUT,60000);
			}
		});
		// Does nothing while the field is empty. setSelection keeps the cursor at the end of the
		// text after the input type changes.
		eyeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass = mWifiPwd.getText().toString();
				if(pass == null || pass.length() == 0) return;
				if(isChecked){
					mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					eyeBtn.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_eye_gray_hide);
					mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
				}else{
					mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					eyeBtn.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_eye_gray_show);
					mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
				}
				isChecked = !isChecked;
			}
		});
	}
	/**
	 * Runs on the thread that created the fragment. WIFI_SUCCESS and WIFI_FAILED come from
	 * checkWifi; TIME_OUT comes from the delayed post on confirm.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch(msg.what){
			case WIFI_SUCCESS:
				//连上wifi
				if(changeWifiSuccess){
					return ;
				}
				showBuild(R.string.selnevik_toast_net_swch_success);
				startConnect = false;
				changeWifiSuccess = true;
				break;
			case HIDE_PROGRESSBAR:
				break;
			// Clearing startConnect makes later online notices be ignored for this attempt before
			// the connecting dialog closes and the toast shows.
			case TIME_OUT:
				//超时
				startConnect = false;
				if(build!=null){
					build.dismiss();
				}
				ToastUtil.showToast(R.string.db20_set_wifi_timeout);
				break;
			case WIFI_FAILED:
				showBuild(R.string.selnevik_toast_net_swch_fail);
				break;
			default:
				break;

			}

		}
	};
	/**
	 * Shows a connecting dialog with a spinner and its cancel button hidden, so it can only be
	 * closed from code or by the back key. It also clears changeWifiSuccess for the new attempt.
	 */
	private void showWifiBuild() {
		changeWifiSuccess = false;
		if(build!=null){
			build.dismiss();
		}
		build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(com.selnevik.selnevik.R.layout.db20_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);

		TextView connect_info = (TextView) build.
				findViewById(com.module.wdb80.R.id.login_wifi_others);
		connect_info.setText(R.string.db20_set_wifi_config_conn);
		ProgressBar progressbar = (ProgressBar)build.
				findViewById(R.id.step3_progressBar);
		ProgressBar progress_bar2 = (ProgressBar) build
				.findViewById(com.selnevik.selnevik.R.id.progressBar_conn);
		progressbar.setVisibility(View.VISIBLE);
		progress_bar2.setVisibility(View.GONE);
		Button set_cancle = (Button)build.
				findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		set_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		set_cancle.setVisibility(View.GONE);
	}
	/**
	 * Reads wifiList directly, so it shows whatever the list holds when the ListView asks.
	 */
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;

		public MyAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return wifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return (wifiList!=null) ? wifiList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused. The holder is built only when a row is first inflated, so the
			// lock's position tag keeps that first position.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(com.selnevik.selnevik.R.layout.adapter_ap_wifi, null);
				holder.apLinear = (LinearLayout) convertView.findViewById(com.selnevik.selnevik.R.id.apLinear);
				holder.apTextName = (TextView) convertView.findViewById(com.selnevik.selnevik.R.id.apTextName);
				holder.apImageLock = (ImageView) convertView.findViewById(com.selnevik.selnevik.R.id.apImageLock);
				holder.apImageLock.setTag(Integer.valueOf(position));
				holder.apImageWifi = (ImageView) convertView.findViewById(com.selnevik.selnevik.R.id.apImageWifi);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			DB20WifiBean wBean1 = wifiList.get(position);
			holder.apTextName.setText(wBean1.getWifiSsid());
			String wifiAuthMode = wBean1.getWifiAuthMode();
			String wifiSsid = wBean1.getWifiSsid();
			int signal = wBean1.getWifiSingnal();
			if(0<= signal && signal <=20){
				holder.apImageWifi.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_icon_wifi_1);
			}else if(20< signal && signal <=70){
				holder.apImageWifi.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_icon_wifi_2);
			}else if(70 < signal){
				holder.apImageWifi.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_icon_wifi_3);
			}
			// The lock is hidden only for the exact auth mode "OPEN"; a null or any other mode
			// shows it.
			if(wifiAuthMode !=null && wifiAuthMode.equals("OPEN")){
				holder.apImageLock.setVisibility(View.GONE);
			}else{
				holder.apImageLock.setVisibility(View.VISIBLE);
			}
			// A row whose SSID ends with "Others..." keeps its icons but hides its name text.
			if (wBean1.getWifiSsid().endsWith("Others...")) {
				holder.apTextName.getPaint().setFakeBoldText(true);
				holder.apTextName.setVisibility(View.GONE);
			}else{
				holder.apTextName.setVisibility(View.VISIBLE);
			}
			return convertView;
		}		
	}
	class ViewHolder{
		LinearLayout apLinear;
		TextView apTextName;
		ImageView apImageLock, apImageWifi;
	}
	
	
	// 显示自定义的ＷＩＦＩ的对话框
	@SuppressWarnings("deprecation")
	private void showBuildOthers() {
		isChecked = false;
		build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(com.selnevik.selnevik.R.layout.ip116s_wifi_dialog_others);

		final EditText mWifiNameedt = (EditText) build
				.findViewById(com.selnevik.selnevik.R.id.login_wifi_other_name);
		final EditText mWifiPwd = (EditText) build
				.findViewById(com.selnevik.selnevik.R.id.login_wifi_other_pass);
		final TextView type_tv = (TextView) build.findViewById(com.selnevik.selnevik.R.id.db20_type_tv);
		RelativeLayout type_rl = (RelativeLayout) build.findViewById(com.selnevik.selnevik.R.id.ip116_wifi_set_type_rl);
		final ImageView typeBtn = (ImageView) build.findViewById(com.selnevik.selnevik.R.id.btn_type);
		Button mCancle = (Button) build
				.findViewById(com.selnevik.selnevik.R.id.wifi_other_dialog_cancel_1);
		Button mDetermine = (Button) build
				.findViewById(com.selnevik.selnevik.R.id.wifi_other_dialog_ok_1);
		final View contxtView = LayoutInflater.from(getActivity()).inflate(com.selnevik.selnevik.R.layout.selnevik_wifi_others_list, null);
		final ImageView eyeBtn = (ImageView) build.findViewById(com.selnevik.selnevik.R.id.btn_eye);
		final RelativeLayout pwd_rl = (RelativeLayout) build.findViewById(com.selnevik.selnevik.R.id.ip116_wifi_set_pwd_rl);
		
		type_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu has the width of the type label and opens just below it. The arrow
				// turns up on open and back down on any dismiss.
				popupWindow = new PopupWindow(contxtView,type_tv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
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
		eyeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass = mWifiPwd.getText().toString();
				if(pass == null || pass.length() == 0) return;
				if(isChecked){
					mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					eyeBtn.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_eye_gray_hide);
					mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
				}else{
					mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					eyeBtn.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_eye_gray_show);
					mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
				}
				isChecked = !isChecked;
			}
		});
		
		TextView opneTv = (TextView) contxtView.findViewById(com.selnevik.selnevik.R.id.opne_tv);
		TextView wepTv = (TextView) contxtView.findViewById(com.selnevik.selnevik.R.id.wep_tv);
		TextView wpa2Tv = (TextView) contxtView.findViewById(com.selnevik.selnevik.R.id.wpa2_tv);
		TextView wpaTv = (TextView) contxtView.findViewById(com.selnevik.selnevik.R.id.wpa_tv);
		// Each menu entry records the type, updates the label and closes the menu. Only the OPEN
		// entry hides the password row.
		opneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = "OPEN";
				type_tv.setText(getString(R.string.selnevik_nothing));
				pwd_rl.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		wepTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = "WEP";
				type_tv.setText(getString(R.string.selnevik_wep));
				pwd_rl.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpaTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = "WPA";
				type_tv.setText(getString(R.string.selnevik_wpa));
				pwd_rl.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa2Tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = "WPA2";
				type_tv.setText(getString(R.string.selnevik_wpa2));
				pwd_rl.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});



		mCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		mDetermine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOtherWifiName = mWifiNameedt.getText().toString();
				String pass = mWifiPwd.getText().toString();
				if(TextUtils.isEmpty(mOtherWifiName)){
					ToastUtil.showToast(R.string.ap_input_ssid);
					return ;
				}
				// The type sent follows only the password field: empty gives OPEN, anything else
				// gives WPA1PSKWPA2PSK.
				String type = "OPEN";
				if (pass == null || pass.equals("")) {
					type = "OPEN";
					pass = "";
				}else{
					type = "WPA1PSKWPA2PSK";
				}				
				//发送信息连接wifi
				sendSetWifi(mOtherWifiName, pass, type);
				build.dismiss();
				//显示连接dialog;
				showWifiBuild();
				startConnect = true;
				// Set here, so checkWifi compares the device's new SSID with the name typed in the
				// form.
				mWifiName = mOtherWifiName;
				handler.sendEmptyMessageDelayed(TIME_OUT,60000);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == com.selnevik.selnevik.R.id.db20_action_menuAndback){
			 ftm.popBackStack();
		}else if(id == com.selnevik.selnevik.R.id.Others_rl){
			showBuildOthers();
		}
	}
	/**
	 * Dismissing the dialog and clearing all handler messages means a pending TIME_OUT can't fire
	 * after the fragment has stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(build!=null){
			build.dismiss();
		}
		handler.removeCallbacksAndMessages(null);
	}
	/**
	 * Sizes the list to fit all its rows, so it does not scroll by itself. For example, 3 rows of
	 * 120 px with a 2 px divider give 3*120 + 2*2 = 364. Its one caller here passes a list with at
	 * least one row.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    if (listView == null)
	        return;

	    ListAdapter adapter = listView.getAdapter();
	    if (adapter == null) {
	        return;
	    }

	    int totalHeight = 0;
	    for (int i = 0; i < adapter.getCount(); i++) {
	        View listItem = adapter.getView(i, null, listView);
	        // Both arguments 0 mean unspecified measure specs, so each row reports its natural
	        // height.
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight
	            + (listView.getDividerHeight() * (adapter.getCount() - 1));
	    listView.setLayoutParams(params);
	}
}
