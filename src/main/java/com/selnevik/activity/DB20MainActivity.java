/*
 * Hosts a device's main screen: four tabs (live video, history, album, settings) whose fragments
 * are swapped into one frame, with the static currIndex tracking which is shown. Launch and new
 * intents pick the device gid and may put the live view into call mode. While resumed, the
 * activity connects the native agent for that gid and asks the server for the latest firmware. A
 * newer version opens an update dialog, and the update only starts when the cached power type is
 * "AC". appStart is true only between onResume and onStop, and event-bus alarm, delete-user and
 * logout events are acted on only while it is set.
 */
package com.selnevik.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.Cache;
import com.base.database.Account;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.event.OnUserLogoutMsgEvent;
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
import com.selnevik.db20.activity.FxService;
import com.selnevik.db20.activity.HomeWatcherReceiver;
import com.selnevik.db20.fragment.DB20AlbumFragment;
import com.selnevik.db20.fragment.DB20FirmwareUpdateFragment;
import com.selnevik.db20.fragment.DB20HistoryFragment;
import com.selnevik.db20.fragment.DB20LiveVideoFragment;
import com.selnevik.db20.fragment.DB20SettingFragment;
import com.selnevik.db20.fragment.DB20ShareSettingFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements onDeleteUserCallBack so PushMsgService's delete-user dialog can call back into
 * onDeleteOkCallBAck.
 */
public class DB20MainActivity extends FragmentActivity implements OnClickListener ,onDeleteUserCallBack{

	private static final Log LOG = Log.getLog();
	/**
	 * Tab indexes 0 to 3 are shared by currIndex, startFragment and the tab click handlers;
	 * currIndex can also hold 4, which marks call mode.
	 */
	public static final int ID_DB20_LIVEVIDEO = 0;
	public static final int ID_DB20_HISTORY = 1;
	public static final int ID_DB20_ALBUM = 2;
	public static final int ID_DB20_SETTING = 3;

	/**
	 * Static pointer to the live instance; onDestroy clears it only if no newer instance has
	 * replaced it.
	 */
	public static Context context;
	/**
	 * Static, so it outlives a single instance; each tab method compares against it to skip
	 * re-showing the current tab.
	 */
	public static int currIndex;
	
	/**
	 * Static button references are reassigned by initView each time an instance is created.
	 */
	private static RadioButton db20livevideoBtn;
	private static RadioButton db20historyBtn;
	private static RadioButton db20albumBtn;
	private static RadioButton db20settingBtn;
	private static PPCamRadioGroup db20mainRadioGroup;
	private  RelativeLayout history_bg,actionBackground;
	private LinearLayout db20mainRadioGroup_ll;
	
	/**
	 * Assigned true in onResume; onStop reads it before reporting the app as backgrounded.
	 */
	public boolean isShow=true;

	/**
	 * When true, both firmware dialogs return without showing anything.
	 */
	public static boolean isUpdating = false;
	/**
	 * Read from the launch intent, set by a doorbell-call alarm, and reset in onDestroy; while
	 * true, native connect/disconnect and firmware prompts are skipped.
	 */
	public static boolean isCall = false;

	private OnFragmentBackListener mOnFragmentBackListener;
	private FragmentManager ftm;

	/**
	 * Only assigned on a fresh start or in onNewIntent; after recreation from saved state it stays
	 * null until a new intent arrives.
	 */
	private DB20LiveVideoFragment liveVide;

	/**
	 * buildFw is shared by upDateFw, ShowUpdateDevice and connectedPword; each dismisses the
	 * previous dialog before creating its own, so only one of them is open at a time.
	 */
	private Dialog buildFw , build2;
	/**
	 * current_Fw is re-read on every resume; Current keeps the last valid value, so a later "FAIL"
	 * or empty read leaves the previous version in place.
	 */
	private String current_Fw, Current ;

	public  String gid;
	private String deviceIDNotif;//点击通知栏传递过来的gid
	protected MainApplication mApp;
	private KeyguardManager mKeyManager;
	private static final String TAG = "finger_log";
	/**
	 * Distinguishes the device-credential result in onActivityResult from the overlay-permission
	 * request, which uses code 2019.
	 */
	private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0;
	private long db20TimeStamp,db20PhoneTime;
	private int db20Alarm_count = 0;

