package com.selnevik.pt180.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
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
import com.base.event.OnLANMsg;
import com.base.event.ResponseMessageEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.pt180.activity.PT180APWifiActivity;
import com.selnevik.pt180.utils.PT180Socket;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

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

/**
 * Registered on the event bus from onCreate until onDestroy, so its onEvent methods also run while
 * the fragment is stopped. Those callbacks check the Countdown flag, which onStop clears, and
 * return early when it is false.
 */
public class ToneGenFragment extends Fragment {

	/**
	 * Host activity's fragment manager, used to replace the content of ip116s_ap_wifi_content with
	 * the success or failure fragment.
	 */
	private FragmentManager ftm;
	
	/**
	 * Handler message codes. SET_WIFI is also passed as the first argument of sendWiFiSet.
	 */
	private static final int SET_WIFI = 0;
	private static final int WIFI_SUCCESS = 1;
	private static final int GET_WIFI_LIST = 3;
	private static final int TIMEOUT = 4;
	private static final int SPEED = 5;
	private static final int SUCCESS = 8;
	private static final int TIMEOUT_CHECK = 10;
	private static final int GET_WIFI_LIST_PT180 = 11;
	private static final Log LOG = Log.getLog();
	private MainApplication mApp;
	private ListView listView;
	private RelativeLayout listView_other;
	private ProgressBar pbar;
	private String ssid;
	/**
	 * Reads wifiBeanList directly, so notifyDataSetChanged must follow any change to that list.
	 */
	private mAdapter adapte;
	protected PT180Socket mSocket;
	private TextView buildCenter;
	private Button buildButton;
	/**
	 * Starts true. The first LAN reply sets it false and each MediaMsgEvent sets it back to true.
	 * It chooses how credentials are sent and which device type string addDevice receives.
	 */
	private boolean is_PT180H = true;
	/**
	 * Rows of the network list. After a list is parsed, an "Others..." entry with signal -1 is
	 * appended last; tapping it opens the manual‑entry dialog.
	 */
	private List<wifiBean> wifiBeanList = new ArrayList<wifiBean>();
	/**
	 * The one dialog reference, reused for the password, manual‑entry and connecting dialogs; each
	 * new dialog overwrites it.
	 */
	private Dialog build;
	/**
	 * Eye toggle state: true means the password is masked and the next tap reveals it.
	 */
	private boolean isChecked;
	/**
	 * Set to "gw00000000" in onCreateView, then replaced by the device_id found in a list reply.
	 */
	protected String mGid;
	private String pwd;
	/**
	 * 100-second countdown ticking once per second; created when the first WIFI_SUCCESS is
	 * handled, or in onResume.
	 */
	private MyCountDownTimer mc;

