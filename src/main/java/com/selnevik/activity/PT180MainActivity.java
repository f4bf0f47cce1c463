/*
 * Hosts a PT180 camera screen whose bottom radio group swaps four tabs (live video, alerts,
 * archive, settings) into content_frame, using different fragment classes when the device is
 * detected as a PT180H. The tab methods share the static currIndex and static radio buttons, so
 * initView must run before any of them. While the activity is between onResume and onStop
 * (appStart), EventBus main-thread handlers react to alarm pushes, user and logout messages, P2P
 * status and firmware responses. A firmware response or resume triggers an HTTPS lookup of the
 * latest firmware; a newer version opens a forced or optional update dialog. Accepting the dialog
 * posts an update command as a delayed SendMessage event and shows UpdateProgressFragment.
 */
package com.selnevik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.Cache;
import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.event.OnUserLogoutMsgEvent;
import com.base.event.OnUserMsgEvent;
import com.base.event.P2PstatusEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.SendMessage;
import com.selnevik.contract.OnFragmentBackListener;
import com.base.interfaces.onDeleteUserCallBack;
import com.base.jninative.NativeAgent;
import com.base.mqttServer.PushMsgService;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AppManager;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.controller.AlarmPushMsgEventController;
import com.selnevik.custom.view.PPCamRadioGroup;
import com.selnevik.pt180.fragment.AlbumFragment;
import com.selnevik.pt180.fragment.ArchiveFragment;
import com.selnevik.pt180.fragment.CloudAlarmHistoryFragment;
import com.selnevik.pt180.fragment.LiveVideoFragment;
import com.selnevik.pt180.fragment.NewLiveVideoFragment;
import com.selnevik.pt180.fragment.NotificationFragment;
import com.selnevik.pt180.fragment.PT180BaseFragment;
import com.selnevik.pt180.fragment.SettingFragment;
import com.selnevik.pt180.fragment.ShareSettingFragment;
import com.selnevik.pt180.fragment.UpdateProgressFragment;
import com.selnevik.pt180.fragment.VideoSettingListFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements onDeleteUserCallBack so the delete-user dialog opened in
 * onEventMainThread(OnDeleteUserMsgEvent) can call back into onDeleteOkCallBAck.
 */
public class PT180MainActivity extends FragmentActivity implements View.OnClickListener ,onDeleteUserCallBack{
	
	private static final Log LOG = Log.getLog();
	private FragmentManager fragmentManager;
	private FragmentTransaction ft;
	private RelativeLayout actionBackground;
	
	/**
	 * Soft-referenced bitmaps keyed by string, shared by every instance because the map is static;
	 * onStop clears it each time the screen leaves the foreground.
	 */
	public static HashMap<String, SoftReference<Bitmap>> cache  =  new HashMap<String, SoftReference<Bitmap>> ();
	public static PT180BaseFragment PT180BaseFragmentCtx;
	
	/**
	 * One of the ID_PT180_* values; each tab method returns early when it already matches, so it
	 * must stay in step with the fragment actually shown. Being static, it outlives any single
	 * instance.
	 */
	protected static int currIndex ;
	
	/**
	 * Assigned in initView; the static startLiveVideo reads them, so it needs an instance whose
	 * initView has already run.
	 */
	private static RadioButton livevideoBtn;
	private static RadioButton recordssaveBtn;
	private static RadioButton recordBtn;
	private static RadioButton settingBtn;
	private PPCamRadioGroup pt180mainRadioGroup;

	private View view;
	
	/**
	 * The four IDs below are the values startFragment accepts as its first argument and the values
	 * currIndex holds.
	 */
	public static int is_EventBusCount=0;
	public static final int ID_PT180_LIVEVIDEO 		=	0;
	public static final int ID_PT180_ALERTS 		=	1;
	public static final int ID_PT180_ARCHIVE 		=	2;
	public static final int ID_PT180_SETTING 		=	3;
	
	private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0;
	/**
	 * Set only on a fresh onCreate; after a recreation with saved state it keeps whatever the
	 * previous instance stored.
	 */
	public static boolean IS_PT180_H =false;
	private String current_Fw;
	public static boolean isUpdating =false;
	
