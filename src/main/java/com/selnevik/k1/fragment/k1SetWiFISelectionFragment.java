/*
 * Shows the Wi-Fi networks a device reports, lets the user join one or enter a network by hand,
 * and tells them whether the switch worked. onResume calls sendGetWirelessList and reads the
 * current SSID from the memory cache. Incoming ResponseMessageEvents then drive the screen: a
 * site-list message rebuilds wifiBeanList for the adapter, and a network_status message is
 * compared with new_ssid to decide success or failure. The dialogs all share the single build
 * field. The sendCheck and new_ssid fields link a submitted connection to the status reply that
 * later resolves it through the handler.
 */
package com.selnevik.k1.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class k1SetWiFISelectionFragment extends k1SettingBaseFragment {

	private static final Log LOG = Log.getLog();
	/**
	 * Backing list for mAdapter, rebuilt in full by updateViewDevice. When it is not empty, its
	 * last entry is the synthetic "Others..." row.
	 */
	private List<wifiBean> wifiBeanList = new ArrayList<k1SetWiFISelectionFragment.wifiBean>();
	private ListView mListView;
	/**
	 * Created in initView but attached to mListView only in updateViewDevice, so the list stays
	 * empty until the first site-list message arrives.
	 */
	private mAdapter myAdapter;
	/**
	 * True means the next tap on the eye icon reveals the password; false means it hides it again.
	 */
	private boolean isChecked;
	/**
	 * index is the security type sent with a manual network. Each opening of the manual dialog
	 * starts it at "WEP".
	 */
	private String mSSID,index = "WEP";
	/**
	 * Holds whichever dialog is on screen. Each new dialog overwrites it, so dismiss calls act on
	 * the most recent one.
	 */
	private Dialog build;
	private View view;

	/**
	 * Header views showing the connected network. mAdapter.getView fills them when it binds the
	 * row whose SSID equals mSSID.
	 */
	private ImageView wifi_lock_iv, wifi_select_signal;
	private RelativeLayout Others_rl;
	private TextView wifi_select_name;
	private FragmentManager ftm ;
	private PopupWindow popupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so events reach this fragment for its whole
		// lifetime, not only while its view exists.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pt180_fragment_time_zone, null);
		ftm = getFragmentManager();
		initActionTitle();
		initView();
		// Resets the pending-connection flag each time the view is built, so a stale flag cannot
		// trigger a result dialog.
		sendCheck = false;
		return view;
	}
	
	private void initActionTitle() {
		((RelativeLayout)getActivity().findViewById(com.module.cloud.R.id.action_title_background)).setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
		ImageButton minenuAndBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView title = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.color_1C2229));
		title.setText(com.module.base.R.string.k1_set_others_network);
		minenuAndBack.setImageResource(R.drawable.k1_settings_black_back);
		// The fragment is the click listener. onClick routes this button to popBackStack.
		minenuAndBack.setOnClickListener(this);
		ImageButton rightImge = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		rightImge.setVisibility(View.GONE);
	}

	/**
	 * Built on the thread that creates the fragment. It receives 1 for success or 2 for failure
	 * from parseResponseMsg, clears sendCheck so only one result dialog appears, and shows that
	 * result.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				sendCheck = false;
				showBuild2(1);
				break;
			case 2:
				sendCheck = false;
				showBuild2(2);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * SSID of the last network the user asked to join. parseResponseMsg compares the reported SSID
	 * against it.
	 */
	private String new_ssid;

	@Override
	public void onResume() {
		// The list request goes out first, and mSSID is then read from the cache. The list reply
		// arrives later as an event, so updateViewDevice can already use mSSID to put the
		// connected network first.
		sendGetWirelessList(); 
		gid = mApp.getCache().getGid();
		updateWifiList();
		super.onResume();
	}

	/**
	 * Device id read from the cache on each resume. It prefixes the memory-cache key read by
	 * updateWifiList.
	 */
	private String gid;

	/**
	 * Parses the cached JSON stored under gid + "network_status" and copies its "ssid" into mSSID.
	 * On malformed JSON the exception is printed and mSSID keeps its previous value.
	 */
	private void updateWifiList() {
			String jsonString = mApp.getMemoryCache().get(gid + "network_status");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				mSSID = jsonObject.getString("ssid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	private void initView() {
		// The progress indicator opened here is closed at the end of updateViewDevice, once a
		// site-list message has been processed.
		SelnevikDialog.showUploading.show(40 * 1000);
		
		mListView = (ListView) view.findViewById(R.id.listview_time);
		ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.color_f0f0f0));
		mListView.setDivider(cd);	
		Others_rl = (RelativeLayout) view.findViewById(R.id.Others_rl);
		// The row is hidden, yet it keeps a click listener that onClick routes to
		// setWificonnectOthers.
		Others_rl.setVisibility(View.GONE);
		Others_rl.setOnClickListener(this);
		
		wifi_select_name = (TextView) view.findViewById(R.id.wifi_select_name);
		wifi_lock_iv = (ImageView) view.findViewById(R.id.wifi_lock_iv);
		wifi_select_signal = (ImageView) view
				.findViewById(R.id.wifi_select_signal);

		myAdapter = new mAdapter();
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				// Clicks are resolved by position in wifiBeanList. An empty SSID is ignored, the
				// "Others..." row opens the manual-entry dialog, tapping the network already
				// connected does nothing, and any other network opens the password dialog.
				String wifiSsid = wifiBeanList.get(pos).getWifiSsid();
				if (wifiSsid == null || wifiSsid.length() == 0) {
					return;
				}

				if (!wifiSsid.equals("Others...")) {
					if (!wifiSsid.equals(mSSID)) {
						serWifiConnect(wifiSsid);
					}
				} else {
					showBuildOthers();
				}
			}
		});
	}

	/**
	 * Manual-entry dialog with a security-type picker. The chosen type goes into the index field,
	 * the entered SSID and password go to sendSetWifi, and the connecting dialog replaces this
	 * one.
	 */
	private void showBuildOthers() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_others);

		final EditText mWifiNameedt = (EditText) build
				.findViewById(R.id.login_wifi_other_name);
		final EditText mWifiPwd = (EditText) build
				.findViewById(R.id.login_wifi_other_pass);
		final TextView type_tv = (TextView) build.findViewById(R.id.type_tv);
		final RelativeLayout type_rlt = (RelativeLayout) build.findViewById(R.id.type_rlt);
		final RelativeLayout wifi_other_pass_rlt = (RelativeLayout) build
				.findViewById(R.id.wifi_other_pass_rlt);
		Button cancelButton = (Button) build
				.findViewById(R.id.wifi_other_dialog_cancel_1);
		Button okButton = (Button) build
				.findViewById(R.id.wifi_other_dialog_ok_1);
		// The security-type menu is inflated once per dialog opening and reused each time type_rlt
		// opens a new PopupWindow over it.
		final View contxtView = LayoutInflater.from(getActivity()).inflate(
				R.layout.selnevik_wifi_others_list, null);
		
		final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
		// Both the eye state and the security type are reset on every opening, so the dialog
		// always starts hidden and at "WEP", whatever was chosen last time.
		isChecked = true;
		index = "WEP";
		eyeBtn.setColorFilter(getResources().getColor(com.module.base.R.color.k1_set_text));
		eyeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String password = mWifiPwd.getText().toString();
				// With an empty password the tap returns early, so neither the input type nor
				// isChecked changes.
				if(password == null || password.length() == 0){
					return;
				}
				// isChecked is a fragment field shared by both password dialogs; each opening
				// resets it to true.
				if (isChecked) {
					mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
					// Moves the cursor to the end of the text after the input type changes.
					mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
				} else {
					mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
					mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
				}
				isChecked = !isChecked;
			}
		});
		
		type_rlt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The popup matches the width of the type row and is focusable (last argument
				// true), so a touch outside dismisses it.
				popupWindow = new PopupWindow(contxtView, type_rlt.getWidth(), LayoutParams.WRAP_CONTENT, true);
				popupWindow.setTouchable(true);
				popupWindow.showAsDropDown(type_rlt, 0, 0);
			}
		});
		TextView opneTv = (TextView) contxtView.findViewById(R.id.opne_tv);
		TextView wepTv = (TextView) contxtView.findViewById(R.id.wep_tv);
		TextView wpa2Tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
		TextView wpaTv = (TextView) contxtView.findViewById(R.id.wpa_tv);
		
		opneTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				index = "NONE";
				type_tv.setText(getString(com.module.base.R.string.selnevik_nothing));
				// Choosing "NONE" hides the password row. The password field keeps its text, and
				// that text is still passed to sendSetWifi on OK.
				wifi_other_pass_rlt.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		wepTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				index = "WEP";
				type_tv.setText(getString(com.module.base.R.string.selnevik_wep));
				wifi_other_pass_rlt.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpaTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				index = "WPA";
				type_tv.setText(getString(com.module.base.R.string.selnevik_wpa));
				wifi_other_pass_rlt.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa2Tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				index = "WPA2";
				type_tv.setText(getString(com.module.base.R.string.selnevik_wpa2));
				wifi_other_pass_rlt.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				build.dismiss();
			}
		});

		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String ssid = mWifiNameedt.getText().toString();
				String password = mWifiPwd.getText().toString();
				// Unlike the other two dialogs, this one sends an empty SSID as well, without
				// checking it.
				sendSetWifi(ssid, password,index);
				build.dismiss();
				new_ssid = ssid;
				// Set after new_ssid so the status reply that follows is treated as the result of
				// this request.
				sendCheck = true;
				showBuild();
			}

		});
		// The timer toggles the soft keyboard 300 ms after the dialog opens. The task runs on the
		// Timer's own thread, not the UI thread.
		Timer timer = new Timer(); 
	     timer.schedule(new TimerTask() { 
	          public void run() { 
	              InputMethodManager inputManager = 
	                  (InputMethodManager)mWifiPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
	              inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
	          } 
	    }, 300); 

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Plain SSID-and-password dialog reached from the Others_rl row. It sends through
	 * sendSetWireless with no security type.
	 */
	private void setWificonnectOthers() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_others);

		final EditText mWifiNameedt = (EditText) build
				.findViewById(R.id.login_wifi_other_name);
		final EditText mWifiPwd = (EditText) build
				.findViewById(R.id.login_wifi_other_pass);
		Button cancelButton = (Button) build
				.findViewById(R.id.wifi_other_dialog_cancel_1);
		Button okButton = (Button) build
				.findViewById(R.id.wifi_other_dialog_ok_1);

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				build.dismiss();
			}
		});

		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String ssid = mWifiNameedt.getText().toString();
				// An empty SSID leaves the dialog open and sends nothing.
				if(ssid == null || ssid.length()==0){
					return ;
				}
				String password = mWifiPwd.getText().toString();
				new_ssid = ssid;
				sendSetWireless(ssid, password);
				// This dialog is not dismissed here. showBuild dismisses whatever build holds
				// before replacing it.
				showBuild();
				sendCheck = true;
			}

		});

	}

	/**
	 * Password dialog for a network picked from the list. The SSID is fixed from the tapped row
	 * and shown read-only.
	 */
	private void serWifiConnect(final String mssid) {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_login);
		final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
		eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
		final TextView wifiNameTv = (TextView) build
				.findViewById(R.id.login_wifi_name);
		final EditText mWifiPwd = (EditText) build
				.findViewById(R.id.login_wifi_pass);
		Button cancelButton = (Button) build
				.findViewById(R.id.wifi_login_dialog_cancel_1);
		Button okButton = (Button) build
				.findViewById(R.id.wifi_login_dialog_ok_1);
		wifiNameTv.setText(mssid);
	    isChecked = true;
		wifiNameTv.setTextColor(Color.BLACK);

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				build.dismiss();
			}
		});

		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mssid == null || mssid.length()==0){
					return ;
				}
				String password = mWifiPwd.getText().toString();
				new_ssid = mssid;
				sendSetWireless(mssid, password);
				build.dismiss();
				showBuild();
				sendCheck = true;
			}

		});
		
		eyeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String password = mWifiPwd.getText().toString();
				// Unlike the manual dialog, the eye toggles even when the field is empty; only the
				// cursor move is skipped then.
				if (isChecked) {
					mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
					if(password.length() != 0){
						mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
					}
					
				} else {
					mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_hide);
					if(password.length() != 0){
					    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
					}
				}
				isChecked = !isChecked;
				
			}
		});

	}

	/**
	 * Shows a progress-only "connecting" dialog that cannot be closed by touching outside and has
	 * its button hidden. It stays until showBuild2 replaces it with a result.
	 */
	private void showBuild() {
		build.dismiss();
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_connecting);
		// Without this, an outside touch could close the dialog while sendCheck is still true, and
		// the result would later appear unexpectedly.
		build.setCanceledOnTouchOutside(false);
		TextView title = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
		title.setVisibility(View.GONE);
		ProgressBar progress = (ProgressBar) build
				.findViewById(com.module.base.R.id.step3_progressBar);
		ProgressBar progress2 = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		progress.setVisibility(View.VISIBLE);
		progress2.setVisibility(View.GONE);
		Button button = (Button) build
				.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		button.setVisibility(View.GONE);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				build.dismiss();
			}
		});
	}

	/**
	 * Replaces the connecting dialog with a result dialog. Status 1 means the device now reports
	 * new_ssid; anything else means it does not.
	 */
	private void showBuild2(int status) {
		if(build != null){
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
		centerTV.setVisibility(View.VISIBLE);
		title.setText(R.string.selnevik_reminder);
		ProgressBar progress = (ProgressBar) build
				.findViewById(com.module.base.R.id.step3_progressBar);
		ProgressBar progress2 = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		progress.setVisibility(View.GONE);
		progress2.setVisibility(View.GONE);
		Button button = (Button) build
				.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		centerTV.setVisibility(View.VISIBLE);
		// Rebinding the rows lets getView update the header views from the mSSID that
		// parseResponseMsg just set.
		myAdapter.notifyDataSetChanged();
		button.setText(getString(R.string.selnevik_ok));
		if(status == 1){
			centerTV.setText(getString(com.module.base.R.string.selnevik_toast_wangluoqiehuangchenggong));
			// On success the network list is requested again, so the reply re-sorts the list with
			// the new connected network first.
			sendGetWirelessList();
		}else{
			centerTV.setText(getString(com.module.base.R.string.selnevik_toast_wangluoqiehuangshibai));
		}
		
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				build.dismiss();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_menuAndback:
			ftm.popBackStack();
			break;
			case R.id.Others_rl:
			setWificonnectOthers();
			break;
		}
	}
	
	private boolean sendCheck ;
	
	/**
	 * Only messages whose deviceId equals the cached gid are handled. The reply nests JSON in
	 * strings: message.response is a string holding network_status, which in turn is a string
	 * holding ssid. mSSID is updated on every such reply. A result is sent to the handler only
	 * while sendCheck is true.
	 */
	public void parseResponseMsg(String deviceId, String msg) {
		String Myid = mApp.getCache().getGid();
		if (Myid.equals(deviceId)) {
			try {
				JSONObject jsonObject = new JSONObject(msg);
				String message = jsonObject.getJSONObject("message").getString("response");
				String network_status =new JSONObject(message).getString("network_status");
				String ssid =new JSONObject(network_status).getString("ssid");
				mSSID = ssid;
				// Example: if the user submitted "Home" and the reply's ssid is "Home", message 1
				// is sent; if it is "Guest", message 2 is sent.
				if(mSSID!=null && mSSID.equals(new_ssid)){
					mSSID = new_ssid;
					if(!sendCheck){
						return ;
					}
					handler.sendEmptyMessage(1);
				}else{
					if(!sendCheck){
						return ;
					}
					handler.sendEmptyMessage(2);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
	}

	public void onEventMainThread(ResponseMessageEvent event) {
		 String msg = event.getMsg();
		 // The order of the checks matters. A message containing both "notify_wireless_sitelist"
		 // and "network_status" is treated only as a site list.
		 if(msg!=null && msg.contains("notify_wireless_sitelist")){
			 updateViewDevice(msg);
		 }else if(msg != null && msg.contains("network_status")){
			 parseResponseMsg(event.getDeviceId(), msg);
		 }else if(msg!=null && msg.contains("online") && sendCheck){
			 String isOnline = mApp.getMemoryCache().get(event.getDeviceId() + "online");
			 if (isOnline != null && isOnline.equals("1")) {
				 sendGetDeviceInfo();
			 }
		 }
	}


	/**
	 * Each aplist entry is read with getString and re-parsed, so entries sent as JSON objects or
	 * as JSON-encoded strings both work. Only the ssid, signal and encrypt_type keys are used. A
	 * missing signal stays 0, and an entry without an SSID is dropped.
	 */
	private void updateViewDevice(String jsonString) {
		try {
			// Clearing first means that on a JSON error the list keeps only the entries parsed
			// before the failure. "Others..." is still appended to them and the adapter is still
			// set.
			wifiBeanList.clear();
			JSONObject jsonObject = new JSONObject(jsonString);
			String message = jsonObject.getString("message");
			String response =new JSONObject(message).getString("response");
			String aplist =new JSONObject(response).getString("aplist");
			JSONArray array = new JSONArray(aplist);
			int size = array.length();
			for(int i=0;i<size;i++){
				String itemJson = array.getString(i);
				JSONObject itemObject = new JSONObject(itemJson);
				Iterator<?> iterator = itemObject.keys();
				wifiBean bean = new wifiBean();
				while(iterator.hasNext()){
				     String key = iterator.next().toString();  
				     String value =  itemObject.getString(key);  
				     if(key.equals("ssid")){
				    	 if(value!=null && value.length() != 0){
				    	     bean.setWifiSsid(value);
				    	 }
				     }else if(key.equals("signal")){
				    	 if(value!= null && value.length()!=0){
				    	     bean.setWifiSingnal(Integer.valueOf(value));
				    	 }
				     }else if(key.equals("encrypt_type")){
				    	 if(value!= null && value.length()!=0){
				    	     bean.setWifitype(value);
				    	 }
				     }
				}
				if(bean.getWifiSsid() == null || bean.getWifiSsid().length()==0){
					continue;
				}
				// The connected network is moved to the top of the list
				if(wifiBeanList.size()>0 && bean.getWifiSsid().equals(mSSID)){
					wifiBean bean2 = wifiBeanList.get(0);
					wifiBeanList.set(0, bean);
					wifiBeanList.add(bean2);
				}else{
					wifiBeanList.add(bean);
				}
				
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		if(wifiBeanList.size() != 0){
		    // The synthetic row uses type "NONE", so its lock icon is hidden, and signal 0. It is
		    // added only when at least one real network was parsed.
		    wifiBeanList.add(new wifiBean("Others...", 0,"NONE"));
		}
		
		// Setting the adapter again, rather than notifying it, binds the list on the first reply
		// and refreshes it on later ones.
		mListView.setAdapter(myAdapter);
		SelnevikDialog.showUploading.close();
	}

	/**
	 * Binds wifiBeanList rows, reusing each row view through a ViewHolder kept in its tag. Binding
	 * the connected network's row also updates the header views.
	 */
	class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wifiBeanList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return wifiBeanList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.pt180_time_list_item, null);
				holder = new ViewHolder();
				holder.list_itme_rl = (RelativeLayout) convertView.findViewById(R.id.list_itme_rl);
				holder.tv_nick = (TextView) convertView
						.findViewById(R.id.city_tv);
				holder.wifiIv = (ImageView) convertView.findViewById(R.id.wifi);
				holder.connected_tv = (TextView) convertView
						.findViewById(R.id.connected_tv);
				holder.wifi_colk_iv = (ImageView) convertView
						.findViewById(R.id.wifi_lock_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			wifiBean bean = wifiBeanList.get(position);
			holder.wifiIv.setVisibility(View.VISIBLE);
			holder.tv_nick.setText(bean.getWifiSsid());
			holder.tv_nick.setTextColor(getResources().getColor(R.color.color_1C2229));
			holder.list_itme_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.k1_set_onclick_selector));
			if(bean.getWifitype() != null && bean.getWifitype().equals("NONE")){
				holder.wifi_colk_iv.setVisibility(View.GONE);
			}else{
				holder.wifi_colk_iv.setVisibility(View.VISIBLE);
			}
			// Signal bands: 0 to 20 gives signal03, 21 to 70 gives signal02, and above 70 gives
			// signal01. For example, 20 maps to signal03 and 21 to signal02. A negative value sets
			// no image, so a reused row keeps its earlier icon.
			int index = bean.getWifiSingnal();
			if (index >= 0 && index <= 20) {
				holder.wifiIv.setImageResource(R.drawable.k1_settings_wifi_signal03);
			} else if (index > 20 && index <= 70) {
				holder.wifiIv.setImageResource(R.drawable.k1_settings_wifi_signal02);
			} else if (index > 70) {
				holder.wifiIv.setImageResource(R.drawable.k1_settings_wifi_signal01);
			}
			// The header is filled as a side effect of binding this row. It changes only when the
			// connected network's row is actually bound.
			if (bean.getWifiSsid().equals(mSSID)) {
				wifi_select_name.setText(bean.getWifiSsid());
				if (bean.getWifitype() != null
						&& bean.getWifitype().equals("NONE")) {
					wifi_lock_iv.setVisibility(View.INVISIBLE);
				} else {
					wifi_lock_iv.setVisibility(View.VISIBLE);
				}

				if (index >= 0 && index <= 20) {
					wifi_select_signal
							.setImageResource(R.drawable.k1_settings_wifi_signal03);
				} else if (index > 20 && index <= 70) {
					wifi_select_signal
							.setImageResource(R.drawable.k1_settings_wifi_signal02);
				} else if (index > 70) {
					wifi_select_signal
							.setImageResource(R.drawable.k1_settings_wifi_signal01);
				}
				
			}
			
			// Hides the signal icon on the "Others..." row. Its lock icon is already hidden
			// because its type is "NONE".
			if(bean.getWifiSsid().endsWith("Others...")){
				holder.wifiIv.setVisibility(View.GONE);
			}
			return convertView;

		}

		class ViewHolder {
			TextView tv_nick;
			ImageView wifiIv, wifi_colk_iv;
			TextView connected_tv;
			RelativeLayout list_itme_rl;
		}

	}

	/**
	 * One scanned network. A signal of 0 and a null type are the defaults when the site list omits
	 * those keys.
	 */
	public class wifiBean {
		private String wifiSsid;
		private int wifiSingnal;
		private String wifitype;

		public wifiBean() {
		}

		public wifiBean(String ssid, int singnal,String type) {
			wifiSsid = ssid;
			wifiSingnal = singnal;
			wifitype = type;
		}

		public String getWifiSsid() {
			return wifiSsid;
		}

		public void setWifiSsid(String wifiSsid) {
			this.wifiSsid = wifiSsid;
		}

		public int getWifiSingnal() {
			return wifiSingnal;
		}

		public void setWifiSingnal(int wifiSingnal) {
			this.wifiSingnal = wifiSingnal;
		}

		public String getWifitype() {
			return wifitype;
		}

		public void setWifitype(String wifitype) {
			this.wifitype = wifitype;
		}

		@Override
		public String toString() {
			return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal="
					+ wifiSingnal + "]";
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the pending flag before unregistering, so the handler is not asked to show a
		// result after the fragment is destroyed.
		sendCheck = false;
		EventBusFactory.getInstance().unregister(this);
	}

}
