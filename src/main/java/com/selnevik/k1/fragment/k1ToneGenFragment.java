/*
 * Walks the user through putting a device onto a home Wi-Fi network over the LAN, then waits until
 * the cloud reports it online. With no stage set, onResume opens a PT180Socket to the device host
 * and asks for the site list. The first OnLANMsg holding "aplist" fills wifiBeanList, and SUCCESS
 * shows that list and fetches a password key. Picking a network sends the profile and time zone,
 * then polls the phone's SSID until it leaves the device AP. WIFI_SUCCESS then registers the
 * device over HTTPS and runs a countdown that polls account status, ending in the success or
 * failure fragment. Countdown gates the events, and isShowBuild records the stage so onResume can
 * re-enter it.
 */
package com.selnevik.k1.fragment;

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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.GetDeviceList;
import com.base.event.NetworkChangeEvent;
import com.base.event.OnLANMsg;
import com.base.event.ResponseMessageEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.SelnevikBaseFragment;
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
 * Handler callbacks, dialog listeners, event-bus callbacks and MyCountDownTimer all read and write
 * the same instance fields, and they all run on the main thread except the keyboard TimerTasks.
 */
public class k1ToneGenFragment extends SelnevikBaseFragment {
	private View view;
	private static final Log LOG = Log.getLog();
	private ListView listView;
	/**
	 * Filled only by updateViewDevice, and only while empty, so the first site list received is
	 * kept. It ends with a "-111" row that the adapter shows as "Others..." and the click listener
	 * sends to the manual-entry dialog.
	 */
	private List<wifiBean> wifiBeanList = new ArrayList<wifiBean>();
	private PopupWindow popupWindow;
	/**
	 * Nothing in this class assigns it, so it stays null; getView compares each row's SSID against
	 * it to pick the done icon.
	 */
	private String ssid = null;
	
	/**
	 * These are the what codes read by handler. TIMEOUT_WIFI polls the phone's SSID, TIMEOUT
	 * routes to the failure screen, SPEED steps the progress bar, SUCCESS shows the list, and
	 * SET_WIFI hands off from the countdown to SPEED.
	 */
	private static final int SET_WIFI = 0;
	private static final int WIFI_SUCCESS = 1;
	private static final int GET_WIFI_LIST = 3;
	private static final int TIMEOUT = 4;
	private static final int SPEED = 5;
	private static final int TIMEOUT_WIFI = 6;
	private static final int SUCCESS = 8;
	