	/**
	 * Points at the live instance; onDestroy clears it only if it still refers to that instance,
	 * so a newer instance's value is kept.
	 */
	public static Context context;
	protected MainApplication mApp;
	private KeyguardManager mKeyManager;
	private String deviceIDNotif;
	/**
	 * Last firmware version accepted as valid; it survives later readings that are null, empty or
	 * "FAIL", so those do not erase it.
	 */
	private String Current;
	private String deviceId;
	/**
	 * The single firmware dialog; both dialog builders dismiss the previous one before replacing
	 * it, so at most one is open.
	 */
	private Dialog buildFw;
	/**
	 * True from onResume to onStop; event handlers and the asynchronous update check do nothing
	 * while it is false.
	 */
	private boolean appStart =false;
	public boolean isShow =true;
	
	protected Dialog build;

	private OnFragmentBackListener mOnFragmentBackListener;
	/**
	 * Counts reconnect attempts made in the P2P status handler; reset in onCreate and capped at
	 * three.
	 */
	private int isP2pCount =0;
	private Dialog pushMsgBuild180 =null;

	// Rewinds the player when playback finishes
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			player.seekTo(0);
		}
	};
	
	/**
	 * Picks the first fragment, wires the tab bar, registers with EventBus and, when started from
	 * a notification, jumps to the alerts tab.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pt180_activity_main);
		if(null == mApp){
			mApp = (MainApplication) getApplication();
		}
		context = this;
		SystemUtility.context =this;
		fragmentManager = getSupportFragmentManager();
		// The gid from the cache drives the account lookup, the firmware cache key and every
		// NativeAgent connect.
		deviceId = mApp.getCache().getGid();
		
		Account account = MainApplication.AccountManager.getAccount(deviceId);
		String isPt180Model = null;
		if(account != null && account.getModel() != null){
			isPt180Model = account.getModel();
		}
		
		ft = fragmentManager.beginTransaction();
		// Only a fresh start adds a fragment; on recreation the FragmentManager restores the
		// earlier one, and ft is begun but never committed.
		if (savedInstanceState == null) {
			currIndex = ID_PT180_LIVEVIDEO;
			// Since && binds tighter than ||, this is true when SystemUtility recognises the id,
			// or when the model is non-null and exactly "PT180H".
			if (SystemUtility.isPT180HDevice(deviceId)||isPt180Model != null&&isPt180Model.equals("PT180H")) {
				IS_PT180_H =true;
				SelnevikManager.getAlarmManager(this).clearAlarmInfoList();
				
				// With APsetCamera set, VideoSettingListFragment is placed on the back stack
				// instead of the live view, so Back can pop it.
				if(mApp.APsetCamera){
					VideoSettingListFragment livevideoFragment = new VideoSettingListFragment();
					ft.replace(R.id.content_frame, livevideoFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				}else{
					NewLiveVideoFragment mLiveVideoFragment = new NewLiveVideoFragment();
					ft.replace(R.id.content_frame, mLiveVideoFragment, "LiveVideoFragmentTag").commit();
				}
				
				
			} else {
				IS_PT180_H =false;
				LiveVideoFragment mLiveVideoFragment = new LiveVideoFragment();
				ft.replace(R.id.content_frame, mLiveVideoFragment, "LiveVideoFragmentTag").commit();
			}
		}
		
		// initView has to come before the alerts jump below, because the tab methods use the radio
		// buttons it assigns.
		initView();
		AppManager.getAppManager().addActivity(this);
		EventBusFactory.getInstance().register(this);
		
		PushMsgService.DialogHashMap.clear();
		PushMsgService.ButtonHashMap.clear();
		isP2pCount=0;
		
		// A non-empty notificationGid extra means the activity was launched for an alarm, so the
		// alerts tab is opened right away.
		deviceIDNotif = this.getIntent().getStringExtra("notificationGid");
		if (deviceIDNotif != null && deviceIDNotif.length() != 0) {
			PPCamRadioButtonAlerts();
		}
	}
    

	/**
	 * Handles a new intent for an already running instance; unlike onCreate, any non-null
	 * notificationGid, including an empty one, opens alerts.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		Bundle data =intent.getExtras();
	    if ( data != null) {
	    	deviceIDNotif = data.getString("notificationGid");
			if (deviceIDNotif != null) {
				PPCamRadioButtonAlerts();
			}
	    }
	}
	
	/**
	 * Looks up the title bar, the four radio buttons and the tab group, and replaces a null
	 * nickname with an empty string so later reads never see null.
	 */
	private void initView() {
		actionBackground = (RelativeLayout) this.findViewById(com.module.cloud.R.id.action_title_background);
		actionBackground.setBackgroundResource(R.color.pt180_gray2);
		fragmentManager = getSupportFragmentManager();
		
		livevideoBtn = (RadioButton) findViewById(R.id.pt180livevideo);
		recordssaveBtn = (RadioButton) findViewById(R.id.pt180recordssave);
		recordBtn = (RadioButton) findViewById(R.id.pt180record);
		settingBtn = (RadioButton) findViewById(R.id.pt180setting);
		pt180mainRadioGroup = (PPCamRadioGroup) findViewById(R.id.pt180mainRadioGroup);
		// The group reports the clicked button's id, which checkChangelisten maps to a tab method.
		pt180mainRadioGroup.setOnClickListener(checkChangelisten);
		pt180mainRadioGroup.setVisibility(View.VISIBLE);
		if(this.getCache().getUserNickname() ==null){
			this.getCache().setUserNickname("");
		}
	}
	
	public void hideActionTitle() {
		actionBackground.setVisibility(View.GONE);
	}
	
	public void showActionTitle() {
		actionBackground.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Used in onResume for H devices, whose screen runs without the tab bar.
	 */
	public void hideMainBottom() {
		pt180mainRadioGroup.setVisibility(View.GONE);
	}

	public void showMainBotton() {
		pt180mainRadioGroup.setVisibility(View.VISIBLE);
	}

	public final Cache getCache() {
		return this.mApp.getCache();
	}

	/**
	 * Each resume marks the screen active, reconnects H devices and checks their firmware, may ask
	 * for device credentials, and closes the screen if a logout has been flagged.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isShow =true;
		SystemUtility.activity=this;
		appStart =true;
		if(IS_PT180_H){
			hideMainBottom();
			// Paired with onDisConnect in onStop, so the P2P link is only held while the activity
			// is visible.
			NativeAgent.getInstance().onConnect(deviceId, 0);
			// The firmware version is cached under the device id followed by "fw_version"; for id
			// "abc" the key is "abcfw_version".
			current_Fw =mApp.getMemoryCache().get(deviceId+"fw_version");
			if(current_Fw !=null &&!current_Fw.equalsIgnoreCase("FAIL")&& current_Fw.length() !=0){
				Current = current_Fw;
			}
			
			// Versions of one character or less are skipped; the lookup is also skipped when the
			// account is null or its auth value is 2.
			if(Current !=null && Current.length()>1){
				Account mAccount = mApp.getAccount();
				if (mAccount != null && mAccount.getAuth() != 2)// 共享设备直接return
						getLatestfw(Current);
						
			}
			
			
		}
		// The lock-screen prompt appears only when the cached touch flag is "1",
		// MainApplication.isImportance is set and the keyguard is secure.
		if(this.mApp.getCache().getTouch() !=null &&this.mApp.getCache().getTouch().equals("1")){
			if(MainApplication.isImportance){
				mKeyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				if (mKeyManager.isKeyguardSecure()) { 
					showAuthenticationScreen();
				}
			}
		}
		if(SystemUy.isLogout){
			finish();
		}
	}

	/** 验证解锁 */
	@SuppressLint("NewApi")
	private void showAuthenticationScreen() {
		// createConfirmDeviceCredentialIntent returns null when no secure lock is set, in which
		// case nothing starts; the result arrives in onActivityResult with request code 0.
		Intent intent = mKeyManager.createConfirmDeviceCredentialIntent(getString(R.string.app_name), getString(R.string.app_name));
		if (intent != null) {
			startActivityForResult(intent,REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
		}
	}

	/** 处理验证结果 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Success clears isImportance so the next resume does not prompt again; cancelling clears
		// it too, but logs out, empties the stored password and opens LoginActivity. Other result
		// codes are ignored.
		if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
			if (resultCode == Activity.RESULT_OK) {
				MainApplication.isImportance =false;
			} else if (resultCode == Activity.RESULT_CANCELED) {
				
				MainApplication.isImportance =false;
				mApp.sendLogout();
				mApp.getCache().setPassword("");
				startActivity(new Intent(this, LoginActivity.class));
			}
		}
	}

	/**
	 * Only resets currIndex and the checked state of the buttons; it commits no fragment
	 * transaction.
	 */
	public static void startLiveVideo() {

		currIndex = ID_PT180_LIVEVIDEO;
		livevideoBtn.setChecked(true);
		recordssaveBtn.setChecked(false);
		recordBtn.setChecked(false);
		settingBtn.setChecked(false);
	}
	
	/**
	 * Nothing happens for a null or empty argument list. For archive, startFragment(2, 5) removes
	 * the tagged ArchiveFragment and pushes an AlbumFragment onto the back stack, leaving
	 * currIndex unchanged, while startFragment(2) puts in a fresh ArchiveFragment and sets
	 * currIndex to 2.
	 */
	public void startFragment(int... msg){
		if (msg != null && msg.length != 0){
			if (msg[0] == ID_PT180_LIVEVIDEO) {
				PPCamRadioButtonLiveVideo();
				
			} else if (msg[0] == ID_PT180_ALERTS) {
				PPCamRadioButtonAlerts();
			} else if (msg[0] == ID_PT180_ARCHIVE) {
				// The existing archive fragment is removed first, so the archive branch always
				// builds a new one instead of reusing it.
				ArchiveFragment recordFragment = (ArchiveFragment) fragmentManager.findFragmentByTag("RecordFragmentTag");
				if (null != recordFragment) {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.remove(recordFragment);
					transaction.commit();
				}
				if (msg.length > 1 && (msg[1] == 5 || msg[1] == 6)) {
					AlbumFragment albumFragment = new AlbumFragment();
					Bundle mBundle =new Bundle();
					mBundle.putInt("", msg[1]);
					albumFragment.setArguments(mBundle);
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.content_frame, albumFragment);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					transaction.addToBackStack(null);
					transaction.commit();
					return;
				} else {
					recordFragment = new ArchiveFragment();
					fragmentManager.beginTransaction().replace(R.id.content_frame, recordFragment,"RecordFragmentTag").commit();
					currIndex = ID_PT180_ARCHIVE;
				}
				
			} else if (msg[0] == ID_PT180_SETTING) {
				PPCamRadioButtonSetting();
			}
		}
	}
	
	/**
	 * The buttons are updated before the early return, so the check marks stay right even when the
	 * current tab is clicked again. A tagged fragment is reused and only replaced in when it is
	 * not visible.
	 */
	private void PPCamRadioButtonLiveVideo() {
		livevideoBtn.setChecked(true);
		recordssaveBtn.setChecked(false);
		recordBtn.setChecked(false);
		settingBtn.setChecked(false);
		if (currIndex == ID_PT180_LIVEVIDEO)
			return;
		if (!IS_PT180_H) {
			LiveVideoFragment livevideoFragment = (LiveVideoFragment) fragmentManager.findFragmentByTag("LiveVideoFragmentTag");
			if (livevideoFragment == null) {
				livevideoFragment = new LiveVideoFragment();
				fragmentManager.beginTransaction().replace(R.id.content_frame, livevideoFragment, "LiveVideoFragmentTag").commit();
			}else{
				if(!livevideoFragment.isVisible()){
					fragmentManager.beginTransaction().replace(R.id.content_frame, livevideoFragment, "LiveVideoFragmentTag").commit();
				}
			}
			
		} else {
			// Both variants share the tag "LiveVideoFragmentTag", so this cast relies on
			// IS_PT180_H matching the class created in onCreate.
			NewLiveVideoFragment livevideoFragment = (NewLiveVideoFragment) fragmentManager.findFragmentByTag("LiveVideoFragmentTag");
			if (livevideoFragment == null) {
				livevideoFragment = new NewLiveVideoFragment();
				fragmentManager.beginTransaction().replace(R.id.content_frame, livevideoFragment, "LiveVideoFragmentTag").commit();
			}else{
				if(!livevideoFragment.isVisible()){
					fragmentManager.beginTransaction().replace(R.id.content_frame, livevideoFragment, "LiveVideoFragmentTag").commit();
				}
			}
		}
		currIndex = ID_PT180_LIVEVIDEO;
		
	}

	private void PPCamRadioButtonAlerts() {
		// The PT180H alarm list is cleared on every call, even when alerts is already the current
		// tab.
		SelnevikManager.getAlarmManager(this).clearPt180hAlarmInfoList();
		livevideoBtn.setChecked(false);
		recordssaveBtn.setChecked(true);
		recordBtn.setChecked(false);
		settingBtn.setChecked(false);
		if (currIndex == ID_PT180_ALERTS)
			return;
		// H devices use CloudAlarmHistoryFragment under its own tag, so it never collides with
		// NotificationFragment.
		if (IS_PT180_H) {
			CloudAlarmHistoryFragment newnotificationFragment = (CloudAlarmHistoryFragment) fragmentManager.findFragmentByTag("NewNotificationFragmentTag");
			if (newnotificationFragment == null) {
				newnotificationFragment = new CloudAlarmHistoryFragment();
				fragmentManager.beginTransaction().replace(R.id.content_frame, newnotificationFragment, "NewNotificationFragmentTag").commit();
			}else{
				if(!newnotificationFragment.isVisible()){
					fragmentManager.beginTransaction().replace(R.id.content_frame, newnotificationFragment, "NewNotificationFragmentTag").commit();
				}
			}
		} else {
			NotificationFragment notificationFragment = (NotificationFragment) fragmentManager.findFragmentByTag("NotificationFragmentTag");
			if (notificationFragment == null) {
				notificationFragment = new NotificationFragment();
				fragmentManager.beginTransaction().replace(R.id.content_frame, notificationFragment, "NotificationFragmentTag").commit();
			}else{
				if(!notificationFragment.isVisible()){
					fragmentManager.beginTransaction().replace(R.id.content_frame, notificationFragment, "NotificationFragmentTag").commit();
				}
			}
		}
		currIndex = ID_PT180_ALERTS;
	}

	/**
	 * The dialog gets this activity as its callback, which leads to onDeleteOkCallBAck when the
	 * user confirms.
	 */
	public void	onEventMainThread(OnDeleteUserMsgEvent event){
		if(appStart){
			PushMsgService.showDeleteUserBuild(this,this);
		}
	};
	
	/**
	 * Same reuse-or-create pattern as the other tabs, keyed by "RecordFragmentTag".
	 */
	private void PPCamRadioButtonArchive() {
		livevideoBtn.setChecked(false);
		recordssaveBtn.setChecked(false);
		recordBtn.setChecked(true);
		settingBtn.setChecked(false);
		if (currIndex == ID_PT180_ARCHIVE)
			return;
		ArchiveFragment recordFragment = (ArchiveFragment) fragmentManager.findFragmentByTag("RecordFragmentTag");
		if (null == recordFragment) {
				recordFragment = new ArchiveFragment();
			fragmentManager.beginTransaction().replace(R.id.content_frame, recordFragment,"RecordFragmentTag").commit();
		}else{
			if(!recordFragment.isVisible()){
				fragmentManager.beginTransaction().replace(R.id.content_frame, recordFragment,"RecordFragmentTag").commit();
			}
		}
		currIndex = ID_PT180_ARCHIVE;
	}

	private void PPCamRadioButtonSetting() {
		livevideoBtn.setChecked(false);
		recordssaveBtn.setChecked(false);
		recordBtn.setChecked(false);
		settingBtn.setChecked(true);
		if (currIndex == ID_PT180_SETTING)
			return;
		// Needs a non-null current account. Auth 0 gets SettingFragment and any other value gets
		// ShareSettingFragment; both are stored under "SettingFragmentTag", so the lookup cast
		// assumes the auth value has not changed since the fragment was added.
		Account mAccount = mApp.getAccount();
		if (mAccount.getAuth() == 0) {
			// 管理者 设置
			SettingFragment settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("SettingFragmentTag");
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
				fragmentManager.beginTransaction().replace(R.id.content_frame, settingFragment, "SettingFragmentTag").commit();
			}else{
				if(!settingFragment.isVisible()){
					fragmentManager.beginTransaction().replace(R.id.content_frame, settingFragment, "SettingFragmentTag").commit();
				}
			}
		} else {
			ShareSettingFragment shareSettingFragment = (ShareSettingFragment) fragmentManager.findFragmentByTag("SettingFragmentTag");
			if(null == shareSettingFragment){
				shareSettingFragment = new ShareSettingFragment();
				fragmentManager.beginTransaction().replace(R.id.content_frame, shareSettingFragment, "SettingFragmentTag").commit();
			}else{
				if(!shareSettingFragment.isVisible()){
					fragmentManager.beginTransaction().replace(R.id.content_frame, shareSettingFragment, "SettingFragmentTag").commit();
				}
			}

		}
		currIndex = ID_PT180_SETTING;
	}

	/**
	 * Maps the clicked button id to the matching tab method; an id matching none of the four
	 * buttons is ignored.
	 */
	PPCamRadioGroup.OnClickListener checkChangelisten = new PPCamRadioGroup.OnClickListener() {
		@Override
		public void onClick(View v,int id) {
			if (livevideoBtn.getId()==id) {
				PPCamRadioButtonLiveVideo();
			} else if (recordssaveBtn.getId() == id) {
				PPCamRadioButtonAlerts();
			} else if (recordBtn.getId() == id) {
				PPCamRadioButtonArchive();
			} else if (settingBtn.getId() == id) {
				if (mApp.LANmode) {
					PPCamRadioButtonSetting();
				} else {
					PPCamRadioButtonSetting();
				}
			}
		}
	};
	
	/**
	 * A fragment registers here to handle Back first; onBack returning true consumes the press.
	 */
	public void setOnFragmentBackListener(OnFragmentBackListener listener) {
		mOnFragmentBackListener = listener;
	}

	@Override
	public void onBackPressed() {
		if (null != mOnFragmentBackListener) {
			if (mOnFragmentBackListener.onBack()) {
				return;
			}
		}
		// When no listener consumes Back, the task moves to the background instead of finishing,
		// so the activity and its fragments stay alive.
		moveTaskToBack(false);
	}

	/**
	 * Clears the shared bitmap cache, closes the upload dialog and stops event handling through
	 * appStart; when the touch flag is "1" and isShow is set, the app is reported as going to the
	 * background. H devices drop their P2P link here and reconnect in onResume.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		cache.clear();
		SelnevikDialog.showUploading.close();
		appStart = false;
		if(this.mApp.getCache().getTouch() !=null &&this.mApp.getCache().getTouch().equals("1")&&isShow){
			MainApplication.isBackground(mApp);
		}
		if (IS_PT180_H)
			NativeAgent.getInstance().onDisConnect();
	}

	/**
	 * Unregistering pairs with the register in onCreate. SystemUtility.context falls back to the
	 * application rather than null when it still points here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
		NativeAgent.getInstance().imageCache.clear();
		if (context == this) context = null;
		if (SystemUtility.context == this) SystemUtility.context = mApp;
	}
	
	/**
	 * For a running H device, status 21 triggers a reconnect, at most three times per onCreate
	 * because onResume does not reset the counter.
	 */
	public void onEventMainThread(P2PstatusEvent event) {
		if(appStart && IS_PT180_H){
			int  status= event.getStatus();
			if( status == 21  && (isP2pCount < 3)){
				NativeAgent.getInstance().onConnect(deviceId, 0);
				isP2pCount++;
			}
		}
	}
	
	/**
	 * A new controller handles each alarm push, and only while the activity is started.
	 */
	public void onEventMainThread(OnAlarmPushMsgEvent event) {

		if (appStart) {
			AlarmPushMsgEventController mAlarmPushMsgEventController = new AlarmPushMsgEventController(this,event, mApp);
			mAlarmPushMsgEventController.dealAlarmPushMsgEvent();

		}
	}
	
	public void onEventMainThread(OnUserMsgEvent event) {
		if(appStart){
			PushMsgService.showUserBuild(this);
		}
	}
	
	//获取当前固件的版本
	public void onEventMainThread(ResponseMessageEvent event) {
		  current_Fw =mApp.getMemoryCache().get(deviceId+"fw_version");
		  // For non-H devices Current is updated only for versions containing "-" and "t". The
		  // update lookup below is given current_Fw itself for them, and Current, the last valid
		  // version, for H devices.
		  if(!IS_PT180_H){
			  if(current_Fw !=null && current_Fw.contains("-") &&current_Fw.contains("t")){
				  Current =current_Fw;
			  }
		  }else{
			  if(current_Fw !=null &&!current_Fw.equalsIgnoreCase("FAIL")&& current_Fw.length() !=0){
				  Current = current_Fw;
				} 
		  }
		   
		  // H devices are checked with the last valid version; non-H devices pass the raw cached
		  // value, so any string of two or more characters starts the lookup whether or not it was
		  // copied into Current.
		  String fw = IS_PT180_H ? Current : current_Fw;
		  if(fw !=null && fw.length()>1){
			  Account mAccount = mApp.getAccount();
			  if (mAccount != null && mAccount.getAuth() != 2)// 共享设备直接return
					getLatestfw(fw);
						
		  }
		  
	};
	
	/** 判断更新版本*/
	public void getLatestfw(final String currentViersion) {
		String url = null;
		if (IS_PT180_H) {
			url = SystemUtility.getNewfwInfo(deviceId, currentViersion);
		} else {
			url = SystemUtility.getfwInfo(deviceId, currentViersion);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int paramInt,Header[] paramArrayOfHeader,byte[] responseBody) {
				String str = new String(responseBody);
				try {
					JSONObject obj = new JSONObject(str);
					// Expects a "mcuFW" string that itself holds a JSON object; a missing key or
					// malformed JSON throws JSONException, which is caught, so no dialog appears.
					String mcuFW = obj.getString("mcuFW");
					JSONObject mcuFW_json = new JSONObject(mcuFW);
					Iterator<?> iterator = mcuFW_json.keys();
					String iterator_value = null;
					String fwVer = null;
					String urlForC = null;
					String forceUpdate = null;
					// Of the keys, only fwVer, forceUpdate and url are kept; summary is read but
					// its value is dropped.
					while (iterator.hasNext()) {
						iterator_value = iterator.next().toString();
						if (iterator_value.equals("fwVer")) {
							fwVer = mcuFW_json.getString(iterator_value);
						} else if (iterator_value.equals("summary")) {
							mcuFW_json.getString(iterator_value);
						} else if (iterator_value.equals("forceUpdate")) {
							forceUpdate = mcuFW_json.getString(iterator_value);
						} else if (iterator_value.equals("url")) {
							urlForC = mcuFW_json.getString(iterator_value);
						}
					}
					
					String version = currentViersion;
					// A version such as "v-1.0.5t" is cut between the first "-" and the first "t":
					// x is 1, y is 7, and the result is "1.0.5". Other strings are compared
					// unchanged.
					if(version != null && version.contains("-") && version.contains("t")){
						int x = version.indexOf("-");
						int y = version.indexOf("t");
						version = version.substring(x + 1, y);
					}

					// appStart is checked again because the response can arrive after the activity
					// has stopped.
					if (fwVer != null && appStart && urlForC != null && forceUpdate != null) {
						// An update is offered only when SystemUtility.compareVersion(version,
						// fwVer) returns -1 or less.
						if (version != null  && SystemUtility.compareVersion(version, fwVer) <= -1) {
							if (forceUpdate.equals("1")) {
								upDateFw(fwVer, urlForC);
							} else {
								// The device id is added before the optional dialog opens, so
								// declining it does not bring it back for that device while the
								// static list still holds the id.
								if(!MainApplication.mAuthDeviceUpdateList.contains(deviceId)){
									MainApplication.mAuthDeviceUpdateList.add(deviceId);
									ShowUpdateDevice(fwVer, urlForC);
								}
							}
						}
					}
				} catch (JSONException e) {
					
				}

			}

			@Override
			public void onFailure(int paramInt,Header[] paramArrayOfHeader,byte[] body, Throwable paramThrowable) {
				// The upload dialog is closed only when the failure came with a response body.
				if (body != null) {
					SelnevikDialog.showUploading.close();
				}
			}
		});
	}

	/**
	 * Forced update: the dialog cannot be dismissed by touching outside it, and cancelling also
	 * finishes the activity. Nothing opens while isUpdating is set.
	 */
	private void upDateFw(final String latestFw, final String latest_url) {
		if (isUpdating) {
			return;
		}
		if (null != buildFw) {
			buildFw.dismiss();// 把其他的blid 去掉
		}

		// show is called before the layout and content are set; the window is then stretched to
		// full screen over a translucent background color.
		buildFw = new Dialog(this, R.style.dialog);
		buildFw.show();
		Window window = buildFw.getWindow();
		View decor = window.getDecorView();
		int color = getResources().getColor(R.color.color_a0000000);
		decor.setBackgroundColor(color);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);// 设置宽度
		window.setContentView(R.layout.pt180_formatsd_dialog);

		buildFw.setCanceledOnTouchOutside(false);
		Button d_cancel_btn = (Button) buildFw.findViewById(R.id.custom_dialog_cancel_1);
		Button d_ok_btn = (Button) buildFw.findViewById(R.id.custom_dialog_ok_1);
		TextView d_version = (TextView) buildFw.findViewById(R.id.prv_warning);
		TextView title = (TextView) buildFw.findViewById(R.id.dialog_tv);
		d_ok_btn.setText(com.module.base.R.string.selnevik_update);
		d_cancel_btn.setText(com.module.base.R.string.selnevik_cancle);
		d_version.setText(R.string.selnevik_reminder);
		title.setText(com.module.base.R.string.selnevik_main_update);

		d_cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buildFw.dismiss();
				finish();
			}
		});

		d_ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The command is chosen by variant, then UpdateProgressFragment goes onto the back
				// stack so Back returns to the previous tab.
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				if (!IS_PT180_H) {
					sendGetFwupdate(latestFw, latest_url);
				} else {
					sendSetFirmwareUpdate_H(latest_url);
				}

				transaction.replace(R.id.content_frame, new UpdateProgressFragment());
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.addToBackStack(null);
				transaction.commit();

				buildFw.dismiss();
			}
		});
	}
 

	/**
	 * Optional update: same flow as upDateFw, but cancelling only closes the dialog and the
	 * activity stays open.
	 */
	private void ShowUpdateDevice(final String latestFw, final String latest_url) {
		if (isUpdating) {
			return;
		}
		if (null != buildFw) {
			buildFw.dismiss();// 把其他的blid 去掉
		}
		buildFw = new Dialog(this, R.style.dialog);
		buildFw.show();
		Window window = buildFw.getWindow();
		buildFw.setCanceledOnTouchOutside(false);
		View decor = window.getDecorView();
		int color = getResources().getColor(R.color.color_a0000000);
		decor.setBackgroundColor(color);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);// 设置宽度
		window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);
		Button d_cancel_btn = (Button) buildFw.findViewById(R.id.custom_dialog_cancel_1);
		Button d_ok_btn = (Button) buildFw.findViewById(R.id.custom_dialog_ok_1);

		d_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buildFw.dismiss();
			}
		});

		d_ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				if (!IS_PT180_H) {
					sendGetFwupdate(latestFw, latest_url);
				} else {
					sendSetFirmwareUpdate_H(latest_url);
				}

				transaction.replace(R.id.content_frame, new UpdateProgressFragment());
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.addToBackStack(null);
				transaction.commit();

				buildFw.dismiss();
			}
		});
	}

	/**
	 * Does nothing when deviceId is null; otherwise it needs a stored account for deviceId to
	 * supply the client id. The action, new version and URL are packed into a bundle and turned
	 * into a message by BcpMessage.
	 */
	public void sendGetFwupdate(String newVersion, String url) {
		if(null == deviceId){
			return;
		}
		String clientId =MainApplication.AccountManager.getAccount(deviceId).getClientId();
		Bundle dataBundle = new Bundle();
		dataBundle.putString("action", "device_do_fwupdate");
		dataBundle.putString("new_version", newVersion);
		dataBundle.putString("url", url);
		String data = BcpMessage.buildActionMessage(clientId, deviceId, dataBundle);
		doSendChat(deviceId, data);
	}
	
	/**
	 * H variant of the update command: action "fw_up" with only the firmware URL, built by
	 * buildActionMessage_H.
	 */
	public void sendSetFirmwareUpdate_H(String fwUrl) {
		if(null == deviceId){
			return;
		}
		String clientId =MainApplication.AccountManager.getAccount(deviceId).getClientId();
		Bundle dataBundle = new Bundle();
		dataBundle.putString("action", "fw_up");
		dataBundle.putString("fw_url", fwUrl);
		String message = BcpMessage.buildActionMessage_H(clientId, deviceId, dataBundle);
		LOG.i("--message+"+message.toString());
        doSendChat(deviceId, message);
	}
	
	
	/**
	 * The message is not sent here; a SendMessage event is posted after a 100 ms delay for
	 * whichever subscriber delivers it. A null gid or message drops it.
	 */
	protected void doSendChat(String gid, String msg) {
		if (null == gid || msg == null) {
			return;
		}
		EventBusFactory.getInstance().postDelayed(new SendMessage(gid, msg),100L);
	}
	
	/**
	 * Left empty; tab clicks arrive through checkChangelisten, not through this listener.
	 */
	@Override
	public void onClick(View v) {
	}
	/**
	 * A logout message closes the screen only while it is started.
	 */
	public void	onEventMainThread(OnUserLogoutMsgEvent event){
		if(appStart){
			this.finish();
		}
	}
	
	
	/**
	 * Once the user confirms the delete-user dialog, the screen closes and LoginActivity opens.
	 */
	@Override
	public void onDeleteOkCallBAck() {
		this.finish();
		this.startActivity(new Intent(this,LoginActivity.class));
		
	}
}