	private int isShowBuild = 0; //该界面是否显示了Build
	private boolean isAdd = false;
	/**
	 * Auth mode chosen in the manual dialog: "OPEN", "WEP", "WPA" or "WPA2". It is reset to "WEP"
	 * each time the dialog opens.
	 */
	private String index="WEP";  //用户切换wifi加密方式
	private PopupWindow popupWindow;
	/**
	 * True between onStop and onResume; the handler drops every message while it is set.
	 */
	private boolean isStop = false;
	private ProgressBar buildProgessBer;
	private ProgressBar buildProgessBer_conn;
	/**
	 * Set true by onCreate, onResume and both confirm buttons, and false by onStop. Event
	 * callbacks and most handler cases return early when it is false.
	 */
	private boolean Countdown;
	private PT180APWifiActivity apActivity;
	private String email;
	/**
	 * Key fetched once the first list is shown. Slashes are turned into underscores, and addDevice
	 * appends it to the auth code.
	 */
	private String passwd_key;
	/**
	 * Progress counter shared by the SPEED loop and MyCountDownTimer ticks; the progress bar max
	 * is 100.
	 */
	private int num ;
	private String mWifiName;
	private String mWifiPassword;
	private String mip;
	/**
	 * Handed to WifiConnectionFailedFragment. Set true when the phone has left the device hotspot
	 * or the network reconnects.
	 */
	private boolean isstatus = false;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops messages that arrive after onStop, for example TIMEOUT posted by a countdown
			// timer that is still running.
			if(isStop) return;
			switch (msg.what) {
			case SET_WIFI:
				// Reached once the device account reports online. Starts the 100 ms SPEED loop;
				// from num 80 it takes 20 steps, about 2 s, to reach 100.
				if(!Countdown){
					return;
				}
				handler.sendEmptyMessageDelayed(SPEED, 100);
				break;
			case WIFI_SUCCESS:
				// Means the phone is back on a normal network after credentials were sent. A null
				// buildProgessBer means the connecting dialog was never built.
				if(!Countdown || buildProgessBer == null){
					return;
				}
				// Phase two, so onResume reopens the dialog with the determinate bar instead of
				// resending anything.
				isShowBuild = 2;
				// Cancels the 60 s timeout and the pending checks, so a second trigger (network
				// event plus SSID check) does not repeat this work. From here the countdown timer
				// owns the timeout.
				handler.removeMessages(TIMEOUT_CHECK);
				handler.removeMessages(TIMEOUT);
				handler.removeMessages(WIFI_SUCCESS);
				
				buildProgessBer.setVisibility(View.GONE);
				buildCenter.setText(getString(com.module.base.R.string.pt180_process_connecting));
				buildProgessBer_conn.setVisibility(View.VISIBLE);
				// Known account with nonzero auth, or an unknown account: register the device.
				// Known account with auth 0: only refresh the device list.
				if(MainApplication.AccountManager.getAccount(mGid) != null){
					if(MainApplication.AccountManager.getAccount(mGid).getAuth() != 0){
						if(is_PT180H){
							addDevice(mGid, "180");
						}else{
							addDevice(mGid, "PT180H");
						}
						
					}else{
						EventBusFactory.postEvent(new GetDeviceList(getActivity(),email, mApp.getCache().getPassword()));
					}
				}else{
					if(is_PT180H){
						addDevice(mGid, "180");
					}else{
						addDevice(mGid, "PT180H");
					}
				}
				
				// Created only once, so a repeated WIFI_SUCCESS does not restart it. num goes back
				// to 0 so the bar starts empty; after 100 ticks onFinish posts TIMEOUT.
				if (mc == null) {
					if(is_PT180H){
						mc = new MyCountDownTimer(100*1000, 1 * 1000);
					}else {
						mc = new MyCountDownTimer(100*1000, 1 * 1000);
					}
					num = 0;
					mc.start();
				}
				
				break;
			case GET_WIFI_LIST:
				// Socket path: opens the LAN socket to the device lazily and sends
				// request_ap_list.
				if(mSocket == null){
					mSocket = new PT180Socket("192.168.1.1", mGid, mApp);
				}
				mSocket.sendLANMsg(sendGetApList());
				break;
			case TIMEOUT:
				// Posted 60 s after confirm unless WIFI_SUCCESS removed it, or by the countdown's
				// onFinish.
				if(!Countdown){
					return;
				}
				
				if(mc != null){
					mc.cancel();
				}
				if (build != null) {
					build.dismiss();
					build = null;
				}
				
				handler.removeMessages(TIMEOUT_CHECK);
				handler.removeMessages(TIMEOUT);
				handler.removeMessages(WIFI_SUCCESS);
				handler.removeMessages(SET_WIFI);
				// Added to the back stack, so Back returns here and onResume resumes according to
				// isShowBuild.
				WifiConnectionFailedFragment mWifiConnectionFailedFragment = new WifiConnectionFailedFragment(isstatus);
				FragmentTransaction transaction1 = ftm.beginTransaction();
				transaction1.replace(R.id.ip116s_ap_wifi_content,mWifiConnectionFailedFragment);
				transaction1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction1.addToBackStack(null);
				transaction1.commit();
				break;
			case SUCCESS:
				// Posted after a native scan list is parsed; appends the manual-entry row and
				// reveals the list.
				if(!Countdown){
					return;
				}
				wifiBeanList.add(new wifiBean(
						"Others...", -1));
				pbar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapte.notifyDataSetChanged();
				// passwd_key is cleared only in onCreate, so once a reply has stored it, later
				// lists skip this fetch. The timestamp is in seconds.
				if(passwd_key == null){
					
					NativeAgent.getInstance().onGetPasswdFetch(email,System.currentTimeMillis() / 1000);
				}
				
				break;
			case TIMEOUT_CHECK:
				// CheckCurrentSSID is true while the phone is still on the device hotspot.
				// Anything else, including no network, counts as success. Otherwise it re-checks
				// every 10 s: first at 30 s (list) or 20 s (manual), then 40 s and 50 s, until the
				// 60 s TIMEOUT removes it.
				boolean ischeckddid =  CheckCurrentSSID();
				if(!ischeckddid){
					isstatus = true;
					handler.sendEmptyMessage(WIFI_SUCCESS);
				}else{
					isstatus = false;
					handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 10*1000);
				}
				