	private ProgressBar k1ApPbar;
	private TextView progress_tv;
	/**
	 * Created by the first WIFI_SUCCESS, or by onResume in stage 2 when no account exists yet, and
	 * cancelled by SET_WIFI, TIMEOUT and onStop. WIFI_SUCCESS creates it only while the field is
	 * null, so a cancelled timer is not restarted there.
	 */
	private MyCountDownTimer mc;
	private ProgressBar buildProgessBer_conn;
	private  ProgressBar buildProgessBer;
	private  Dialog build;
	/**
	 * Percent shared by MyCountDownTimer.onTick and the SPEED loop; SPEED continues from whatever
	 * value the countdown reached.
	 */
	private int num;
	private FragmentManager ftm;
	private String email;
	private String pwd;//登录密码
	private TextView buildCenter;
	private Button buildButton;
	protected PT180Socket mSocket;
	/**
	 * Goes to the failure fragment constructor. It is true once the phone has been seen off the
	 * device AP, and false after a NetworkChangeEvent that did not show that.
	 */
	private boolean isstatus = false;// 用来判断收到网络状态的改变后,进入下一步还是通知用户
	private String mWifiName;
	private String mWifiPassword;
	private boolean isChecked;
	/**
	 * WIFI_SUCCESS, SET_WIFI, NetworkChangeEvent and ResponseMessageEvent do nothing while this is
	 * false. Submitting credentials and onResume stages 1 and 2 set it true, and onStop clears it.
	 */
	private boolean Countdown = false;
	private Context mContext;
	/**
	 * Starts as "device" and is replaced by the device_id in the aplist response. It is the
	 * device_id of every outgoing message, the filter for ResponseMessageEvent and the key for
	 * AccountManager lookups.
	 */
	protected String mGid;
	private MainApplication mApp;
	private boolean isSendTime;
	private String mDeviceMode;
	private int isShowBuild = 0;//0：不用进度条提示，1：设置wifi后的提示进度条 2.Wifi名字和密码设置成功后的进度条
	/**
	 * Stops addDevice from registering again once a request has succeeded; a failure, TIMEOUT,
	 * onStop or onResume stages 1 and 2 clear it so a later WIFI_SUCCESS retries.
	 */
	private boolean isAdd = false;
	/**
	 * Encryption type chosen in the manual dialog, one of "NONE", "WEP", "WPA" or "WPA2";
	 * showBuildOthers resets it to "WEP" on each opening.
	 */
	private String index = "WEP";
	/**
	 * Taken from a passwd_resp reply, with every "/" replaced by "_"; addDevice appends it to the
	 * auth string when it is not empty.
	 */
	private String passwd_key;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so events still arrive while the fragment is
		// stopped; the Countdown checks drop most of them then.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.k1_fragemt_togen, null);
		if (null == mApp) {
			mApp = (MainApplication) getActivity().getApplication();
		}
		isSendTime = false;
		// The arguments must carry deviceMode. The value "k1" selects K1 texts and the K1 SSID
		// prefix, and any other value takes the K2 branch.
		mDeviceMode = getArguments().getString("deviceMode");
		mGid = "device";
		ftm = getActivity().getSupportFragmentManager();
		// Read once per view creation; email goes into the addDevice URL and into each
		// GetDeviceList event.
		email = mApp.getCache().getUsername();
		pwd = mApp.getCache().getPassword();
		mContext = getActivity();
        num = 0;
		initView();
		return view;
	}

	private void initView() {
		ImageView process_back_5 = (ImageView) view.findViewById(R.id.process_back_5);
		process_back_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ftm.popBackStack();
			}
		});

		listView = (ListView) view.findViewById(R.id.step5_listView);
		k1ApPbar = (ProgressBar) view.findViewById(R.id.k1_ap_pbar);
		// The spinner stays up and the list stays hidden until SUCCESS swaps them.
		k1ApPbar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Looked up by position in wifiBeanList. The "-111" row opens showBuildOthers
				// instead of the password dialog, because its SSID is not a real network.
				final String name = wifiBeanList.get(position).getWifiSsid();
				if (name != null && !name.equals("-111")){
					// Any earlier dialog is dismissed before build is reassigned, so the field
					// never loses track of a dialog that is still showing.
					if(null != build){
						build.dismiss();
						build=null;
					}
					build = new Dialog(mContext, R.style.dialog);
					build.show();
					Window window = build.getWindow();
					window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					window.setContentView(R.layout.pt180_wifi_dialog_login);
					final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
					eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
					TextView wifiNameView = (TextView) build.findViewById(R.id.login_wifi_name);
					final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_pass);
					Button button = (Button) build.findViewById(R.id.wifi_login_dialog_cancel_1);
					Button login = (Button) build.findViewById(R.id.wifi_login_dialog_ok_1);
					wifiNameView.setText(name);
					// True means the password is currently masked; each eye tap flips the input
					// type and then this flag.
					isChecked = true;
					mWifiName = name;
					wifiNameView.setTextColor(Color.BLACK);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							build.dismiss();
						}
					});
					// 点击登录
					login.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Set before anything is sent, so WIFI_SUCCESS, SET_WIFI and the
							// events triggered by this attempt are processed.
							Countdown = true;
							mWifiPassword = mWifiPwd.getText().toString();
							if (mSocket == null) {
								mSocket = new PT180Socket("192.168.5.1", mGid, mApp);
							}
							// The Wi-Fi profile goes out first, then the time zone; both travel
							// over the same lazily created socket.
							mSocket.sendLANMsg(sendSetWifi(name,mWifiPassword));
							build.dismiss();
							
							// Stage 1 lets onResume re-show the connecting dialog and re-arm both
							// timeouts if the fragment is stopped while the phone changes network.
							isShowBuild = 1;
							
							showBuild();
							// Sent with the current Unix time in whole seconds; for example
							// 1700000000123 ms divided by 1000 gives "1700000000".
							String timezone = TimeZone.getDefault().getID();
							// 设置时区
							if (null == mSocket) {
								mSocket = new PT180Socket("192.168.5.1",mGid, mApp);
							}

							mSocket.sendLANMsg(sendSetTimezone(
									timezone,
									(System.currentTimeMillis() / 1000) + ""));
							
							// TIMEOUT_WIFI makes its first SSID check at 20 s and then re-checks
							// every 5 s. TIMEOUT fails the attempt at 60 s unless WIFI_SUCCESS
							// removes it first.
							handler.sendEmptyMessageDelayed(TIMEOUT_WIFI, 20*1000);
							handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
						}
					});
					
					eyeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String pswString = mWifiPwd.getText().toString();
							if(isChecked){
							    // Changing the input type is followed by setSelection, which puts
							    // the cursor back at the end of the typed text.
							    mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							    eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_show);
							    if (pswString.length() != 0) {
							    	 mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
								}
							}else{
							    mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
							    eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_hide);
							    if (pswString.length() != 0) {
							    	 mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
								}
							}
							isChecked = !isChecked;
						}
					});
					// Runs once, 300 ms later on a Timer thread, and toggles the soft keyboard so
					// it is up for the password field once the dialog has appeared.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							InputMethodManager inputManager = (InputMethodManager) mWifiPwd.getContext().
							getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}, 300);
				}else{
				    showBuildOthers();
				}
			}
		});
	}
    /**
     * Dialog for typing an SSID by hand and choosing its encryption from a popup list; its login
     * button follows the same send-and-wait steps as the list dialog, with Encrypt added.
     */
    private void showBuildOthers() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show(); 
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_others);
		final EditText mWifiNameedt = (EditText) build.findViewById(R.id.login_wifi_other_name);
		final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_other_pass);
		final TextView type_tv = (TextView) build.findViewById(R.id.type_tv);
		final RelativeLayout type_rlt = (RelativeLayout) build.findViewById(R.id.type_rlt);
		final RelativeLayout wifi_other_pass_rlt  = (RelativeLayout) build.findViewById(R.id.wifi_other_pass_rlt);
		
		Button button = (Button) build.findViewById(R.id.wifi_other_dialog_cancel_1);
		Button login = (Button) build.findViewById(R.id.wifi_other_dialog_ok_1);
		
		// Inflated once per dialog; every popup opened from type_rlt reuses this same view and its
		// four option listeners.
		final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);
		final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
		isChecked = true;
		index = "WEP";
		eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
		eyeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pswString = mWifiPwd.getText().toString();
				// Unlike the list dialog, an empty password field leaves the eye and masking
				// unchanged.
				if(pswString == null || pswString.length() == 0 ){
					return;
				}
				if(isChecked){
				    mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				    eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
				    if (pswString.length() != 0) {
				    	 mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
					}
				}else{
				    mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				    eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
				    if (pswString.length() != 0) {
				    	 mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
					}
				}
				isChecked = !isChecked;
			}
		});

		type_rlt.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	    // The popup is as wide as the row it drops from, and the last argument makes it
        	    // focusable.
        	    popupWindow=new PopupWindow(contxtView, type_rlt.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        		popupWindow.setTouchable(true);
        		popupWindow.showAsDropDown(type_rlt, 0, 0);
          }
        });
		
		

		TextView opne_tv = (TextView) contxtView.findViewById(R.id.opne_tv);
		TextView wep_tv = (TextView) contxtView.findViewById(R.id.wep_tv);
		TextView wpa2_tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
		TextView wpa_tv = (TextView) contxtView.findViewById(R.id.wpa_tv);
		
		opne_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "NONE" hides the password row, but the login handler still reads whatever text
				// is in the field.
				index = "NONE";
				type_tv.setText(getString(com.module.base.R.string.selnevik_nothing));
				wifi_other_pass_rlt.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		wep_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = "WEP";
				type_tv.setText(getString(com.module.base.R.string.selnevik_wep));
				wifi_other_pass_rlt.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = "WPA";
				type_tv.setText(getString(com.module.base.R.string.selnevik_wpa));
				wifi_other_pass_rlt.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa2_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = "WPA2";
				type_tv.setText(getString(com.module.base.R.string.selnevik_wpa2));
				wifi_other_pass_rlt.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		//点击取消按钮
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		//点击登录
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Countdown = true;
				mWifiName = mWifiNameedt.getText().toString();
				mWifiPassword = mWifiPwd.getText().toString();
				if(mSocket == null){
					mSocket = new PT180Socket("192.168.5.1",mGid, mApp);
				}
				// The three-argument overload adds the chosen Encrypt value to the profile
				// message.
				mSocket.sendLANMsg(sendSetWifi(mWifiName, mWifiPassword,index));
				build.dismiss();
				isShowBuild = 1;
				showBuild();
				
				String timezone = TimeZone.getDefault().getID();
				//设置时区
				if(null == mSocket){
					mSocket = new PT180Socket("192.168.5.1", mGid, mApp);
				}

				
					mSocket.sendLANMsg(sendSetTimezone(timezone, (System.currentTimeMillis() / 1000)+""));
				
					
				
				handler.sendEmptyMessageDelayed(TIMEOUT_WIFI, 20 * 1000);
				// Here TIMEOUT fires at 50*1000+20*1000 = 70000 ms, ten seconds later than in the
				// list dialog.
				handler.sendEmptyMessageDelayed(TIMEOUT, 50 * 1000+20 * 1000);
			}
		});
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mWifiPwd.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	
	}

	/**
	 * Replaces any open dialog with the connecting dialog and rebinds buildCenter, both progress
	 * bars, progress_tv and buildButton, which the handler and timer read later. The indeterminate
	 * spinner shows first; the 0–100 bar stays hidden until WIFI_SUCCESS or onResume stage 2
	 * reveals it.
	 */
	private void showBuild() {
		if(build != null ){
			build.dismiss();
			build = null;
		}
		build =  new Dialog(mContext, R.style.dialog);
		 build.show();
		 Window window = build.getWindow();
		 window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		 window.setContentView(R.layout.pt180_wifi_dialog_connecting);
		 // An outside touch cannot dismiss this dialog; only its hidden cancel button closes it.
		 build.setCanceledOnTouchOutside(false);
		 TextView mWifiName = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
		 buildCenter = (TextView) build.findViewById(com.module.wdb80.R.id.login_center);
		 buildCenter.setVisibility(View.VISIBLE);
		 mWifiName.setVisibility(View.GONE);
		 buildCenter.setText(getString(com.module.base.R.string.selnevik_main_device_list_connecting));
		 buildProgessBer = (ProgressBar) build.findViewById(com.module.base.R.id.step3_progressBar);
		 buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		 buildProgessBer.setVisibility(View.VISIBLE);
		 buildProgessBer_conn.setVisibility(View.GONE);
		 buildProgessBer_conn.setMax(100);
		 buildButton = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		 buildButton.setVisibility(View.GONE);
		 progress_tv = (TextView)build.findViewById(R.id.progress_tv);
		 progress_tv.setVisibility(View.GONE);
		 buildButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WIFI_SUCCESS:
				if (!Countdown) {
					// 说明这里的事件没有被接收
					return;
				}
				
				// Stage 2 is recorded, and both pending timeouts are removed because the countdown
				// now owns the deadline.
				isShowBuild = 2;
				handler.removeMessages(TIMEOUT);
				handler.removeMessages(TIMEOUT_WIFI);
				// 已经切换ssid
				if(buildProgessBer != null){
				    buildProgessBer.setVisibility(View.GONE);
				    if(mDeviceMode.equals("k1")){
				    	buildCenter.setText(getString(com.module.base.R.string.k1_process_ap_connting_watiting));
				    }else{
				    	buildCenter.setText(getString(com.module.base.R.string.k2_process_ap_connting_watiting));
				    }
				    buildProgessBer_conn.setVisibility(View.VISIBLE);
				    if(progress_tv != null){
				        progress_tv.setVisibility(View.VISIBLE);
				    }
				}
				// addDevice returns at once if a registration has already succeeded, so repeated
				// WIFI_SUCCESS messages send at most one extra request while one is pending.
				addDevice(mGid); 
				
				// A 61 s timer ticking every 600 ms gives about 100 ticks with num rising by one
				// per tick. num therefore reaches 73, 80 and 99 at roughly 44 s, 48 s and 59 s.
				if (mc == null) {
					mc = new MyCountDownTimer(61 * 1000, 600);
					num = 0;
					mc.start();
				}
				break;
			case GET_WIFI_LIST:
				// Sends one site-list request and schedules no retry; the reply arrives through
				// onEvent(OnLANMsg).
				if(mSocket == null){
					mSocket = new PT180Socket("192.168.5.1",mGid, mApp);
				}
				mSocket.sendLANMsg(GetWirelessList());
				
				break;
			case TIMEOUT:
				// Tears down the timer, dialog, pending messages and socket before replacing this
				// fragment with the failure screen on the back stack.
				isAdd = false;
				if (mc != null) {
					mc.cancel();
				}
				if (build != null) {
					build.dismiss();
					build = null;
				}
				handler.removeMessages(TIMEOUT);
				handler.removeMessages(WIFI_SUCCESS);
				handler.removeMessages(SET_WIFI);
				handler.removeMessages(TIMEOUT_WIFI);
				onStopSocket();
				k1WifiConnectionFailedFragment k1WifiConnectionFailedFragment = new k1WifiConnectionFailedFragment(isstatus);
				Bundle bundle = new Bundle();
				bundle.putString("deviceMode", mDeviceMode);
				k1WifiConnectionFailedFragment.setArguments(bundle);
				FragmentTransaction transaction0 = ftm.beginTransaction();
				transaction0.replace(R.id.content_frame, k1WifiConnectionFailedFragment);
				transaction0.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction0.addToBackStack(null);
				transaction0.commit();
				break;
			case TIMEOUT_WIFI:
				// 已经切换ssid
				if(!CheckCurrentSSID()){
			   		onStopSocket();
					isstatus = true;
			   		handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 500);
			   	}else{
			   		handler.sendEmptyMessageDelayed(TIMEOUT_WIFI, 5000);
			   	}
				break;
			case SPEED:
                // Each SPEED step adds one to num and re-posts after 80 ms until num reaches 98.
                // For example, starting from 80 it takes 18 steps, about 1.4 s.
                setProgressTextLocation(num);
                num++;
                if (num >= 98) {
                    if(build != null){
                        build.dismiss();
                        build = null;
                    }
                    // Clearing every pending message, TIMEOUT included, stops the failure screen
                    // from following the success screen.
                    handler.removeCallbacksAndMessages(null);
                    k1WifiSuccessfullyFragment WifiSuccessfullyFragment = new k1WifiSuccessfullyFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("deviceMode", mDeviceMode);
                    WifiSuccessfullyFragment.setArguments(bundle2);
                    FragmentTransaction transaction = ftm.beginTransaction();
                    transaction.replace(R.id.content_frame, WifiSuccessfullyFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else if (buildProgessBer_conn != null) {
                    buildProgessBer_conn.setProgress(num);
                    handler.sendEmptyMessageDelayed(SPEED, 80);
                }
                break;
			case SUCCESS:
				 // Stops any queued list request, swaps the spinner for the list, and asks the
				 // device for the password key.
				 handler.removeMessages(GET_WIFI_LIST);
				 k1ApPbar.setVisibility(View.GONE);
				 listView.setVisibility(View.VISIBLE);
				 listView.setAdapter(new mAdapter());
				 // This runs on the mSocket that updateViewDevice recreated just before posting
				 // SUCCESS.
				 mSocket.sendLANMsg(sendGePassword(mApp.getCache().getUsername()));
				break;
			case SET_WIFI:
				// Cancelling the countdown stops its onTick and onFinish, so only the SPEED loop
				// finishes the progress.
				if (!Countdown) {
					return;
				}
				if (mGid != null) {
					if (mc != null) {
						mc.cancel();
					}
					handler.sendEmptyMessage(SPEED);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Site-list request sent as a "settings" action for the current mGid.
	 */
	private String GetWirelessList() {
		String device_id = mGid;
		Bundle contentBundle = new Bundle();
		contentBundle.putString("action", "get_wireless_sitelist");
		return BcpMessage.buildActionMessageK1("", "android", device_id, "settings", contentBundle);
	}
	 // 切换wifi
	private String sendSetWifi(String ssid, String password) {
		String device_id = mGid;
		Bundle contentBundle = new Bundle();
		contentBundle.putString("action", "set_wireless_profile");
		contentBundle.putString("SSID", ssid);
		contentBundle.putString("Password", password);
		contentBundle.putString("UserAccount",mApp.getCache().getUsername());	
		return BcpMessage.buildActionMessageK1("", "android", device_id, "settings", contentBundle);
	}
    
	/**
	 * Built directly as JSON rather than through BcpMessage, nested as message → request. A
	 * JSONException is only printed, and whatever was put before it is still returned.
	 */
	private String sendGePassword(String userAccount) {
		JSONObject data = new JSONObject();
		JSONObject message = new JSONObject();
		JSONObject mo = new JSONObject();
		try {
			
			data.put("action", "passwd_fetch");
			data.put("user_account", userAccount);
			data.put("utc_sec", System.currentTimeMillis() / 1000);
			mo.put("subject", "settings");
			mo.put("request", data);
			message.put("message", mo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return message.toString();
	}
	
	// 切换wifi
	private String sendSetWifi(String ssid, String password, String encrypt) {
		String device_id = mGid;
		Bundle contentBundle = new Bundle();
		contentBundle.putString("action", "set_wireless_profile");
		contentBundle.putString("SSID", ssid);
		contentBundle.putString("Password", password);
		contentBundle.putString("Encrypt",encrypt);
		contentBundle.putString("UserAccount",mApp.getCache().getUsername());
		return BcpMessage.buildActionMessageK1("", "android", device_id, "settings", contentBundle);
	}
    
	/**
	 * Time-info action carrying the time zone ID and a seconds timestamp in string form.
	 */
	private String sendSetTimezone(String location, String timestamp) {
        String device_id = mGid;
        Bundle contentBundle = new Bundle();
        contentBundle.putString("action", "set_timeinfo");
        contentBundle.putString("location", location);
        contentBundle.putString("timestamp", timestamp);
        return BcpMessage.buildActionMessageK1("", "android", device_id,"settings", contentBundle);
    }
	@Override
	public void onStop() {
		super.onStop();
		if (build != null) {
			build.dismiss();
			build = null;
		}
		if (mc != null) {
			mc.cancel();
		}
		onStopSocket();
		handler.removeMessages(TIMEOUT);
		handler.removeMessages(WIFI_SUCCESS);
		handler.removeMessages(SET_WIFI);
		handler.removeMessages(GET_WIFI_LIST);
		handler.removeMessages(SPEED);
		handler.removeMessages(SUCCESS);
		Countdown = false;
		isAdd = false;
	}
	
	/**
	 * Nulling the field makes the next sender create a fresh socket bound to the current mGid.
	 */
	private void onStopSocket() {
		if (mSocket != null) {
			mSocket.socketStop();
			mSocket = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Stage 1 re-shows the connecting dialog, makes the first SSID check after 5 s and fails
		// the attempt after 60 s.
		if (isShowBuild == 1) {
			showBuild();
    		mApp.getCache().getPassword();
			showBuild();
			Countdown = true;
			isAdd = false;
			handler.sendEmptyMessageDelayed(TIMEOUT_WIFI, 5 * 1000);
			handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
		}else if(isShowBuild == 2){
			Countdown = true;
			isAdd = false;
			String password = mApp.getCache().getPassword();
			
				EventBusFactory.postEvent(new GetDeviceList(getActivity(),
						email, password));
			
			
			//RESUME进来。判断deviceList是否有数据，有数据走刷新数据的流程。无数据还定时刷新
			 showBuild();
			 buildProgessBer.setVisibility(View.GONE);
			 buildProgessBer_conn.setVisibility(View.VISIBLE);
			 Account account = MainApplication.AccountManager.getAccount(mGid);
			 if(account != null){
            	 int aut = account.getAuth();
            	 if(aut != 0){
            		 int status = account.getOnline();
            		 if(status == 1){//在线。
            			 handler.sendEmptyMessage(SET_WIFI);
            		 }
            	 }
			 }else{
				 mc = new MyCountDownTimer(60*1000, 500);
				 mc.start();
			 }
		}else{
		    
			// 去请求数据
			if (null == mSocket) {
			    mSocket = new PT180Socket("192.168.5.1",mGid, mApp);
			}
			handler.sendEmptyMessageDelayed(GET_WIFI_LIST, 3*1000);
			if (wifiBeanList.size() > 0) {
				handler.sendEmptyMessageDelayed(SUCCESS, 2000);
			}
		}
	}
	/**
	 * Centres the percent label over the filled end of the bar. With the bar at left 40, width
	 * 600, progress 50 of 100 and a 60-px label, the margin is 40+600*0.5−30 = 310. Values under
	 * 10 shift it 60 px right; values over 90 shift it 20 px left and add a 20-px right margin.
	 */
	private void setProgressTextLocation(int num) {
		 if(progress_tv != null){
			    int with = buildProgessBer_conn.getWidth();
			    buildProgessBer_conn.getHeight();
			    // The position comes from the bar's current progress, while the text shows the num
			    // argument.
			    int buildProgess = buildProgessBer_conn.getProgress();
			 	progress_tv.setText(num+"%");
			 	int wid = progress_tv.getMeasuredWidth();
			 	int mWith = (int) (buildProgessBer_conn.getLeft()+with*(buildProgess*1.0f/buildProgessBer_conn.getMax()))-wid/2;
			 	LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) progress_tv.getLayoutParams();
			 	if(num < 10){
			 	    mWith += 60;
			 	}
			 	if(num>90){
			 		pa.setMargins(mWith-20, 0, 20, 0);
			 	}else{
			 		pa.setMargins(mWith, 0, 0, 0);
			 	}
			 	progress_tv.setLayoutParams(pa);
		 }
	}
	/**
	 * A second way into WIFI_SUCCESS. A connected network whose SSID is not the device AP cancels
	 * the SSID polling and posts WIFI_SUCCESS after 2 s.
	 */
	public void onEvent(NetworkChangeEvent event) {
		if (!Countdown) {
			return;
		}
		if(event.isConnected() && !CheckCurrentSSID()){
			onStopSocket();
			isstatus = true;
			handler.removeMessages(TIMEOUT_WIFI);
			handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 2000);
		}else {
			isstatus = false;
		}
	}

	/**
	 * Passes a response on only while an attempt is running and only when its device ID matches
	 * mGid.
	 */
	public void onEvent(ResponseMessageEvent event) {
        if (!Countdown) {
            return;
        }
        if (mGid == null || mGid.length() == 0) {
            return;
        }
        if (mGid.equals(event.getDeviceId())) {
            parseResponseMsg(event.getMsg());
        }
    }

	/**
	 * Not gated by Countdown. An "aplist" reply fills the list only the first time, and a
	 * "passwd_resp" reply stores the password key.
	 */
	public void onEvent(OnLANMsg msg) { 
		if (mGid == null || mGid.length() == 0) {
			return;
		}
			String mo = msg.getMsg();
			if (null != mo && mo.contains("aplist")) {// json中是否有aplist数据
				// 有数据。解析数据。解析到ui
				if(wifiBeanList.size() == 0){
				updateViewDevice( mo);
				}
			} else if (mo.contains("passwd_resp")) {
				updatePassWord(mo);
			}
	}
	/**
	 * Reads message, then response, then passwd, each stored as a JSON string inside its parent;
	 * "a/b" becomes "a_b". A JSONException leaves passwd_key unchanged.
	 */
	private void updatePassWord(String data) {
		try {
			JSONObject json = new JSONObject(data);
			String nessage = json.getString("message");
			JSONObject j = new JSONObject(nessage);
			String response = j.getString("response");
			JSONObject json1 = new JSONObject(response);
			String passwd = json1.getString("passwd");
			passwd_key = passwd;
			if(passwd_key != null && passwd_key.contains("/")){
				passwd_key = passwd_key.replace("/", "_");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unchecked")
	public void parseResponseMsg(String msg) {
		// message [message [response [online [0 ] ] ] ]

		try {
			JSONObject js = new JSONObject(msg);
			JSONObject message = js.getJSONObject("message");
			String response = message.getString("response");
			JSONObject r = new JSONObject(response);
			Iterator<String> itor = r.keys();
			String key = null;
			String status = null;
			while (itor.hasNext()) {
				key = itor.next().toString();
				status = r.getString(key);
				if (key.equals("online") && status.equals("1")) {
					
						handler.sendEmptyMessage(SET_WIFI);
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads wifiBeanList directly, so rows show the list's contents at the time each row is drawn.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.pt180_time_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.list_itme_rl = (RelativeLayout) convertView.findViewById(R.id.list_itme_rl);
				viewHolder.tv_nick = (TextView) convertView
						.findViewById(R.id.city_tv);
				viewHolder.wifiIv = (ImageView) convertView.findViewById(R.id.wifi);
				viewHolder.wifi_colk_iv = (ImageView) convertView.findViewById(R.id.wifi_lock_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			wifiBean nltz = wifiBeanList.get(position);
			viewHolder.wifiIv.setVisibility(View.VISIBLE);
			viewHolder.tv_nick.setText(nltz.getWifiSsid());
			viewHolder.tv_nick.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
			viewHolder.list_itme_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.k1_set_onclick_selector));
			// The lock icon is hidden only for "NONE"; a missing type still shows it.
			if(nltz.getWifitype() != null && nltz.getWifitype().equals("NONE")){
				viewHolder.wifi_colk_iv.setVisibility(View.GONE);
			}else{
				viewHolder.wifi_colk_iv.setVisibility(View.VISIBLE);
			}
			
			// Signal bands: 0–20 gives wifi03, 21–70 gives wifi02, and above 70 gives wifi01; for
			// example 55 gives wifi02. A negative value sets no image, so a recycled row keeps its
			// previous icon.
			int number = nltz.getWifiSingnal();
			if (number >= 0 && number <= 20) {
				viewHolder.wifiIv.setImageResource(R.drawable.k1_ap_wifi03);
			}else if(number > 20 &&  number <= 70){
				viewHolder.wifiIv.setImageResource(R.drawable.k1_ap_wifi02);
			}else if(number > 70){
				viewHolder.wifiIv.setImageResource(R.drawable.k1_ap_wifi01);
			}
			if(nltz.getWifiSsid().equals(ssid)){
				viewHolder.wifiIv.setImageResource(R.drawable.k1_a_done);
			}
            // The "-111" row gets an "Others..." label and no signal icon; the setVisibility call
            // at the top of getView makes the icon visible again when that row view is recycled.
            if (nltz.getWifiSsid().equals("-111")) {
                viewHolder.tv_nick.setText("Others...");
                viewHolder.wifiIv.setVisibility(View.GONE);
            }
			return convertView;
		}

		class ViewHolder {
			TextView tv_nick;
			ImageView wifiIv;
			RelativeLayout list_itme_rl;
			ImageView wifi_colk_iv;
		}
	}
	
	/**
	 * One entry of the site list, filled from the ssid, signal and encrypt_type keys. As a
	 * non-static inner class, each instance holds a reference to the fragment.
	 */
	public class wifiBean{
		private String wifiSsid;
		private int wifiSingnal;
		private String wifitype;

		public wifiBean(){
			
		}
		public wifiBean(String wifiSsid, int wifiSingnal,String wifitype) {
			super();
			this.wifiSsid = wifiSsid;
			this.wifiSingnal = wifiSingnal;
			this.wifitype = wifitype;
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
    /**
     * Parses the nested message → response JSON, adopts its device_id as mGid and in the cache,
     * and adds one bean per aplist entry. Entries without an SSID are dropped, and keys other than
     * the three known ones are ignored.
     */
    private void updateViewDevice(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String nessage = json.getString("message");
            JSONObject j = new JSONObject(nessage);
            String response = j.getString("response");

            JSONObject json1 = new JSONObject(response);
            mGid = json1.getString("device_id");
            mApp.getCache().setGid(mGid);
            String aplist = json1.getString("aplist");
            JSONArray ja = new JSONArray(aplist);
            for (int i = 0; i < ja.length(); i++) {
                String data = ja.getString(i);
                JSONObject data1 = new JSONObject(data);
                Iterator<String> itor = data1.keys();
                String key = null;
                String status = null;
                wifiBean wifiBean= new wifiBean();
                while (itor.hasNext()) {
                    key = itor.next().toString();// 拿到key

                    status = data1.getString(key);// 拿到value
                    if (key.equals("ssid")) {
                        if (status != null && status.length() != 0) {
                            wifiBean.setWifiSsid(status);
                        }
                        continue;
                    }
                    if (key.equals("signal")) {
                        if (status != null && status.length() != 0) {
                            wifiBean.setWifiSingnal(Integer.valueOf(status));
                        }
                        continue;
                    }
                    if(key.equals("encrypt_type")){
                    	if(status != null && status.length() != 0){
                    		wifiBean.setWifitype(status);
                    	}
                    }

                }
                // A bean is kept only if an "ssid" key with a non-empty value was seen.
                if (wifiBean.getWifiSsid() != null && wifiBean.wifiSsid.length() != 0) {
                    wifiBeanList.add(wifiBean);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The "-111" row is appended only when at least one real network was found.
        if (wifiBeanList.size() != 0) {
            wifiBean wifiBean = new wifiBean("-111", 0,"NONE");// 自定义
            wifiBeanList.add(wifiBean);
        }
        // The current socket is replaced by a new one built with the device_id just read, and
        // SUCCESS is re-armed for 2 s later so only one display runs.
        if(wifiBeanList != null && wifiBeanList.size() > 0 && null != getActivity()){
        	onStopSocket();
        	handler.removeMessages(SUCCESS);
        	if(mSocket == null){
        		mSocket = new PT180Socket("192.168.5.1",mGid, mApp);
        	}
        	handler.sendEmptyMessageDelayed(SUCCESS, 2000);
        }
    }
	
	/**
	 * Moves the progress bar while the device tries to come online; onFinish sends TIMEOUT if
	 * SET_WIFI has not cancelled it first.
	 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 倒计时结束时调用
			handler.sendEmptyMessage(TIMEOUT);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 每隔countDownInterval毫秒会回调一次onTick()方法
		    buildProgessBer_conn.setProgress(num);
		    setProgressTextLocation(num);
			if(num==73){//发了联网命令、	73%的时候查询设备是否在线
				// The GetDeviceList event updates the accounts that the checks at 80 and at 99
				// read from AccountManager.
				EventBusFactory.postEvent(new GetDeviceList(getActivity(),
				email, mApp.getCache().getPassword()));
			}else if(num==80){
				Account account = MainApplication.AccountManager.getAccount(mGid);
				if(account != null && account.getOnline() == 1){
				    handler.sendEmptyMessage(SET_WIFI);
				}
			}
			// From 99 on, every tick checks the account. Online posts SET_WIFI; otherwise, or with
			// no account, TIMEOUT is cleared and sent at once.
			if(num >= 99){
				Account account = MainApplication.AccountManager.getAccount(mGid);
				if(account != null){
                	int aut = account.getOnline();
                	if(aut == 1){
                		handler.sendEmptyMessage(SET_WIFI);
                	}else{
                		handler.removeMessages(TIMEOUT);
            			handler.sendEmptyMessage(TIMEOUT);
                	}
			    }else{
			    	handler.removeMessages(TIMEOUT);
			    	handler.sendEmptyMessage(TIMEOUT);
			    }
			}
			num++;
		}
	    
	}
	/**
	 * Registers the device with the account by HTTPS GET, unless a registration has already
	 * succeeded. The time zone ID has "/" replaced by "-", so "Europe/Oslo" becomes "Europe-Oslo".
	 * The auth string gains ":"+passwd_key when a key was received.
	 */
	private void addDevice(final String gid) {
		if(isAdd ){
			return;
		}
		 // Any existing MQTT session for this ID is torn down before registration.
		 NativeAgent.destroyMqtt(gid);   // destroy old offline mqtt 
		String timezone = TimeZone.getDefault().getID();
		String timezoneEncode = timezone.replace("/", "-");
		String auth = SystemUtility.AM_AUTH_ADMIN;
		if(passwd_key != null && !passwd_key.isEmpty()){
			auth = auth+":"+passwd_key;
		}
		String URL = SystemUtility.addDevice2(email, gid, timezoneEncode, auth,"","","");
		SSLSocketFactory sslFactory = SystemUtility.getMySSLSocketFactory();
		AsyncHttpClient client_new = new AsyncHttpClient();
		client_new.setSSLSocketFactory(sslFactory);
		client_new.get(URL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
				// Success marks the device as added and refreshes the device list that the
				// countdown polls.
				isAdd = true;
				
				String password = mApp.getCache().getPassword();
					EventBusFactory.postEvent(new GetDeviceList(getActivity(),
					email, password));
			}
			@Override
			public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error) {
				// Failure clears the flag so the next WIFI_SUCCESS sends the request again.
				isAdd = false ;
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
	/**
	 * Returns true only when a network is connected, Wi-Fi is on, and the SSID, with its quotes
	 * turned to spaces and trimmed, starts with the K1 or K2 device prefix for mDeviceMode. Any
	 * exception, such as a detached activity, gives false.
	 */
	private boolean CheckCurrentSSID() {
		try {
			WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().
			getSystemService(Context.WIFI_SERVICE);
			if (isNetworkAvailable()) {
				if (wifiManager.isWifiEnabled()) {
					String ssid = wifiManager.getConnectionInfo().getSSID();
					if (ssid != null) {
						ssid = ssid.replace('"', ' ').trim();
						if (mDeviceMode.equals("k1")) {
		    				if (ssid.indexOf("selnevik K1") == 0) {
								return true;
							}
		    			} else {
							if (ssid.indexOf("selnevik K2") == 0) {
								return true;
							}
		    			}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	/**
	 * True only when an active network exists and reports connected; any exception gives false.
	 */
	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			return ni != null && ni.isConnected();
		} catch (Exception e) {
		}
		return false;
	}
}