	private HomeWatcherReceiver mHomeKeyReceiver = null;
	/**
	 * Guards against registering or unregistering the home-key receiver twice.
	 */
	private boolean mReceiveTag = false;
	/**
	 * Maps the clicked radio button id to its tab method; an id matching none of the four buttons
	 * is ignored.
	 */
	PPCamRadioGroup.OnClickListener checkChangelisten = new PPCamRadioGroup.OnClickListener() {
		@Override
		public void onClick(View paramView, int id) {
			if(db20livevideoBtn.getId()== id){
				PPCamRadioButtonLiveVideo();
			}else if (db20historyBtn.getId() == id) {
				PPCamRadioButtonHistory();
			}else if (db20albumBtn.getId() == id) {
				PPCamRadioButtonAlbum();
			}else if (db20settingBtn.getId() == id) {
				PPCamRadioButtonSetting();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db20_activity_main);
		// Registration must come before any event arrives; the matching unregister is in
		// onDestroy.
		EventBusFactory.getInstance().register(this);
		registerHomeKeyReceiver(this);
		if (mApp == null) {
			mApp = (MainApplication) getApplication();
		}
		// Both static context pointers are restored in onDestroy only when they still point at
		// this instance.
		context = this;
		
		SystemUtility.context=this;
		Intent intent = getIntent();
		ftm = getSupportFragmentManager();

		isCall = getIntent().getBooleanExtra("isCall", false);

		// Only on a fresh start; on recreation the fragment manager restores the previous fragment
		// by tag, so adding a new one here would stack a duplicate.
		if (savedInstanceState == null) {
			currIndex = ID_DB20_LIVEVIDEO;
			liveVide = new DB20LiveVideoFragment();
			String calllGid = intent.getStringExtra("gid");
			liveVide.setCallLive(isCall, calllGid);
			ftm.beginTransaction().replace(R.id.db20_frame, liveVide, "DB20LiveVideoFragmentTag").commit();
		}
		// Cache gid is the default; a gid from the launch intent overrides it below.
		gid = mApp.getCache().getGid();
		initView();
		AppManager.getAppManager().addActivity(this);
		// Empties PushMsgService's dialog and button maps so none of them carries over into this
		// screen.
		PushMsgService.DialogHashMap.clear();
		PushMsgService.ButtonHashMap.clear();
		SystemUy.isSendGCMNotifiaction = "1";
		// "notificationGid" takes precedence; "gid" is read only when it is absent.
		deviceIDNotif = intent.getStringExtra("notificationGid");
		if (deviceIDNotif == null) deviceIDNotif = intent.getStringExtra("gid");// the device list and an accepted call send "gid"
		db20TimeStamp = intent.getLongExtra("timeStamp",0);//获取通知栏里的报警时间戳。
		db20PhoneTime = intent.getLongExtra("phoneTime",0);
		long currentPhone = System.currentTimeMillis()/1000;
		// An empty gid extra is treated as absent, so gid keeps the cached value; for example an
		// extra of "" leaves the cache gid in use.
		if (deviceIDNotif != null && deviceIDNotif.length() != 0) {
			gid = deviceIDNotif;
		}
		// Runs on each creation; on API 23+ without overlay permission it shows the permission
		// dialog.
		checkPermission();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle e = intent.getExtras();
		if (e != null) {
			deviceIDNotif = e.getString("notificationGid");
			if (deviceIDNotif == null) deviceIDNotif = e.getString("gid");// an accepted call sends "gid"
			if(deviceIDNotif != null) {
				gid = deviceIDNotif;
				db20TimeStamp = e.getLong("timeStamp");
				db20PhoneTime = e.getLong("phoneTime",0);
				long currentPhone = System.currentTimeMillis()/1000;
			}
		}

		// isCall is not re-read from the new intent; it holds whatever onCreate or the doorbell
		// alarm handler last set.
		if (isCall) {
			// Index 4 matches no tab, so a later live-video tab click does not return early and
			// reapplies the call state.
			currIndex = 4;
			// A null fragment means this instance was recreated from saved state or never built
			// one, so a fresh fragment is made; otherwise the existing one is switched to its call
			// view first.
			if(liveVide == null)
			{
				liveVide = new DB20LiveVideoFragment();
			}else
			{
				liveVide.startCallView();
			}

			ftm.beginTransaction().replace(R.id.db20_frame, liveVide, "DB20LiveVideoFragmentTag").commit();
			// Runs right after commit, which is asynchronous, so the call data is set before the
			// transaction executes.
			liveVide.setCallLive(true,deviceIDNotif);
		}

	}

	private void initView() {
		actionBackground = (RelativeLayout) findViewById(R.id.db20_action_title_background);
		actionBackground.setBackgroundResource(R.color.db20_title_back);
		ftm = getSupportFragmentManager();

		db20livevideoBtn=(RadioButton) findViewById(R.id.db20livevideo);
		db20historyBtn=(RadioButton) findViewById(R.id.db20history);
		db20albumBtn=(RadioButton) findViewById(R.id.db20album);
		db20settingBtn=(RadioButton) findViewById(R.id.db20setting);
		db20mainRadioGroup = (PPCamRadioGroup) findViewById(R.id.db20mainRadioGroup);
		db20mainRadioGroup_ll = (LinearLayout) findViewById(R.id.db20mainRadioGroup_ll);
		db20mainRadioGroup.setOnClickListener(checkChangelisten);
		db20mainRadioGroup_ll.setVisibility(View.VISIBLE);
		// Guarantees a non-null nickname by falling back to "app".
		if(getCache().getUserNickname()==null)
		{
			getCache().setUserNickname("app");
		}
		history_bg=(RelativeLayout) findViewById(R.id.bottom_history_bg);
	}
	
	public void hideBottomHistory() {
		history_bg.setVisibility(View.GONE);
	}

	/**
	 * The nickName argument is not used; only visibility changes.
	 */
	public void showBottomHistory(String nickName) {
		history_bg.setVisibility(View.VISIBLE);
	}
	
	public void hideActionTitle(){
		actionBackground.setVisibility(View.GONE);
	}
	
	public void showActionTitle(){
		actionBackground.setVisibility(View.VISIBLE);
	}
	
	public void hideMainBottom(){
		db20mainRadioGroup_ll.setVisibility(View.GONE);
	}
	
	public void showMainBotton(){
		db20mainRadioGroup_ll.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Depends on mApp, which onCreate assigns, so this must not be called before onCreate.
	 */
	public final Cache getCache() {
		return mApp.getCache();
	}

	/**
	 * Set in onResume and cleared in onStop; the event handlers and the firmware callback check it
	 * so nothing happens while the screen is hidden.
	 */
	private boolean appStart = false;

	@Override
	protected void onResume() {
		super.onResume();
		isShow=true;
		appStart = true;
		SystemUtility.activity=this;
		// Connects unless a call is active: isCall true skips it, and so do onHomeKeyDown and
		// isCallStatus both being true. For example, home key down with no call status still
		// connects.
		if((!DB20LiveVideoFragment.onHomeKeyDown||!DB20LiveVideoFragment.isCallStatus)&&!isCall)
		{
			NativeAgent.getInstance().onConnect(gid,0);
		}
		// Asks for the device lock-screen credential only when touch protection is "1", the app
		// flags importance, and the keyguard is secure.
		if (mApp.getCache().getTouch() != null && mApp.getCache().getTouch().equals("1")) {
			if (mApp.isImportance) {
				mKeyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				if (mKeyManager.isKeyguardSecure()) {
					showAuthenticationScreen();
				}
			}
		}
		// Firmware version is cached per device under gid + "fw_version".
		this.current_Fw = mApp.getMemoryCache().get(gid+"fw_version");
		if (current_Fw != null && !current_Fw.equalsIgnoreCase("FAIL") && current_Fw.length() != 0) {
			Current = current_Fw;
		}

		// The firmware check also needs a version longer than one character and an account for
		// this gid, which sendSetFirmwareUpdate_H later relies on.
		if (Current != null && Current.length() > 1 && mApp.AccountManager.getAccount(gid) != null) {
			getLatestfw(Current);
		}
	}

	/**
	 * Passes this activity as the callback, so confirming the dialog lands in onDeleteOkCallBAck.
	 */
	public void onEventMainThread(OnDeleteUserMsgEvent event) {
		if (appStart) {
			PushMsgService.showDeleteUserBuild(this, this);
		}
	}

	@SuppressLint("NewApi")
	private void showAuthenticationScreen() {
		Intent intent = mKeyManager.createConfirmDeviceCredentialIntent(getString(R.string.app_name),
				getString(R.string.app_name));
		if (intent != null) {
			startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
			if (resultCode == RESULT_OK) {
				mApp.isImportance = false;
			} else if (resultCode == RESULT_CANCELED) {
				mApp.isImportance = false;
				mApp.sendLogout();
				mApp.getCache().setPassword("");
				startActivity(new Intent(DB20MainActivity.this, LoginActivity.class));
			}
		}
	}

	/**
	 * 直播
	 */

	public void PPCamRadioButtonLiveVideo() {
		db20livevideoBtn.setChecked(true);
		db20historyBtn.setChecked(false);
		db20albumBtn.setChecked(false);
		db20settingBtn.setChecked(false);
		if (currIndex == ID_DB20_LIVEVIDEO) {
			return;
		}
		// Reuses the tagged fragment when one exists and replaces the frame only when it is not
		// already visible.
		DB20LiveVideoFragment fragment = (DB20LiveVideoFragment) ftm.findFragmentByTag("DB20LiveVideoFragmentTag");

		if (fragment == null) {
			fragment = new DB20LiveVideoFragment();
			ftm.beginTransaction().replace(R.id.db20_frame, fragment, "DB20LiveVideoFragmentTag").commit();
		} else {
			if (!fragment.isVisible()) {
				ftm.beginTransaction().replace(R.id.db20_frame, fragment, "DB20LiveVideoFragmentTag").commit();
			}
		}
		// Coming out of call mode, the call state is reapplied with the gid from getIntent, which
		// stays the launch intent because onNewIntent does not call setIntent.
		if(currIndex == 4){
			String gid = getIntent().getStringExtra("gid");
			fragment.setCallLive(true, gid);
		}
		currIndex = ID_DB20_LIVEVIDEO;

	}

	/**
	 * 历史
	 */
	private void PPCamRadioButtonHistory() {
		db20livevideoBtn.setChecked(false);
		db20historyBtn.setChecked(true);
		db20albumBtn.setChecked(false);
		db20settingBtn.setChecked(false);
		if (currIndex == ID_DB20_HISTORY) {
			return;
		}
		// Same find-by-tag and reuse pattern as the live-video tab.
		DB20HistoryFragment fragment = (DB20HistoryFragment) ftm.findFragmentByTag("DB20HistoryFragmentTag");
		if (fragment == null) {
			fragment = new DB20HistoryFragment();
			ftm.beginTransaction().replace(R.id.db20_frame, fragment, "DB20HistoryFragmentTag").commit();
		} else {
			if (!fragment.isVisible()) {
				ftm.beginTransaction().replace(R.id.db20_frame, fragment, "DB20HistoryFragmentTag").commit();
			}
		}
		currIndex = ID_DB20_HISTORY;
	}

	/**
	 * 相册
	 */
	private void PPCamRadioButtonAlbum() {
		db20livevideoBtn.setChecked(false);
		db20historyBtn.setChecked(false);
		db20albumBtn.setChecked(true);
		db20settingBtn.setChecked(false);
		if (currIndex == ID_DB20_ALBUM) {
			return;
		}
		// Same reuse pattern; startFragment has a separate album path that can force a new
		// instance.
		DB20AlbumFragment fragment = (DB20AlbumFragment) ftm.findFragmentByTag("DB20AlbumFragmentTag");
		if (fragment == null) {
			fragment = new DB20AlbumFragment();
			ftm.beginTransaction().replace(R.id.db20_frame, fragment, "DB20AlbumFragmentTag").commit();
		} else {
			if (!fragment.isVisible()) {
				ftm.beginTransaction().replace(R.id.db20_frame, fragment, "DB20AlbumFragmentTag").commit();
			}
		}
		currIndex = ID_DB20_ALBUM;
	}

	/**
	 * 设置
	 */
	private void PPCamRadioButtonSetting() {
		db20livevideoBtn.setChecked(false);
		db20historyBtn.setChecked(false);
		db20albumBtn.setChecked(false);
		db20settingBtn.setChecked(true);
		if (currIndex == ID_DB20_SETTING) {
			return;
		}

		// With no account the button shows checked but the frame and currIndex stay unchanged.
		Account account = mApp.getAccount();
		if (account == null) {
			return;
		}

		// auth 2: shared (guest) account
		if (account.getAuth() == 2) {
			// Both setting fragments use the same tag, so only one of them sits in the frame at a
			// time.
			DB20ShareSettingFragment fragment = (DB20ShareSettingFragment) ftm.findFragmentByTag("DB20SettingFragmentTag");
			if (fragment == null) {
				fragment = new DB20ShareSettingFragment();
				ftm.beginTransaction().replace(R.id.db20_frame, fragment, "DB20SettingFragmentTag").commit();
			} else {
				if (!fragment.isVisible()) {
					ftm.beginTransaction().replace(R.id.db20_frame, fragment, "DB20SettingFragmentTag").commit();
				}
			}
		}else {
			DB20SettingFragment fragment = (DB20SettingFragment) ftm.findFragmentByTag("DB20SettingFragmentTag");
			if (fragment == null) {
				fragment = new DB20SettingFragment();
				ftm.beginTransaction().replace(R.id.db20_frame, fragment, "DB20SettingFragmentTag").commit();
			} else {
				if (!fragment.isVisible()) {
					ftm.beginTransaction().replace(R.id.db20_frame, fragment, "DB20SettingFragmentTag").commit();
				}
			}
		}
		currIndex = ID_DB20_SETTING;
	}

	/**
	 * params[0] chooses the tab; an unknown index or an empty call does nothing. For the album, a
	 * second value of 0 or 1 forces a new fragment carrying that value.
	 */
	public void startFragment(int... params) {
		if (params == null || params.length == 0) {
			return;
		}
		int index = params[0];
		if (index == ID_DB20_LIVEVIDEO) {
			PPCamRadioButtonLiveVideo();
		} else if (index == ID_DB20_HISTORY) {
			PPCamRadioButtonHistory();
		} else if (index == ID_DB20_ALBUM) {
			DB20AlbumFragment fragment = (DB20AlbumFragment) ftm.findFragmentByTag("DB20AlbumFragmentTag");
			// Example: startFragment(2, 1) removes any existing album fragment and commits a new
			// one whose arguments hold 1; startFragment(2) reuses the existing one.
			if (params.length > 1 && (params[1] == 0 || params[1] == 1)){
				if (fragment != null){
					FragmentTransaction trans = ftm.beginTransaction();
					trans.remove(fragment);
					trans.commit();
				}
				fragment = new DB20AlbumFragment();
				Bundle bundle = new Bundle();
				// params[1] travels to the new fragment in its arguments bundle.
				bundle.putInt("", params[1]);
				fragment.setArguments(bundle);
				ftm.beginTransaction().replace(R.id.db20_frame, fragment, "DB20AlbumFragmentTag").commit();
			}
			else if (fragment == null) {
				fragment = new DB20AlbumFragment();
				ftm.beginTransaction().replace(R.id.db20_frame, fragment, "DB20AlbumFragmentTag").commit();
			} else {
				if (!fragment.isVisible()) {
					ftm.beginTransaction().replace(R.id.db20_frame, fragment, "DB20AlbumFragmentTag").commit();
				}
			}
			// Unlike PPCamRadioButtonAlbum, this path has no early return when the album tab is
			// already current.
			db20livevideoBtn.setChecked(false);
			db20historyBtn.setChecked(false);
			db20albumBtn.setChecked(true);
			db20settingBtn.setChecked(false);
			currIndex = ID_DB20_ALBUM;
		} else if (index == ID_DB20_SETTING) {
			PPCamRadioButtonSetting();
		}
	}

	/**
	 * Holds one listener; each call replaces the previous one, and null clears it.
	 */
	public void setOnFragmentBackListener(OnFragmentBackListener listener) {
		this.mOnFragmentBackListener = listener;
	}

	@Override
	public void onBackPressed() {
		if (mOnFragmentBackListener != null) {
			if (mOnFragmentBackListener.onBack()) {
				return;
			}
		}
		moveTaskToBack(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disconnects unless a call is active: isCall true skips it, and so do isCallStatus and
		// onHomeKeyDown both being true.
		if((!DB20LiveVideoFragment.isCallStatus||!DB20LiveVideoFragment.onHomeKeyDown)&&!isCall)
		{
			NativeAgent.getInstance().onDisConnect();
		}
		SelnevikDialog.showUploading.close();
		// With touch protection on, the app is told it went to the background, which can trigger
		// the credential check on the next resume.
		if (mApp.getCache().getTouch() != null && mApp.getCache().getTouch().equals("1")) {
			if(isShow)
			mApp.isBackground(mApp);
		}
		// Stops the event handlers and the pending firmware callback from acting while hidden.
		appStart = false;
		PushMsgService.closePushBuild();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The call flag is static, so it is reset here to keep it from leaking into the next
		// instance.
		isCall = false;
		AppManager.getAppManager().removeActivity(this);
		EventBusFactory.getInstance().unregister(this);
		unregisterHomeKeyReceiver(this);
		if (context == this) context = null;
		// Falls back to the application context instead of leaving a pointer to a destroyed
		// activity.
		if (SystemUtility.context == this) SystemUtility.context = mApp;
		PushMsgService.DialogHashMap.clear();
		PushMsgService.ButtonHashMap.clear();
		stopService(new Intent(this, FxService.class));
	}

	public void onEventMainThread(OnAlarmPushMsgEvent event) {
		if (appStart) {
			// The controller classifies the event; only a doorbell-call result changes state here.
			AlarmPushMsgEventController controller = new AlarmPushMsgEventController(this, event, mApp);
			AlarmPushMsgEventController.AlarmType type = controller.dealAlarmPushMsgEvent();

			if (type == AlarmPushMsgEventController.AlarmType.ALARM_DB20_CALL_DOOR_BELL) {
				// Both branches finish the activity; isCall stays true until onDestroy resets it.
				isCall = true;
				if (event.getDeviceId().equals(getCache().getGid())) {
					finish();
					
				} else {
					finish();
					
				}
			}
		}

	}

	public void getLatestfw(final String currentViersion) {
		// URL comes from the gid and the current version; the GET runs asynchronously through a
		// client using the app's SSL socket factory.
		String requestUrl = SystemUtility.getNewfwInfo(gid,currentViersion);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(requestUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String decode = new String(response);
				String MCUFw = null;
				try {
					JSONObject dataJsonObject = new JSONObject(decode);
					// "mcuFW" holds a JSON string that is parsed again as its own object.
					MCUFw = dataJsonObject.getString("mcuFW");
					JSONObject jsonObject = new JSONObject(MCUFw);
					Iterator<String> temp = jsonObject.keys();
					String versionName = null, summary, force_Update_Flag = null, latest_url = null;
					while (temp.hasNext()) {
						String key = temp.next().toString();
						if(key.equals("fwVer")) {
							versionName = jsonObject.getString(key);
						} else if(key.equals("summary")) {
							summary = jsonObject.getString(key);
						} else if(key.equals("forceUpdate")) {
							force_Update_Flag = jsonObject.getString(key);
						} else if(key.equals("url")) {
							latest_url = jsonObject.getString(key);
						}
					}
					String current_version = currentViersion;
					// appStart is checked again because the response can arrive after onStop.
					if (versionName != null && appStart && latest_url != null && current_version != null && force_Update_Flag != null && current_version != null) {
						long return_flag = SystemUtility.compareVersion(current_version, versionName);
                        // Only a result below zero continues to a prompt; 0 or any positive value
                        // returns.
                        if (return_flag > -1) {
                            return;
                        }
						// 本地版本小于服务端判断是否在升级队列，如果在什么都不做，如果不在进入升级队列。
						if (isCall) {
							return;
						}
						// A forced update ("1") shows its dialog on every check; otherwise the
						// optional dialog appears once per gid while the application's
						// mAuthDeviceUpdateList keeps that gid.
						if (force_Update_Flag.equals("1")) {
							upDateFw(versionName, latest_url);
						} else {
							if (!mApp.mAuthDeviceUpdateList.contains(gid)) {
								mApp.mAuthDeviceUpdateList.add(gid);
								ShowUpdateDevice(versionName, latest_url);
							}
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
				if (responseString != null) {
					String SMMAIN = new String(responseString);
					DB20MainActivity.LOG.e("MSG fal ==" + SMMAIN);
				}
			}
		});
	}

	private void alarmDialog(){
		// Full-screen dimmed dialog whose single OK button dismisses it.
		final Dialog buildalarm = new Dialog(this, R.style.dialog);
		buildalarm.show();
		Window window = buildalarm.getWindow();
		window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_alarm_dialog);

		Button ok_btn = (Button) buildalarm.findViewById(R.id.custom_dialog_ok);
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buildalarm.dismiss();
			}
		});
	}
	/**
	 * Forced-update dialog: its cancel button dismisses it and also finishes the activity; its OK
	 * button starts the update or asks for power.
	 */
	private void upDateFw(String version, final String latest_url) {
		if (isUpdating) {
			return;
		}
		if (buildFw != null) {
			buildFw.dismiss();
		}
		buildFw = new Dialog(this, R.style.dialog);
		buildFw.show();
		Window window = buildFw.getWindow();
		window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_formatsd_dialog);
		// Touching outside does not dismiss, so the user must pick a button.
		buildFw.setCanceledOnTouchOutside(false);
		Button cancel_btn = (Button) buildFw.findViewById(R.id.custom_dialog_cancel_1);
		Button ok_btn = (Button) buildFw.findViewById(R.id.custom_dialog_ok_1);
		TextView warning_textView = (TextView) buildFw.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) buildFw.findViewById(R.id.dialog_tv);
		ok_btn.setText(com.module.base.R.string.selnevik_update);
		cancel_btn.setText(com.module.base.R.string.selnevik_cancle);
		warning_textView.setText(R.string.selnevik_reminder);
		dialog_tv.setText(com.module.base.R.string.selnevik_main_update);

		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buildFw.dismiss();
				finish();
			}
		});
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The update starts only when the cached power type for gid is exactly
				// "AC". Any other value, or no value, sends the user to the connect-power dialog.
				String powerType = mApp.getMemoryCache().get(gid+"power_type");
				if (powerType != null && powerType.equals("AC")) {
					FragmentTransaction trans = ftm.beginTransaction();
					sendSetFirmwareUpdate_H(latest_url);
					// Added to the back stack so back returns to the previous tab fragment;
					// currIndex is left unchanged.
					trans.replace(R.id.db20_frame, new DB20FirmwareUpdateFragment());
					trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					trans.addToBackStack(null);
					trans.commit();
					buildFw.dismiss();
				} else {
					connectedPword(latest_url);
				}
			}
		});

	}
	/**
	 * Optional-update dialog: cancel only dismisses, and OK follows the same power check as the
	 * forced dialog.
	 */
	private void ShowUpdateDevice(String version, final String latest_url) {
		if (isUpdating) {
			return;
		}
		if (buildFw != null) {
			buildFw.dismiss();
		}
		buildFw = new Dialog(this, R.style.dialog);
		buildFw.show();
		Window window = buildFw.getWindow();
		buildFw.setCanceledOnTouchOutside(false);
		window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);

		Button cancel_btn = (Button) buildFw.findViewById(R.id.custom_dialog_cancel_1);
		Button ok_btn = (Button) buildFw.findViewById(R.id.custom_dialog_ok_1);
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buildFw.dismiss();
			}
		});
		ok_btn.setBackgroundResource(com.module.base.R.drawable.db20_button_blue_selector);
		ok_btn.setTextColor(getResources().getColor(com.module.base.R.color.white));
		ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String powerType = mApp.getMemoryCache().get(gid+"power_type");
				if (powerType != null && powerType.equals("AC")) {
					FragmentTransaction trans = ftm.beginTransaction();
					sendSetFirmwareUpdate_H(latest_url);
					trans.replace(R.id.db20_frame, new DB20FirmwareUpdateFragment());
					trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					trans.addToBackStack(null);
					trans.commit();
					buildFw.dismiss();
				} else {
					connectedPword(latest_url);
				}
			}
		});

	}

	/**
	 * Sends an "fw_up" action with the firmware URL to the device gid; it needs an account for gid
	 * in AccountManager, which getLatestfw confirmed before any dialog was shown.
	 */
	public void sendSetFirmwareUpdate_H(String fwUrl) {
		if (gid == null) {
			return;
		}
		String clientId = MainApplication.AccountManager.getAccount(gid).getClientId();
		Bundle bundle = new Bundle();
		bundle.putString("action", "fw_up");
		bundle.putString("fw_url", fwUrl);
		String message = BcpMessage.buildActionMessage_H(clientId, gid, bundle);
		LOG.i("--message+" + message.toString());
		doSendChat(gid, message);
	}

	protected void doSendChat(String localGid, String message) {
		if (localGid == null || message == null) {
			return;
		}
		// Sends nothing directly: it posts a SendMessage event 100 ms later for whichever
		// subscriber delivers it.
		EventBusFactory.getInstance().postDelayed(new SendMessage(localGid, message), 100);
	}

	/**
	 * Power reminder that replaces the current firmware dialog; the button with the cancel id
	 * carries the connected label and rechecks power, and the one with the OK id carries the
	 * cancel label and dismisses.
	 */
	private void connectedPword(final String latest_url) {
		if (buildFw != null) {
			buildFw.dismiss();
		}
		buildFw = new Dialog(this, R.style.dialog);
		buildFw.show();
		Window window = buildFw.getWindow();
		window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_formatsd_dialog);
		buildFw.setCanceledOnTouchOutside(false);
		Button cancel_btn = (Button) buildFw.findViewById(R.id.custom_dialog_cancel_1);
		Button ok_btn = (Button) buildFw.findViewById(R.id.custom_dialog_ok_1);
		TextView warning_textView = (TextView) buildFw.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) buildFw.findViewById(R.id.dialog_tv);
		cancel_btn.setText(getString(com.module.base.R.string.selnevik_connected));
		ok_btn.setText(getString(com.module.base.R.string.selnevik_cancle));
		warning_textView.setText(getString(R.string.selnevik_reminder));
		dialog_tv.setText(getString(com.module.base.R.string.selnevik_main_update_power));

		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buildFw.dismiss();
			}
		});

		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String powerType = mApp.getMemoryCache().get(gid+"power_type");
				if (powerType != null && powerType.equals("AC")) {
					FragmentTransaction trans = ftm.beginTransaction();
					sendSetFirmwareUpdate_H(latest_url);
					trans.replace(R.id.db20_frame, new DB20FirmwareUpdateFragment());
					trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					trans.addToBackStack(null);
					trans.commit();
					buildFw.dismiss();
				} else {
					// If the power type is still not "AC", the dialog is rebuilt and the old one
					// dismissed first, so repeated taps never leave stacked dialogs.
					connectedPword(latest_url);
				}
			}
		});

	}

	private void registerHomeKeyReceiver(Context context) {
		if (!mReceiveTag) {
			mReceiveTag = true;
			Log.e("db20MainActivity", "registerHomeKeyReceiver");
			mHomeKeyReceiver = new HomeWatcherReceiver();
			// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the home key is pressed, among other
			// cases.
			final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(mHomeKeyReceiver, homeFilter);
		}
	}

	private void unregisterHomeKeyReceiver(Context context) {
		if (mReceiveTag) {
			mReceiveTag = false;
			Log.i("db20MainActivity", "unregisterHomeKeyReceiver");
			if (null != mHomeKeyReceiver) {
				unregisterReceiver(mHomeKeyReceiver);
				mHomeKeyReceiver = null;
			}
		}
	}
	
	/**
	 * Finishes only while resumed; a logout received in the background leaves the activity in
	 * place.
	 */
	public void onEventMainThread(OnUserLogoutMsgEvent event) {
		if(appStart){
			finish();
		}
	}  
	
	@Override
	public void onClick(View v) {
		
	}
	
	
	public void checkPermission(){
		// Overlay permission only exists from API 23, so older devices skip the check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(!Settings.canDrawOverlays(this)){
				permissionDialog();
			}
		}
	}
	
	private void permissionDialog() {
		final Dialog permission = new Dialog(this, R.style.dialog);
		permission.show();
		Window window = permission.getWindow();
		window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_custom);
		
		RelativeLayout background = (RelativeLayout) (permission.findViewById(com.module.view.R.id.dialog_background));
		
		TextView reAddMessage = (TextView) permission.findViewById(R.id.remind_text);
		reAddMessage.setText(com.module.base.R.string.selnevik_open_permission);
		TextView remindConten = (TextView) permission.findViewById(R.id.content_text);
		remindConten.setVisibility(View.GONE);
		Button cancel = (Button) permission.findViewById(R.id.custom_dialog_cancel);
		Button ok = (Button) permission.findViewById(R.id.custom_dialog_ok);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				permission.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the overlay-permission settings page for this package; the result code
				// 2019 is not handled in onActivityResult.
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+DB20MainActivity.this.getPackageName()));
				startActivityForResult(intent, 2019);
				permission.dismiss();
			}
		});
	}

	@Override
	public void onDeleteOkCallBAck() {
		   // Finishes this screen and opens login after the user confirms the delete-user dialog.
		   finish();
		   startActivity(new Intent(DB20MainActivity.this, LoginActivity.class));
	}
}