				break;
			case SPEED:
				// Adds one every 100 ms. At 100 it closes the dialog and shows the success
				// fragment.
				num++;
				if (num >= 100) {
					if (build != null) {
						build.dismiss();
						build = null;
					}
					// Clears pending TIMEOUT, TIMEOUT_CHECK and SPEED so none can open the failure
					// screen after success.
					handler.removeCallbacksAndMessages(null);
					SetWifiSuccessfullyFragment mWifiSuccessfullyFragment = new SetWifiSuccessfullyFragment();
					FragmentTransaction transaction = ftm.beginTransaction();
					transaction.replace(R.id.ip116s_ap_wifi_content,
							mWifiSuccessfullyFragment);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					transaction.addToBackStack(null);
					transaction.commit();
				} else {
					buildProgessBer_conn.setProgress(num);
					handler.sendEmptyMessageDelayed(SPEED, 100);
				}
				break;
			case GET_WIFI_LIST_PT180:
				// First posted 6 s after the view is created. While no list has arrived, it asks
				// the native agent for the device AP list with the phone's time zone ID and
				// reschedules itself 5 s later; a non-empty list ends the polling.
				if(wifiBeanList.size() == 0){
					handler.sendEmptyMessageDelayed(GET_WIFI_LIST_PT180, 5000);
					//设置时区
					TimeZone tz = TimeZone.getDefault(); 
					String timezone = tz.getID(); 
					NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all",timezone);
				}
				
				
				break;

