/*
 * Shows a device's settings menu and runs its Z-Wave management actions. Plain rows swap a
 * sub-screen into content_frame on the back stack. Delete, learn, reset and NIF are checked first
 * against the account's auth value and then against a manager password. Once accepted, that
 * password stays valid for 300 seconds, tracked per user and device in the memory cache. Commands
 * go out through inherited send methods, and replies come back as ResponseMessageEvents whose
 * action decides which dialog to open or close. The build and build2 dialogs, the 30 second learn
 * timer, the handler's delayed messages and the two flags carry state from a click to its reply.
 */
package com.selnevik.k1.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.selnevik.SystemUtility;
import com.selnevik.k1.hue.HueSecurityFragment;
import com.selnevik.k1.zwave.K1ZwaveAbortedDeviceManageFragment;
import com.selnevik.k1.zwave.K1ZwaveNetworkManPwdFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class K1SettingFragment extends K1BaseFragment implements OnClickListener{
	
	private static final Log LOG = Log.getLog();
	
	private View view;
	
	private RelativeLayout general_rl,
							arm_disarm_rl,
							messages_rl,
							delay_rl,
							time_rl,
							others_rl,
							Z_wave_rl,
							hue_rl;
	
	private RelativeLayout Zwave_delete;
	private RelativeLayout Zwave_aborted;
	private RelativeLayout Zwave_connect;
	private RelativeLayout Zwave_reset;
	/**
	 * Learn-mode dialog owned by showBuild; each call dismisses the previous one before replacing
	 * it, and the handler and onStop also close it.
	 */
	private Dialog build;
	/**
	 * Notice or delete-confirm dialog owned by showBuildEarseOK; a delete confirm stays open with
	 * its progress bar until the DEL_SUCC message closes it.
	 */
	private Dialog build2;
	
	private FragmentManager ftm;
	/**
	 * Read in onCreate, before onCreateView runs, because initView uses it to decide whether the
	 * Z-Wave section is shown.
	 */
	private String deviceID; 
	/**
	 * Set from the result of the latest report_zwave_host_dsk reply, then shown by showBuild(2) as
	 * "dsk: " followed by this value.
	 */
	private String dskNum;
	private LinearLayout hue_set_lit;
	private LinearLayout setZwave_lit;
	private TextView zwSIS_tv;
	
	/**
	 * Message codes for the handler: DEL_SUCC follows a finished del_device reply, and SUCC a
	 * finished last_operation reply. Both only arrive while isDelFlag is set.
	 */
	private static final int DEL_SUCC=2;
	private static final int SUCC=3;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DEL_SUCC:
				if (build2!=null&&build2.isShowing()) {
					build2.dismiss();
				}
				if (build!=null&&build.isShowing()) {
					build.dismiss();
				}
				showBuildDelSucc(1);
				break;
			case SUCC:
				if (build2!=null&&build2.isShowing()) {
					build2.dismiss();
				}
				if (build!=null&&build.isShowing()) {
					build.dismiss();
				}
				showBuildDelSucc(2);
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceID=mApp.getCache().getGid();
		// Paired with the unregister in onDestroy; without it onEventMainThread receives no
		// replies, and no password, DSK or finish result ever arrives.
		EventBusFactory.getInstance().register(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.k1_fragment_set_main, null);
		initView();
		initActionTitle();
		ftm = getActivity().getSupportFragmentManager();
		// Asks for the current manager password. The get_zwave_manager_passwd reply caches it
		// under the K2_Manger_pwd_new key, which showBuildPwd compares typed input against.
		sendZwaveGetManagerPwd();
		email=mApp.getCache().getUsername();
		dev=mApp.getCache().getGid();
		// Keys include user and device, so reopening this screen restores the last accepted time.
		// For example, a stored 1000 with the clock at 1200 seconds leaves 200 seconds of the
		// window and skips the prompt.
		String mFirstTime = mMemoryCache.get("K2_Manger_Time"+email+dev);
		mOldPwd=mMemoryCache.get("K2_Manger_pwd_old"+email+dev);
		// A missing or empty value leaves firstTime at 0, so the next gated action always prompts,
		// because the current seconds minus 0 is far above 300.
		if (mFirstTime!=null&&!mFirstTime.isEmpty()) {
			firstTime=Long.valueOf(mFirstTime);
		}
		return view;
	}
	
	private RelativeLayout mTitlt_rl;
	private ImageButton actionBack; 
	private TextView menuLeftName;
	private void initActionTitle(){
		StatusBarUtils.INSTANCE.setTransparent(getActivity());
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(),R.color.color_1C2229);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(),444451);
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
		mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.color_1C2229));
		actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView title = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.color_ffffff));
		title.setText(com.module.base.R.string.k1_setting);
		actionBack.setImageResource(R.drawable.k1_settings_white_back);
		actionBack.setOnClickListener(this);
		ImageButton setButton = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		setButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A hue id of -1 hides the row. A later return_bridges_info event with cached bridge data
		// can still make it visible.
		if (mApp.K1HueBean.getHueID()!=-1) {
			hue_set_lit.setVisibility(View.VISIBLE);
		}else{
			hue_set_lit.setVisibility(View.GONE);
		}
	}
	
	private void initView() {
		general_rl = (RelativeLayout) view
				.findViewById(R.id.set_general);
		arm_disarm_rl = (RelativeLayout) view
				.findViewById(R.id.set_timed);
		messages_rl = (RelativeLayout) view
				.findViewById(R.id.set_messages);
		delay_rl = (RelativeLayout) view
				.findViewById(R.id.set_delay);
		time_rl = (RelativeLayout) view
				.findViewById(R.id.set_time);
		others_rl = (RelativeLayout) view
				.findViewById(R.id.set_others);
		Z_wave_rl=(RelativeLayout) view
				.findViewById(R.id.set_zwave);
		hue_rl=(RelativeLayout) view
				.findViewById(R.id.set_hue);
		hue_set_lit=(LinearLayout) view
				.findViewById(R.id.hue_set_lit);
		Zwave_delete = (RelativeLayout) view
				.findViewById(R.id.set_z_wave_delete);
		Zwave_aborted = (RelativeLayout) view
				.findViewById(R.id.set_z_wave_aborted);
		Zwave_connect = (RelativeLayout) view
				.findViewById(R.id.set_z_wave_connect_k1);
		Zwave_reset = (RelativeLayout) view
				.findViewById(R.id.set_z_wave_reset);
		setZwave_lit = (LinearLayout) view
				.findViewById(R.id.k1_set_zwave);
		zwSIS_tv = (TextView)view.findViewById(R.id.zw_sis_tv);
		RelativeLayout nif = (RelativeLayout) view
				.findViewById(R.id.set_z_wave_nif);
		RelativeLayout pwd = (RelativeLayout) view
				.findViewById(R.id.set_z_wave_all_pwd);
		// The Z-Wave rows are only shown for devices that SystemUtility accepts as K2; otherwise
		// the whole group is hidden, though the listeners below are still attached.
		if (SystemUtility.isK2Device(deviceID)) {
			setZwave_lit.setVisibility(View.VISIBLE);
			// The role is cached per device id; the label appears only when it equals "1", and
			// otherwise keeps its layout default.
			String lastId=mApp.getMemoryCache().get(deviceID+"zwave_host_role");
			if (lastId!=null&&lastId.equals("1")) {
				zwSIS_tv.setVisibility(View.VISIBLE);
			}
		}else{
			setZwave_lit.setVisibility(View.GONE);
		}
		Z_wave_rl.setOnClickListener(this);
		general_rl.setOnClickListener(this);
		arm_disarm_rl.setOnClickListener(this);
		messages_rl.setOnClickListener(this);
		delay_rl.setOnClickListener(this);
		time_rl.setOnClickListener(this);
		others_rl.setOnClickListener(this);
		Zwave_delete.setOnClickListener(this);
		Zwave_aborted.setOnClickListener(this);
		Zwave_connect.setOnClickListener(this);
		Zwave_reset.setOnClickListener(this);
		hue_rl.setOnClickListener(this);
		nif.setOnClickListener(this);
		pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Begun for every click, but only the navigation cases commit it; the other cases leave it
		// uncommitted.
		FragmentTransaction transaction = ftm.beginTransaction();
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback :
			onBack();
			break;
		case R.id.set_general:
			transaction.replace(R.id.content_frame, new k1GeneralFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.set_timed:
			transaction.replace(R.id.content_frame,
					new k1TimedGroupFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
			// Asks for device info right after the timed screen is committed.
			sendGetDeviceInfo();
			break;
		case R.id.set_messages:
			transaction.replace(R.id.content_frame,
					new k1PushMessFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.set_delay:
			transaction.replace(R.id.content_frame, new k1DelayFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.set_time:
			transaction.replace(R.id.content_frame, new k1SetTimeFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.set_others:
			transaction.replace(R.id.content_frame, new k1OthersFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.set_zwave:
			transaction.replace(R.id.content_frame, new K1SetZ_WaveFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.set_z_wave_delete:
			// Any nonzero auth value shows notice type 0 and stops here, so the password check
			// below is never reached.
			if (mApp.getAccount().getAuth()!=0) {
				showBuildEarseOK(0);
				return;
			}
			// Seconds since the last accepted password: with firstTime 1000, a click at 1301 gives
			// 301 and prompts (type 1), while a click at 1250 gives 250 and goes straight to the
			// delete confirm.
			if(System.currentTimeMillis()/1000-firstTime>300){
				showBuildPwd(1);
			}else{
				showBuildEarseOK(3);
			}
			
			break;
		case R.id.set_z_wave_connect_k1:
			if (mApp.getAccount().getAuth()!=0) {
				showBuildEarseOK(0);
				return;
			}
			// A non-empty Z-Wave device list blocks learn mode with notice type 1 before any
			// password prompt.
			if (k1MgerSensor.getZwaveList().size()>0) {
				showBuildEarseOK(1);
				return;
			}
			if(System.currentTimeMillis()/1000-firstTime>300){
				showBuildPwd(3);
			}else{
				// isDelFlag is shared by learn and delete; a finished last_operation or del_device
				// reply clears it and queues the success message.
				isDelFlag=true;
				sendZwaveLearn();
				showBuild(0);
				// Learn mode waits 30 seconds. onTick does nothing, and onFinish shows the timeout
				// dialog unless a DSK report, a Finish reply or the cancel button stops the timer
				// first. A timer still running from an earlier attempt is cancelled.
				if (mc!=null) {
					mc.cancel();
				}
				mc = new MyCountDownTimer(30000, 1000);
				mc.start();
			}
			break;
		case R.id.set_z_wave_aborted:
			transaction.replace(R.id.content_frame, new K1ZwaveAbortedDeviceManageFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.set_z_wave_reset:
			if (mApp.getAccount().getAuth()!=0) {
				showBuildEarseOK(0);
				return;
			}
			if(System.currentTimeMillis()/1000-firstTime>300){
				showBuildPwd(4);
			}else{
				
				// Within the window no password is typed, so reset uses the last password the
				// device reported, or the last accepted one until a report arrives.
				showBuildReset(passwd!=null?passwd:mOldPwd);
			}
			break;
		case R.id.set_hue:
			// Clears the shared hue light, scene and location caches, so the hue screen starts
			// from empty data.
			mApp.k1HueLightMap.clear();
			mApp.k1HueSceneList.clear();  
			mApp.k1HueWhereMap.clear();
			transaction.replace(R.id.content_frame, new HueSecurityFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.set_z_wave_nif:
            if (mApp.getAccount().getAuth() != 0) {
                showBuildEarseOK(0);
                return;
            }
		    if(System.currentTimeMillis()/1000-firstTime>300){
                showBuildPwd(5);
            }else{
		        // Inside the password window the node info is sent at once, and a toast confirms
		        // the send; no reply is awaited.
		        sendZwaveNIF();
		        ToastUtil.showToast(getString(com.module.base.R.string.zwave_send_ok));
            }

            break;
		case R.id.set_z_wave_all_pwd:
            // Any nonzero auth value blocks the password screen; unlike the actions above, this
            // row needs no password window.
            if (mApp.getAccount().getAuth() != 0) {
                showBuildEarseOK(0);
                return;
            }
            transaction.replace(R.id.content_frame, new K1ZwaveNetworkManPwdFragment());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack(null);
            transaction.commit();
		default:
			break;
		}
	}
	
	// time in seconds when the manager password was last entered; it stays valid for 300 seconds
	private long firstTime = 0;
	/**
	 * Prompts for the manager password, then resumes the action chosen by type: 1 delete confirm,
	 * 3 learn mode, 4 reset confirm and 5 node info. The dialog is local, so onStop does not close
	 * it.
	 */
	private void showBuildPwd(int type) {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.zwave_dialog_tips);
		TextView name = (TextView) build.findViewById(R.id.title_name_tv);
		TextView title = (TextView) build.findViewById(R.id.title_msg_tv);
		TextView title2 = (TextView) build.findViewById(R.id.title_msg_tv2);
		LinearLayout btnLayout = (LinearLayout) build.findViewById(R.id.btn_tow_llt);
		Button one = (Button) build.findViewById(R.id.btn_all);
		Button cancel=(Button)build.findViewById(com.module.base.R.id.btn_cancel);
		Button ok=(Button)build.findViewById(com.module.base.R.id.btn_ok);
		final EditText pwd_edt=(EditText) build.findViewById(R.id.pwd_ent_edt);
		btnLayout.setVisibility(View.VISIBLE);
		one.setVisibility(View.GONE);
		pwd_edt.setVisibility(View.VISIBLE);
		name.setText(R.string.selnevik_reminder);
		title.setText(com.module.base.R.string.k1_setting_z_wave_manag_ent_pwd_msg);
		title2.setVisibility(View.GONE);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
				String edtpwd=pwd_edt.getText().toString();
				// The latest password the device reported. If no get_zwave_manager_passwd reply
				// has arrived it is null, and any input leads to the error dialog.
				String mNewPwd=mMemoryCache.get("K2_Manger_pwd_new"+email+dev);
				if (edtpwd!=null&&mNewPwd!=null&&mNewPwd.equals(edtpwd)) {
					// Starts a fresh 300 second window and stores the time and the accepted
					// password, so onCreateView can restore both on the next visit.
					firstTime = System.currentTimeMillis()/1000;
					mMemoryCache.set("K2_Manger_Time"+email+dev, ""+firstTime);
					mOldPwd=mNewPwd;
					mMemoryCache.set("K2_Manger_pwd_old"+email+dev, mOldPwd);
					if (type==1) {
						showBuildEarseOK(3);
					}else if (type==3) {
						isDelFlag=true;
						sendZwaveLearn();
						showBuild(0);
						if (mc!=null) {
							mc.cancel();
						}
						mc = new MyCountDownTimer(30000, 1000);
						mc.start();
					}else if (type==4) {
					    // Reset is sent with the typed password. Inside the window, the click
					    // handler passes the cached one instead.
					    showBuildReset(edtpwd);
                    }else if (type==5) {
                        sendZwaveNIF();
                        ToastUtil.showToast(getString(com.module.base.R.string.zwave_send_ok));
                    }
				}else{
					showBuildPwdError();
				}
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}
	
	/**
	 * Shows the final result after the handler closes the progress dialogs: type 1 gives the
	 * deletion message, and any other type the generic success text.
	 */
	private void showBuildDelSucc(int type) {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.zwave_dialog_tips);
		TextView name = (TextView) build.findViewById(R.id.title_name_tv);
		TextView title = (TextView) build.findViewById(R.id.title_msg_tv);
		TextView title2 = (TextView) build.findViewById(R.id.title_msg_tv2);
		LinearLayout btnLayout = (LinearLayout) build.findViewById(R.id.btn_tow_llt);
		Button one = (Button) build.findViewById(R.id.btn_all);
		EditText pwd_edt=(EditText) build.findViewById(R.id.pwd_ent_edt);
		btnLayout.setVisibility(View.GONE);
		pwd_edt.setVisibility(View.GONE);
		one.setVisibility(View.VISIBLE);
		name.setText(R.string.selnevik_reminder);
		if (type==1) {
			title.setText(com.module.base.R.string.k2_setting_z_wave_del_succ);
		}else{
			title.setText(com.module.base.R.string.selnevik_toast_status_ok);
		}
		
		title2.setVisibility(View.GONE);
		one.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}
	
	/**
	 * Reached when the typed text differs from the cached password or no password is cached;
	 * firstTime is left unchanged.
	 */
	private void showBuildPwdError() {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.zwave_dialog_tips);
		TextView name = (TextView) build.findViewById(R.id.title_name_tv);
		TextView title = (TextView) build.findViewById(R.id.title_msg_tv);
		TextView title2 = (TextView) build.findViewById(R.id.title_msg_tv2);
		LinearLayout btnLayout = (LinearLayout) build.findViewById(R.id.btn_tow_llt);
		Button one = (Button) build.findViewById(R.id.btn_all);
		EditText pwd_edt=(EditText) build.findViewById(R.id.pwd_ent_edt);
		btnLayout.setVisibility(View.GONE);
		pwd_edt.setVisibility(View.GONE);
		one.setVisibility(View.VISIBLE);
		name.setText(R.string.selnevik_reminder);
		title.setText(com.module.base.R.string.k1_setting_z_wave_manag_pwd_error);
		title2.setVisibility(View.GONE);
		one.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}
	
	/**
	 * Shows a notice in build2: 0 permission, 1 learn unavailable, 2 reset finished, 3 delete
	 * confirm. Any other type keeps the layout's default title.
	 */
	private void showBuildEarseOK(int type) {
		// Only one build2 dialog is kept, so a new notice replaces an open one instead of stacking
		// on it.
		if (build2!=null&&build2.isShowing()) {
			build2.dismiss();
		}
		
		build2 = new Dialog(getActivity(), R.style.dialog);
		build2.show();
		Window window = build2.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.zwave_dialog_tips);
		TextView name = (TextView) build2.findViewById(R.id.title_name_tv);
		TextView title = (TextView) build2.findViewById(R.id.title_msg_tv);
		TextView title2 = (TextView) build2.findViewById(R.id.title_msg_tv2);
		LinearLayout btnLayout = (LinearLayout) build2.findViewById(R.id.btn_tow_llt);
		final ProgressBar buildProgessBer = (ProgressBar) build2.findViewById(com.module.base.R.id.step3_progressBar);
		final Button one = (Button) build2.findViewById(R.id.btn_all);
		EditText pwd_edt=(EditText) build2.findViewById(R.id.pwd_ent_edt);
		btnLayout.setVisibility(View.GONE);
		pwd_edt.setVisibility(View.GONE);
		buildProgessBer.setVisibility(View.GONE);
		one.setVisibility(View.VISIBLE);
		if (type==1) {
			name.setText(R.string.selnevik_reminder);
			title.setText(com.module.base.R.string.k1_setting_z_wave_unavaul);
		}else if (type==0) {
			name.setText(R.string.selnevik_reminder);
			title.setText(com.module.base.R.string.selnevik_zwave_delete);
		}else if (type==2) {
			name.setText(R.string.selnevik_reminder);
			title.setText(com.module.base.R.string.k1_setting_z_wave_reset_ok);
		}else if(type==3){
			name.setText(R.string.selnevik_reminder);
			title.setText(com.module.base.R.string.k1_a_zwave_set_delete);
		}
		title2.setVisibility(View.GONE);
		one.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For delete, the dialog stays open. The button sends the delete and swaps itself
				// for the progress bar, and the DEL_SUCC message later closes the dialog and shows
				// the result.
				if (type==3) {
					isDelFlag=true;
					sendDeleteDevice("zwaveRF","0");
					buildProgessBer.setVisibility(View.VISIBLE);
					one.setVisibility(View.GONE);
				}else{
					build2.dismiss();
				}
			}
		});
	}
	
	/**
	 * Asks for confirmation before erasing Z-Wave devices; the given password goes with the erase
	 * request unchanged.
	 */
	private void showBuildReset(final String llogrounPwd) {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.zwave_dialog_tips);
		TextView name = (TextView) build.findViewById(R.id.title_name_tv);
		TextView title = (TextView) build.findViewById(R.id.title_msg_tv);
		TextView title2 = (TextView) build.findViewById(R.id.title_msg_tv2);
		Button one = (Button) build.findViewById(R.id.btn_all);
		LinearLayout btnLayout = (LinearLayout) build.findViewById(R.id.btn_tow_llt);
		Button cancle = (Button) build.findViewById(com.module.base.R.id.btn_cancel);
		Button ok = (Button) build.findViewById(com.module.base.R.id.btn_ok);
		one.setVisibility(View.GONE);
		btnLayout.setVisibility(View.VISIBLE);
		name.setText(R.string.selnevik_reminder);
		title.setText(com.module.base.R.string.k1_setting_z_wave_reset_msg);
		title2.setVisibility(View.GONE);
		ok.setText(com.module.base.R.string.k1_set_reset);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				build.dismiss();
				// Set before sending, so only an earse_devices Finish reply to this request shows
				// the reset-finished notice; the flag is cleared when it does.
				isEarseFlag=true;
				sendEarseDevices("zwaveRF",llogrounPwd);
				// Blocks with the uploading dialog for up to 60000 ms; a Finish reply closes it
				// early.
				SelnevikDialog.showUploading.show(60000);
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				build.dismiss();
			}
		});
	}
	
	private boolean isEarseFlag=false;
	private boolean isDelFlag=false;
	/**
	 * Handles every bus reply. Bridge info is checked by a plain substring test; all other
	 * messages must be JSON whose message string holds JSON whose response string holds JSON with
	 * an action.
	 */
	public void onEventMainThread(ResponseMessageEvent event){
		LOG.e("ResponseMessageEvent =="+event.getMsg());
		// The bridge data itself comes from the memory cache, not from the event; an empty or
		// missing entry leaves the hue row as it was.
		if (event.getMsg().contains("return_bridges_info")) {
			String bridege_Info=mMemoryCache.get(deviceID+"bridge");
			if (bridege_Info==null||bridege_Info.length()==0) {
				return;
			}else{
				updateBridgeInfo(bridege_Info);
				hue_set_lit.setVisibility(View.VISIBLE); 
			}
		}else {
			String message = event.getMsg();
			try {		
				// Each level is parsed again from a string, so a missing message, response or
				// action key throws and ends handling for this event.
				JSONObject objectMessage = new JSONObject(message);
				String msg = objectMessage.getString("message");
				JSONObject objectResponse = new JSONObject(msg);
				String msgs = objectResponse.getString("response");
				JSONObject objectAction = new JSONObject(msgs);
				String action = objectAction.getString("action");
				if (action!=null) {
					// A DSK report ends the 30 second wait: the timer is cancelled so its timeout
					// dialog cannot follow, and showBuild(2) replaces the learn dialog.
					if (action.equals("report_zwave_host_dsk")) {
						JSONObject object = new JSONObject(msgs);
						final String result= object.getString("result");
						if (result!=null) {
							if (mc!=null) {
								mc.cancel();
							}
							dskNum=result;
							showBuild(2);
						}
					}else if(action.equals("get_zwave_manager_passwd")){
						JSONObject object = new JSONObject(msgs);
						// The reported password becomes the one prompts are checked against. If it
						// differs from the last accepted one, the window is cleared so the next
						// gated action asks again.
						passwd= object.getString("passwd");
						mMemoryCache.set("K2_Manger_pwd_new"+email+dev, passwd);
						if (!passwd.equals(mOldPwd)) {
							firstTime=0;
						}
					}else if (action.equals("earse_devices")) {
						JSONObject object = new JSONObject(msgs);
						final String result= object.getString("result");
						// Any result other than Finish is ignored, leaving the uploading dialog
						// open until its timeout.
						if (result!=null&&result.equals("Finish")) {
							SelnevikDialog.showUploading.close();
							if (isEarseFlag) {
								isEarseFlag=false;
								showBuildEarseOK(2);
							}
						}
					}else if (action.equals("del_device")) {
						// Replies without the text result are skipped before parsing, because
						// getString would throw on a missing key.
						if (msgs.contains("result")){
						JSONObject object = new JSONObject(msgs);
						final String result= object.getString("result");
							if (result!=null&&(result.equals("ALL_Finish")||result.equals("Finish"))) {
								if (isDelFlag) {	
									isDelFlag=false;
									// Clearing any pending DEL_SUCC first keeps at most one
									// queued. The one second delay posts the result dialog after
									// this reply has been handled.
									handler.removeMessages(DEL_SUCC);
									handler.sendEmptyMessageDelayed(DEL_SUCC, 1000);
								}
							}
						}
					}else if (action.equals("last_operation")){
						if (msgs.contains("result")){
						JSONObject object = new JSONObject(msgs);
						final String result= object.getString("result");
							if (result!=null&&(result.equals("ALL_Finish")||result.equals("Finish"))) {
								if (isDelFlag) {	
									isDelFlag=false;
									// Learn mode finished, so the pending timeout is cancelled
									// before the SUCC message is queued.
									if (mc!=null) {
										mc.cancel();
									}
									handler.removeMessages(SUCC);
									handler.sendEmptyMessageDelayed(SUCC, 1000);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				// Malformed replies are only logged; no dialog or flag changes for them.
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onBack() {
		// Back always returns to the main screen instead of popping the back stack, and reports
		// the press as handled.
		startMainFragment("main");
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (build!=null&&build.isShowing()) {
			build.dismiss();
		}
		if (mc!=null) {
			mc.cancel();
		}
		if (build2!=null&&build2.isShowing()) {
			build2.dismiss();
		}
		// Drops queued DEL_SUCC and SUCC messages, so no result dialog opens after the fragment
		// stops.
		handler.removeCallbacksAndMessages(null);
	}
	
	private String dev;
	private String email;
	private MyCountDownTimer mc;
	/**
	 * Last password reported by the device; null until a get_zwave_manager_passwd reply arrives.
	 */
	private String passwd;
	/**
	 * Last password accepted in the prompt, restored from the memory cache in onCreateView.
	 */
	private String mOldPwd;

	/**
	 * Shows the learn dialog in build: 0 waiting with a spinner and cancel, 1 timeout with a retry
	 * button, 2 the reported DSK. Any earlier one is closed first.
	 */
	private void showBuild(final int type) {
		if (build!=null&&build.isShowing()) {
			build.dismiss();
		}
		// Uses mContext rather than getActivity, so the timer can still build the timeout dialog
		// from onFinish.
		build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.zwave_dialog);
		// Outside touches are ignored, so the timer can only be stopped by the buttons or a reply.
		build.setCanceledOnTouchOutside(false); 
		EditText num = (EditText) build.findViewById(R.id.num_ent_edt);
		TextView name = (TextView) build.findViewById(R.id.title_name_tv);
		TextView title = (TextView) build.findViewById(R.id.title_msg_tv);
		LinearLayout preparing_llt = (LinearLayout) build.findViewById(R.id.preparing_llt);
		LinearLayout prepair_llt = (LinearLayout) build.findViewById(R.id.enter_dsk_llt);
		LinearLayout btn_llt = (LinearLayout) build.findViewById(R.id.btn_tow_llt);
		ProgressBar progressBar = (ProgressBar) build.findViewById(com.module.cloud.R.id.progressBar);
		Button one = (Button) build.findViewById(R.id.btn_all);
		Button ok = (Button) build.findViewById(com.module.base.R.id.btn_ok);
		Button cancle = (Button) build.findViewById(com.module.base.R.id.btn_cancel);
		prepair_llt.setVisibility(View.GONE);
		preparing_llt.setVisibility(View.GONE);
		if (type==0) {
			btn_llt.setVisibility(View.GONE);
			one.setVisibility(View.VISIBLE);
			one.setText(com.module.base.R.string.k1_network_cancel);
			title.setText(com.module.base.R.string.k1_zwave_set_learnmode);
			progressBar.setVisibility(View.VISIBLE);
		}else if (type==1) {
			btn_llt.setVisibility(View.VISIBLE);
			one.setVisibility(View.GONE);
			title.setText(com.module.base.R.string.k1_zwave_set_learn_timeout);
			progressBar.setVisibility(View.GONE);
			ok.setText(com.module.base.R.string.k1_set_reset);
		}else if (type==2) {
			btn_llt.setVisibility(View.GONE);
			one.setVisibility(View.VISIBLE);
			title.setText("dsk: "+dskNum);
			progressBar.setVisibility(View.GONE);
			one.setText(com.module.base.R.string.selnevik_cancle);
		}
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
				// Retry restarts learn exactly as the first attempt does, cancelling any running
				// timer before starting a new 30 second one.
				if (type==1) {
					sendZwaveLearn();
					isDelFlag=true;
					showBuild(0);
					if (mc!=null) {
						mc.cancel();
					}
					mc = new MyCountDownTimer(30000, 1000);
					mc.start();
				}
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				build.dismiss();
			}
		});
		// Closing the waiting or DSK dialog also cancels the timer, so the timeout dialog does not
		// appear afterwards.
		one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				build.dismiss();
				if (mc!=null) {
					mc.cancel();
				}
			}
		});
	}
	
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			showBuild(1);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register in onCreate, so this fragment stops receiving replies once
		// destroyed.
		EventBusFactory.getInstance().unregister(this);
	}
	
}