			default:
				break;
			}
		};

	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, to match the fragment lifetime.
		EventBusFactory.getInstance().register(this);
		Countdown = true;
		// Forces a fresh key fetch for each new instance of this step.
		passwd_key = null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pt180_process_5, null);
		if(mApp == null){
			mApp = (MainApplication) getActivity().getApplication();
		}
		apActivity = (PT180APWifiActivity) getActivity();
		// Device id used until a list reply supplies the real one.
		mGid = "gw00000000";
		ftm = getActivity().getSupportFragmentManager();
		email = mApp.getCache().getUsername();
		pwd = mApp.getCache().getPassword();
		num = 0;
	
		((ImageView) view.findViewById(R.id.process_back_5))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						// Back arrow pops this step off the back stack.
						ftm.popBackStack();
					}
				});

		listView = (ListView) view.findViewById(R.id.step5_listView);
		listView_other = (RelativeLayout) view.findViewById(R.id.step5_others);
		pbar = (ProgressBar) view.findViewById(R.id.pt180_ap_pbar);
		
	
		// Spinner shown until the first list arrives.
		listView_other.setVisibility(View.GONE);
		pbar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

		adapte = new mAdapter();
		listView.setAdapter(adapte);
		listView_other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Rows come straight from wifiBeanList; the "Others..." row opens the manual
				// dialog instead.
				final String name = wifiBeanList.get(position).getWifiSsid();
				
				if (name != null && !name.equals("Others...")) {
					// 点击切换wifi
					build = new Dialog(getActivity(), R.style.dialog);
					build.show();
					Window dialogWindow = build.getWindow();
					dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					dialogWindow.setContentView(R.layout.pt180_wifi_dialog_login);
					final ImageView eyeBtn = (ImageView)build.findViewById(R.id.btn_eye);
					eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
					TextView nameTv = (TextView) build.findViewById(R.id.login_wifi_name);
					final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_pass);
					Button cancel = (Button) build.findViewById(R.id.wifi_login_dialog_cancel_1);
					Button confrim = (Button) build.findViewById(R.id.wifi_login_dialog_ok_1);
					nameTv.setText(name);
					confrim.setText(R.string.selnevik_ok);
					
                    isChecked=true;
                    // Kept in a field for later use; the credentials are sent from the confirm
                    // handler below.
                    mWifiName = name;
					eyeBtn.setOnClickListener(new OnClickListener() {		
						@Override
						public void onClick(View v) {
							// An empty field is ignored. Otherwise it swaps between visible and
							// masked input and puts the caret back after the last character.
							String infookey = mWifiPwd.getText().toString();
	                         if(infookey ==null || infookey.length()==0){
	                        	 return;
	                         }else if(isChecked){
	                        	mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			                    eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_show);	
			                    if(infookey.length() != 0 ){
									Editable etable = mWifiPwd.getText();
									Selection.setSelection(etable, etable.length());
								}
	                         }else{
			                    mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			                    eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_hide);
			                    if(infookey.length() != 0 ){
									Editable etable = mWifiPwd.getText();
									Selection.setSelection(etable, etable.length());
								} 
							}

	                        isChecked = !isChecked;
						}
	                 });
					nameTv.setTextColor(Color.BLACK);
					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							build.dismiss();
						}
					});
					confrim.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Countdown = true;
							mWifiPassword = mWifiPwd.getText().toString();
							if(is_PT180H){
								// Native path: uses the scanned row's auth mode, but sends "OPEN"
								// when the password is empty.
								String mode = wifiBeanList.get(position).getWifiAuthMode();
								if(mWifiPassword == null||mWifiPassword.equals("")){
									mWifiPassword = "";
									mode = "OPEN";
								}
								String email = mApp.getCache().getUsername();
								NativeAgent.getInstance().sendWiFiSet(SET_WIFI,name,mWifiPassword,mode,email);
							}else{
								// Socket path: sends only SSID and password over the socket opened
								// in onResume.
								mSocket.sendLANMsg(sendSetAP(name,mWifiPassword));
							}
							
							build.dismiss();
							// Phase one: credentials sent, waiting for the phone to leave the
							// hotspot.
							isShowBuild  = 1;
							showBuild();
							// 60 s failure timeout and first SSID check after 30 s; WIFI_SUCCESS
							// cancels both.
							handler.sendEmptyMessageDelayed(TIMEOUT, 60*1000);
							handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 30*1000);
						}
					});
					final EditText editText = mWifiPwd;
					/**调出键盘**/
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							InputMethodManager inputManager =
									(InputMethodManager) editText.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							timer.cancel();
						}

					}, 300);
				} else {
					showBuildOthers();
				}

			}
		});
		// Native list polling starts 6 s from now; onResume also asks over the socket after 2 s. A
		// MediaMsgEvent reply cancels both pending requests, and an OnLANMsg reply cancels the
		// native poll.
		handler.sendEmptyMessageDelayed(GET_WIFI_LIST_PT180, 6000);
		return view;
	}

	/**
	 * Builds the manual-entry dialog: SSID, auth-type dropdown and password. Confirm sends the
	 * chosen index as the auth mode.
	 */
	private void showBuildOthers() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window dialogWindow = build.getWindow();
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialogWindow.setContentView(R.layout.pt180_wifi_dialog_others);
		
		final EditText mWifiNameedt = (EditText) build
				.findViewById(R.id.login_wifi_other_name);
		final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_other_pass);
		final TextView type_tv = (TextView) build.findViewById(R.id.type_tv);
		final Button cancel = (Button) build
				.findViewById(R.id.wifi_other_dialog_cancel_1);
		final Button confrim = (Button) build
				.findViewById(R.id.wifi_other_dialog_ok_1);
		// Dropdown content, inflated once per dialog and reused by each PopupWindow the type row
		// opens.
		final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);
		/**显示或者隐藏密码**/
		final ImageView eyeBtn = (ImageView)build.findViewById(R.id.btn_eye);
		final RelativeLayout pass_rlt = (RelativeLayout) build.findViewById(R.id.wifi_other_pass_rlt);
		final RelativeLayout type_rlt = (RelativeLayout) build.findViewById(R.id.type_rlt);
		// Each opening starts masked, with WEP selected.
		isChecked = true;
		index = "WEP";
		eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
		confrim.setText(R.string.selnevik_ok);

		eyeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 String infookey = mWifiPwd.getText().toString();
                  if(infookey ==null || infookey.length()==0){
                 	 return;
                  }else if(isChecked){
                 	mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
         eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_show);	
                     if(infookey.length() != 0 ){
 						Editable etable = mWifiPwd.getText();
 						Selection.setSelection(etable, etable.length());
 					}
                  }else{
         mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
         eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_hide);
         if(infookey.length() != 0 ){
 						Editable etable = mWifiPwd.getText();
 						Selection.setSelection(etable, etable.length());
 					} 
				}

                 isChecked = !isChecked;
				
			}
		});
		type_rlt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The type row toggles the dropdown, sized to the password row's width and
				// focusable so it takes touches.
				if(popupWindow!=null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					popupWindow = new PopupWindow(contxtView,pass_rlt.getWidth(), LayoutParams.WRAP_CONTENT, true);
					popupWindow.setTouchable(true);
					popupWindow.showAsDropDown(type_rlt, 0, 0);
					pass_rlt.setVisibility(View.VISIBLE);
			 }
				
			}
		});
		/**选择加密方式**/
		TextView opne_tv = (TextView) contxtView .findViewById(R.id.opne_tv);
		TextView wep_tv = (TextView) contxtView .findViewById(R.id.wep_tv);
		TextView wpa2_tv = (TextView) contxtView .findViewById(R.id.wpa2_tv);
		TextView wpa_tv = (TextView) contxtView .findViewById(R.id.wpa_tv);
		
		opne_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OPEN hides the password row; the other three types show it.
				index = "OPEN";
				type_tv.setText(getString(com.module.base.R.string.selnevik_nothing));
				mWifiPwd.setVisibility(View.GONE);
				pass_rlt.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		wep_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				index = "WEP";
				type_tv.setText(getString(com.module.base.R.string.selnevik_wep));
				mWifiPwd.setVisibility(View.VISIBLE);
				pass_rlt.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				index = "WPA";
				type_tv.setText(getString(com.module.base.R.string.selnevik_wpa));
				mWifiPwd.setVisibility(View.VISIBLE);
				pass_rlt.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa2_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				index = "WPA2";
				type_tv.setText(getString(com.module.base.R.string.selnevik_wpa2));
				mWifiPwd.setVisibility(View.VISIBLE);
				pass_rlt.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		
		confrim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mWifiName = mWifiNameedt.getText().toString();
				mWifiPassword = mWifiPwd.getText().toString();
				Countdown = true;

				if (is_PT180H) {
					if (mWifiPassword == null || mWifiPassword.equals("")) {
						mWifiPassword = "";
					}
					if (mWifiName == null) {
						mWifiName = "";
					}
					String email = mApp.getCache().getUsername();
					// Native path with the dropdown's mode. The first SSID check comes after 20 s
					// here, not 30 s as in the list path.
					NativeAgent.getInstance().sendWiFiSet(SET_WIFI, mWifiName,mWifiPassword, index, email);
				} else {
					// Socket path ignores the chosen auth type.
					mSocket.sendLANMsg(sendSetAP(mWifiName, mWifiPassword));
				}
				build.dismiss();
				isShowBuild = 1;
				showBuild();
				handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
				handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 20 * 1000);
			}

		});
		final EditText editText = mWifiPwd;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}

		}, 300);
	}

	/**
	 * Replaces any open dialog with the connecting dialog and rebinds buildCenter and both
	 * progress bars. The handler and timer write to those fields, so this must run before
	 * WIFI_SUCCESS or SPEED use them.
	 */
	private void showBuild() {
		if(build !=null){
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window dialogWindow = build.getWindow();
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialogWindow.setContentView(R.layout.pt180_wifi_dialog_connecting);
		// Touching outside does not close it; the cancel button is also hidden.
		build.setCanceledOnTouchOutside(false);
		// These ids come from other modules' resource classes, matching views inside the
		// connecting layout.
		TextView tishi = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
		tishi.setText(R.string.selnevik_reminder);
		tishi.setVisibility(View.GONE);
		buildCenter = (TextView) build.findViewById(com.module.wdb80.R.id.login_center);
		buildCenter.setVisibility(View.VISIBLE);
		
		buildProgessBer = (ProgressBar) build.findViewById(com.module.base.R.id.step3_progressBar);
		buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		
		// Phase one shows the spinner; phase two swaps to the 0–100 bar that tracks num.
		buildProgessBer.setVisibility(View.VISIBLE);
		buildProgessBer_conn.setVisibility(View.GONE);
		buildProgessBer_conn.setMax(100);
		
		buildButton = (Button) build
				.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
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
		// isShowBuild is kept, so onResume can pick up the same phase.
		isStop  = true;
		if (build != null) {
			build.dismiss();
			build = null;
		}
		handler.removeMessages(TIMEOUT);
        handler.removeMessages(WIFI_SUCCESS);
        handler.removeMessages(SET_WIFI);
        Countdown = false;
        // Clears every pending code, including list polling and SPEED.
        handler.removeCallbacksAndMessages(null);
        // The socket is stopped and dropped; onResume opens a new one when it is needed.
        if(mSocket != null ){
        	mSocket.socketStop();
        	mSocket = null;
        }
        
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isStop = false;
		Countdown = true;
		isAdd = false;
		
		// Phase one: re-show the dialog, refresh the device list, assume success 2 s later, and
		// start a fresh 60 s timeout.
		if(isShowBuild == 1){
			showBuild();
			String pwd = mApp.getCache().getPassword();
			EventBusFactory.postEvent(new GetDeviceList(getActivity(),email,pwd));
			showBuild();
			isstatus = true;
			handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 2*1000);
			isstatus = false;
			handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
		}else if(isShowBuild == 2){
			String pwd = mApp.getCache().getPassword();
			EventBusFactory.postEvent(new GetDeviceList(getActivity(),email,pwd));
			
			showBuild();
			buildProgessBer.setVisibility(View.GONE);
			buildProgessBer_conn.setVisibility(View.VISIBLE);
			
			if(MainApplication.AccountManager.getAccount(mGid)!=null){
				if(MainApplication.AccountManager.getAccount(mGid).getAuth() != 0){
					if(MainApplication.AccountManager.getAccount(mGid).getOnline() == 1){
						handler.sendEmptyMessage(SET_WIFI);
					}
				}
			}else{
				if(mc != null){
					mc.cancel();
				}
				if(is_PT180H){
					mc = new MyCountDownTimer(100*1000, 1 * 1000);
				}else {
					mc = new MyCountDownTimer(100*1000, 1 * 1000);
				}
				mc.start();
			}
		}else{
			// Phase zero: no credentials sent yet, so reopen the socket and request the list 2 s
			// later.
			if(mSocket == null){
				mSocket = new PT180Socket("192.168.1.1", mGid,mApp);
			}
			
			handler.sendEmptyMessageDelayed(GET_WIFI_LIST, 2000);
		}
		
	}
	
	/**
	 * Binds wifiBeanList rows, recycling views through ViewHolder tags.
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
						R.layout.pt180_change_wifi_item, null);
				holder = new ViewHolder();

				holder.list_itme_rl = (RelativeLayout) convertView
						.findViewById(R.id.list_itme_rl);
				holder.tv_nick = (TextView) convertView
						.findViewById(R.id.city_tv);
				holder.wifiIv = (ImageView) convertView
						.findViewById(R.id.wifi);
				holder.lock = (ImageView) convertView.findViewById(R.id.wifi_lock_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			wifiBean nei = wifiBeanList.get(position);
			String wifiAuthMode = nei.getWifiAuthMode();
			holder.wifiIv.setVisibility(View.VISIBLE);
			holder.tv_nick.setText(nei.getWifiSsid());
			// Reset on each bind because a recycled view may still carry the green highlight.
			holder.list_itme_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt180_settingbutton_selector));
			if (nei.getWifiSsid().equals(ssid)) {
				holder.list_itme_rl.setBackgroundColor(getResources().getColor(R.color.pt180_green1));
			}
			// Signal buckets: 0–33 one bar, 34–66 two, above 66 three. Negative values, such as
			// the -1 of the Others row, match no branch.
			int singnal = nei.getWifiSingnal();
			if(singnal >= 0 && singnal <=33){
				holder.wifiIv.setImageResource(R.drawable.selnevik_icon_wifi_1);
			}else if(singnal > 33 && singnal <=66){
				holder.wifiIv.setImageResource(R.drawable.selnevik_icon_wifi_2);
			}else if(singnal > 66){
				holder.wifiIv.setImageResource(R.drawable.selnevik_icon_wifi_3);
			}
			// The Others row gets a localized label and no icons. An "OPEN" auth mode hides the
			// lock; a null auth mode, as on the socket path, shows it.
			if (nei.getWifiSsid().equals("Others...")) {
				holder.tv_nick.setText(getResources().getString(com.module.base.R.string.pt180_process_step_5_others));
				holder.lock.setVisibility(View.GONE);
				holder.wifiIv.setVisibility(View.GONE);
				
			} else if(wifiAuthMode != null && wifiAuthMode.equals("OPEN")){
				holder.lock.setVisibility(View.GONE);
			} else{
				holder.lock.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		class ViewHolder {

			RelativeLayout list_itme_rl;
			TextView tv_nick;
			ImageView wifiIv;
			ImageView lock;
		}
	}
	
	/**
	 * True only when a network is connected, Wi‑Fi is on, and the SSID, with quotes turned to
	 * spaces and trimmed, starts with "selnevik UFO". For example, "\"selnevik UFO 12\"" becomes
	 * "selnevik UFO 12", which gives true. Any exception gives false.
	 */
	private boolean CheckCurrentSSID() {
		try {
			WifiManager mWifiMgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			if (isNetworkAvailable() && mWifiMgr.isWifiEnabled()) {// 如果连接上啦开始读取网络
				String curSSID = mWifiMgr.getConnectionInfo().getSSID() ;
				if(curSSID != null){
					curSSID = curSSID.replace('"', ' ').trim();
				}
				if (curSSID != null && curSSID.indexOf("selnevik UFO") == 0){
					return (true);
				}
				else{
					return (false);
				}
			}
		} catch (Exception e) { 
		}
		return false;
	}
	
	/**
	 * Phase-two clock. Each tick adds one to num and the bar. At tick 70 it refreshes the device
	 * list; at tick 80 it jumps to SET_WIFI if the account is online.
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The 100 s ran out without SPEED finishing.
			handler.sendEmptyMessage(TIMEOUT);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			num = num+1;
			buildProgessBer_conn.setProgress(num);
			if(num == 70){
				EventBusFactory.postEvent(new GetDeviceList(getActivity(),email,mApp.getCache().getPassword()));
			}else if(num == 80){
				Account account = MainApplication.AccountManager.getAccount(mGid);
				if (account != null ) {
					if(account.getOnline() == 1){
						handler.sendEmptyMessage(SET_WIFI);
					}
				}
			}
			
		}
		
	}

	public void onEvent(NetworkChangeEvent event) {
		if(!Countdown) return;
		// Reconnection counts as success 2 s later, the same path as a failed SSID check.
		if (event.isConnected()) {
			isstatus =true;
			handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 2*1000);
		} else {
			isstatus = false;
		}
	}
	
	/**
	 * The lookup inside parseResponseMsg uses mGid, not the id carried by the event.
	 */
	public void onEvent(final ResponseMessageEvent event) {
		if(!Countdown) return;
		if(mGid ==null || mGid.length() == 0) return;
		parseResponseMsg(event.getDeviceId());
	}
	public void onEventMainThread(OnLANMsg msg){
		if(!Countdown) return;
		if(mGid ==null || mGid.length() == 0) return;
		// A LAN reply means the socket transport is in use, so native list polling stops.
		is_PT180H = false;
		updateViewDevice(msg.getMsg());
		handler.removeMessages(GET_WIFI_LIST_PT180);
	}
	
	public void onEvent(MediaMsgEvent event){
		if(!Countdown) return;
		String msg = event.getMsg();
		is_PT180H = true;
		handler.removeMessages(GET_WIFI_LIST);
		handler.removeMessages(GET_WIFI_LIST_PT180);
		// A native scan list arrived, so the LAN socket is no longer needed.
		if(msg.contains("scan_result_array")){
			//卸载socket
			if(mSocket  !=null){
				mSocket.socketStop();
				mSocket = null;
			}
			parsePt180hAPWiFi(msg);
		}else{
			try {
				JSONObject msg_Obj = new JSONObject(msg);
				// message and response are JSON strings nested inside each other. passwd has
				// slashes changed, so "ab/c" becomes "ab_c".
				String message = msg_Obj.getString("message");
				JSONObject message_Obj = new JSONObject(message);
				String response = message_Obj.getString("response");
				JSONObject response_Obj = new JSONObject(response);
				passwd_key = response_Obj.getString("passwd");
				if(passwd_key != null ){
					passwd_key = passwd_key.replaceAll("/", "_");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Unwraps message, then response, then scan_result_array. It stores device_id in mGid and the
	 * cache, and reads each entry's ssid, rssi and auth_mode, dropping entries without an SSID.
	 */
	public void parsePt180hAPWiFi(String msg){
		// 解析SDK返回的json数据
		try {
			JSONObject msg_Obj = new JSONObject(msg);
			String message = msg_Obj.getString("message");
			//解析message 
			JSONObject message_Obj = new JSONObject(message);
			String response = message_Obj.getString("response");
			//解析response 
			JSONObject jsonObject = new JSONObject(response);
			mGid = jsonObject.getString("device_id");
			mApp.getCache().setGid(mGid);
			//解析Scan list 
			String scan_result_array = new JSONObject(response)
			.getString("scan_result_array");
			JSONArray jarry = new JSONArray(scan_result_array);
			// Cleared first, so each reply replaces the list instead of appending; the SUCCESS
			// case then adds the Others row.
			wifiBeanList.clear();
			int length = jarry.length();
			for (int i = 0; i < length; i++) {
				String jsonS = jarry.getString(i);
				JSONObject jsonObjects = new JSONObject(jsonS);
				Iterator<String> keyIter = jsonObjects.keys();
				String key;
				String value;
				wifiBean wiFiBean = new wifiBean();
				while (keyIter.hasNext()) {
					key = keyIter.next();
					value = jsonObjects.getString(key);
					if (key.equals("ssid")) {
						if(value != null && value.length() !=0){
							wiFiBean.setWifiSsid(value);
						}
					}else if (key.equals("rssi")) {
						if(value != null && value.length() !=0){
							wiFiBean.setWifiSingnal(Integer.valueOf(value));
						}
					}else if (key.equals("auth_mode")) {
						if(value != null && value.length() !=0){
							wiFiBean.setWifiAuthMode(value);
						}
					}
				}
				if(wiFiBean.getWifiSsid() !=null && wiFiBean.wifiSsid.length() !=0){
					wifiBeanList.add(wiFiBean);
				}
			}
			
			if(wifiBeanList != null || wifiBeanList.size() >= 0){
				// Posting to the handler moves the UI update onto the main thread.
				handler.sendEmptyMessage(SUCCESS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}

	
	//android  AP
	public void parseResponseMsg(String deviceId) {
		Account account = MainApplication.AccountManager.getAccount(mGid);
		if (account == null)
			return;
		// Only an online account, once the connecting dialog is up, moves on to SET_WIFI. Offline
		// or unknown leaves it to the timers.
		if (isShowBuild != 0 && account.getOnline() == 1) {
			handler.sendEmptyMessage(SET_WIFI);
		} 
	}
	
	/**
	 * Socket path: same nesting, but with aplist and the keys ssid and signal. No auth mode is
	 * read, so every row shows the lock. The list is cleared before rows are added.
	 */
	@SuppressWarnings("rawtypes")
	private void updateViewDevice(String msg) {
		// 解析SDK返回的json数据
		try {
			JSONObject msg_Obj = new JSONObject(msg);
			String message = msg_Obj.getString("message");
			JSONObject message_Obj = new JSONObject(message);

			String response = message_Obj.getString("response");

			JSONObject jsonObject = new JSONObject(response);
			mGid = jsonObject.getString("device_id");
			mApp.getCache().setGid(mGid);
			// Shares this socket app-wide under the device id.
			MainApplication.mPT180Socket.put(mGid, mSocket);
			
			String aplist = new JSONObject(response).getString("aplist");
			JSONArray jarry = new JSONArray(aplist);
			wifiBeanList.clear();
			int length = jarry.length();
			for (int i = 0; i < length; i++) {
				String jsonS = jarry.getString(i);
				JSONObject jsonObjects = new JSONObject(jsonS);
				Iterator<String> keyIter = jsonObjects.keys();
				String key;
				String value;
				wifiBean wiFiBean = new wifiBean();
				while (keyIter.hasNext()) {
					key = keyIter.next();
					value = jsonObjects.getString(key);
					if (key.equals("ssid")) {
						if(value != null && value.length() !=0){
							wiFiBean.setWifiSsid(value);
						}
					}else if (key.equals("signal")) {
						if(value != null && value.length() !=0){
							wiFiBean.setWifiSingnal(Integer.valueOf(value));
						}
					}
				}
				if(wiFiBean.getWifiSsid() !=null && wiFiBean.wifiSsid.length() !=0){
					wifiBeanList.add(wiFiBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Appends the Others row only when it is not already last, for example when parsing threw
		// before the clear and left the old list. The UI update is posted to the main thread.
		if (wifiBeanList.isEmpty() || !"Others...".equals(wifiBeanList.get(wifiBeanList.size() - 1).getWifiSsid())) {
			wifiBeanList.add(new wifiBean(
					"Others...", -1));
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pbar.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapte.notifyDataSetChanged();
				}
			});

		}
	}

	// 发送get_ap_list
	private String sendGetApList() {
		// Builds a request_ap_list action for the current device; returns null without a device
		// id.
		String device_id = mGid;
		if (device_id == null) {
			return null;
		}
		Bundle extra = new Bundle();
		extra.putString("action", "request_ap_list");
		return BcpMessage.buildActionMessage("android", device_id, extra);
	}

	/**
	 * Builds a set_connect_ap action carrying the SSID and password for the current device.
	 */
	public String sendSetAP(String ssid, String password) {
		String device_id = mGid;
		Bundle extra = new Bundle();
		extra.putString("action", "set_connect_ap");
		extra.putString("ssid", ssid);
		extra.putString("passwd", password);
		return BcpMessage.buildActionMessage("android", device_id, extra);
	}

	//判断网络可用
	private boolean isNetworkAvailable() {
		// True only when an active network exists and is connected; any exception yields false.
		boolean result = false;
		try {
			ConnectivityManager mConnectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				result = mNetworkInfo.isConnected();
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	
	/**
	 * One list row. AuthMode stays null for socket rows and the Others row; toString leaves it
	 * out.
	 */
	public class wifiBean {
		private String wifiSsid;
		private int wifiSingnal;
		private String AuthMode;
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
		public void setWifiAuthMode(String AuthMode) {
			this.AuthMode = AuthMode;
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
	

	private void addDevice(String mGid,String device_type){
		// Skipped after a successful registration; onResume and a failed request allow another
		// try.
		if(isAdd) return;
		// Drops any MQTT session for this device id before registering it.
		NativeAgent.destroyMqtt(mGid);

		String timezone = TimeZone.getDefault().getID();
		// Time zone slashes become dashes, so "Europe/Oslo" becomes "Europe-Oslo".
		timezone = timezone.replace("/", "-");
		
        String authCode = SystemUtility.AM_AUTH_ADMIN;
        // The auth code is the admin code, plus ":" and the fetched key when one is present.
        if(passwd_key != null && !passwd_key.isEmpty()){
        	authCode = authCode+":"+passwd_key;
        }
        String url = SystemUtility.addDevice2(email, mGid, timezone, authCode,"","","");
        
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Marks the device added and refreshes the device list so the account check can
				// see it online.
				isAdd = true;
				String pwd = mApp.getCache().getPassword();
				EventBusFactory.postEvent(new GetDeviceList(getActivity(),email,pwd));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				isAdd = false;
			}
		});
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

}
