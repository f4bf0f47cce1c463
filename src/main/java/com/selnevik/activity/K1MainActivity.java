/*
 * Hosts the K1 screens in one content frame. It switches between a main fragment, an authorisation
 * fragment, and a records fragment that opens when the activity is launched from a notification.
 * On creation it publishes itself through static context fields, sends two action messages for the
 * cached gid over the event bus, and registers for bus events. Each onEventMainThread handler acts
 * only while appStart is true, which onResume sets and onStop clears. When the touch setting is
 * on, onResume may ask for the lock-screen credential, and onActivityResult logs the user out if
 * that prompt is cancelled.
 */
package com.selnevik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.base.data.Cache;
import com.base.database.Account;
import com.base.database.K1Sensor;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.event.OnUserLogoutMsgEvent;
import com.base.event.OnUserMsgEvent;
import com.base.event.SendMessage;
import com.base.event.UpdateTimeEvent;
import com.base.interfaces.OnFragmentBackListener;
import com.base.interfaces.onDeleteUserCallBack;
import com.base.mqttServer.PushMsgService;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.selnevik.AppManager;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.controller.AlarmPushMsgEventController;
import com.selnevik.k1.fragment.K1AuthFragment;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.k1.fragment.K1MainFragment;
import com.selnevik.k1.fragment.K1RecordsFragment;
import com.selnevik.selnevik.R;
import com.base.database.DateUtils;
import com.selnevik.utils.Log;

import java.util.HashMap;

public class K1MainActivity extends FragmentActivity implements View.OnClickListener, onDeleteUserCallBack {

    private static final int AUTH_TOKEN_REQUEST_CODE = 123;
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0;//创建确认设备凭证请求码
    /**
     * Set to true in onResume and false in onStop. While it is false, every event handler ignores
     * its event; UpdateTimeEvent is the only one that is remembered for later.
     */
    private boolean appStart = false;
    private static final Log LOG = Log.getLog();
    public static K1Sensor access_sensor;
    public static K1Sensor access_ctrl;
    public static K1BaseFragment K1BaseFragmentCtx;
    private FragmentManager fragmentManager;
    private Activity mActivity;
    private K1MainFragment mk1MainFragment;
    private K1AuthFragment mk1AuthFragment;

    public static String mNestTemperature = null;
    protected MainApplication mApp;
    private FragmentTransaction fragmentTransaction;
    private long db20PhoneTime;
    /**
     * Set to true in onResume. onStop calls MainApplication.isBackground only while this is true.
     */
    public boolean isShow = true;
    public static Context context;
    private RelativeLayout action_title_background;
    private HashMap<String, Dialog> DialogHashMap = new HashMap<>();
    private HashMap<Button, Dialog> ButtonHashMap = new HashMap<>();

    private OnFragmentBackListener mOnFragmentBackListener;
    private KeyguardManager mKeyManager;
    private String deviceIDNotif;
    /**
     * Records an UpdateTimeEvent that arrived while appStart was false, so that onResume can run
     * updateTime once, after the screen is visible again.
     */
    private boolean pendingTimeUpdate = false;

    /**
     * 播放器的播放完成监听
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds the player after each play so that the next start plays from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.k1_activity_main);
        if (mApp == null) {
            mApp = (MainApplication) this.getApplication();
        }
        context = this;
        mActivity = this;
        SystemUtility.context = this;
        fragmentManager = getSupportFragmentManager();

        // Adds the main fragment only on a fresh start. After recreation, the fragment manager
        // restores the fragments it held.
        if (savedInstanceState == null) {
            startMain("main");
        }

        initView();
        // Both messages need a gid in the cache, and each one returns without sending when the gid
        // is null.
        sendGetAllDevices();
        sendGetDeviceInfo();

        AppManager.getAppManager().addActivity(this);
        EventBusFactory.getInstance().register(this);
        PushMsgService.DialogHashMap.clear();
        PushMsgService.ButtonHashMap.clear();

        SystemUy.isSendGCMNotifiaction = "1";
        deviceIDNotif = getIntent().getStringExtra("notificationGid");
        // A launch from a notification opens the records screen for its gid, but only on a fresh
        // start and only when the extra is non-empty.
        if (savedInstanceState == null && deviceIDNotif != null && deviceIDNotif.length() != 0) {
            startDevice();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a missing notificationGid is skipped here, unlike in onCreate. db20PhoneTime
        // becomes 0 when the phoneTime extra is absent.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            deviceIDNotif = bundle.getString("notificationGid");
            db20PhoneTime = bundle.getLong("phoneTime");
            if (deviceIDNotif != null) {
                startDevice();
            }
        }
    }

    /**
     * Events that arrive while the activity is stopped are deferred instead of dropped. onResume
     * replays them.
     */
    public void onEventMainThread(UpdateTimeEvent event) {
        if (!appStart) {
            pendingTimeUpdate = true;
            return;
        }
        updateTime();
    }

    /**
     * Does nothing when there is no account for the cached gid or when its auth is 0. If
     * DateUtils.myChecAuthDate returns false, the auth fragment is shown; if it returns true, main
     * is shown. MainApplication.isK1Auth stops either switch from repeating when that screen is
     * already the one shown.
     */
    private void updateTime(){
        String  default_gid=mApp.getCache().getGid();
        Account account= MainApplication.AccountManager.getAccount(default_gid);
        if(account==null || account.getAuth()==0){
            return;
        }
        if(!DateUtils.myChecAuthDate(account)){
            if(!MainApplication.isK1Auth){
                startK1AuthFragment();
            }
        }else{
            if(MainApplication.isK1Auth){
                startMain("main");
            }
        }
    }


    public void onEventMainThread(OnDeleteUserMsgEvent event) {
        if (!appStart) {
            return;
        }
        PushMsgService.showDeleteUserBuild(this, this);
    }

    /**
     * Replaces whatever is in content_frame with a new records fragment for deviceIDNotif and adds
     * that transaction to the back stack.
     */
    private void startDevice() {
        Bundle bundle = new Bundle();
        bundle.putString("notificationDeviceID", deviceIDNotif);
        K1RecordsFragment mDeviceControlFragment = new K1RecordsFragment();
        mDeviceControlFragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.content_frame, mDeviceControlFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();
    }

    private void initView() {
        // The view comes from com.module.cloud.R, so the layout must contain that id.
        // hideActionTitle and showActionTitle depend on it not being null.
        action_title_background = (RelativeLayout) findViewById(com.module.cloud.R.id.action_title_background);
    }

    /**
     * fragment回退监听
     *
     * @param listener
     */
    public void setOnFragmentBackListener(OnFragmentBackListener listener) {
        mOnFragmentBackListener = listener;
    }

    @Override
    public void onBackPressed() {
        // The current fragment's listener gets the first chance to handle back. If no listener is
        // set, or the listener returns false, the task moves to the background and the activity is
        // not finished.
        if (mOnFragmentBackListener == null || !mOnFragmentBackListener.onBack()) {
            moveTaskToBack(false);
        }

    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Asks for all devices of the cached gid. When no account is stored for the gid, "android" is
     * used as the client id.
     */
    private void sendGetAllDevices() {
        String deviceId = getCache().getGid();
        if (deviceId == null) {
            return;
        }

        String myNickName = mApp.getCache().getUserNickname();
        if (myNickName == null || myNickName.length() == 0) {
            // When no nickname is stored, the username is used up to and including its first '@';
            // for example, "ann@host" becomes "ann@".
            myNickName = mApp.getCache().getUsername().substring(0, mApp.getCache().getUsername().indexOf("@") + 1);
        }
        Account account = MainApplication.AccountManager.getAccount(deviceId);
        String clientId = "android";// 没有账号时的默认clientId
        if (account != null) {
            clientId = account.getClientId();
        }

        Bundle msgBundle = new Bundle();
        msgBundle.putString("action", "get_all_devices");
        msgBundle.putString("status", "ok");
        String bcpMsg = BcpMessage.buildActionMessageK1(myNickName, clientId, deviceId, "zwave",
                msgBundle);
        LOG.i("------------sendGetAllDevices++" + bcpMsg);
        doSendChat(deviceId, bcpMsg);
    }


    /**
     * Does nothing when either argument is null.
     */
    protected void doSendChat(String targetUser, String msg) {
        if (targetUser == null || msg == null)
            return;
        SendMessage sendMessage = new SendMessage(targetUser, msg);
        // Posts the message as a SendMessage event on the bus with a 100 ms delay instead of
        // sending it directly.
        EventBusFactory.getInstance().postDelayed(sendMessage, 100);
    }

    public void hideActionTitle() {
        action_title_background.setVisibility(View.GONE);
    }

    public void showActionTitle() {
        action_title_background.setVisibility(View.VISIBLE);
    }

    public final Cache getCache() {
        return mApp.getCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
        // From here on, the onEventMainThread handlers act on the events they receive.
        appStart = true;
        SystemUtility.activity = this;
        // Replays an UpdateTimeEvent that was deferred while the activity was stopped, and clears
        // the flag so it runs only once.
        if (pendingTimeUpdate) {
            pendingTimeUpdate = false;
            updateTime();
        }
        // The credential prompt opens only when the cached touch flag is "1",
        // MainApplication.isImportance is set and the keyguard is secured.
        if (mApp.getCache().getTouch() != null && mApp.getCache().getTouch().equals("1")) {
            if (MainApplication.isImportance) {
                mKeyManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                if (mKeyManager.isKeyguardSecure()) {
                    showAuthenticationScreen();
                }
            }
        }
        // If SystemUy.isLogout is set by the time the activity resumes, the activity closes at
        // once.
        if (SystemUy.isLogout) {
            finish();
        }
    }

    @SuppressLint("NewApi")
    private void showAuthenticationScreen() {
        // 创建一个需要确认设备凭据的Intent
        Intent intent = mKeyManager.createConfirmDeviceCredentialIntent(getString(R.string.app_name),
                getString(R.string.app_name));
        // When the intent is null, no prompt is started and the screen stays open.
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
        }
    }

    /**
     * Creates the auth fragment once and then reuses it with show and hide, so the auth and main
     * fragments stay in content_frame together. isK1Auth records which of the two is visible, and
     * updateTime reads it.
     */
    public void startK1AuthFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        // 若fragment为空。先初始化；再添加进去
        if (mk1AuthFragment == null) {//未初始化
            mk1AuthFragment = new K1AuthFragment();
            fragmentTransaction.add(R.id.content_frame, mk1AuthFragment);
        } else {
            fragmentTransaction.show(mk1AuthFragment);
        }
        if (mk1MainFragment != null) fragmentTransaction.hide(mk1MainFragment);
        MainApplication.isK1Auth=true;
        fragmentTransaction.commit();
    }

    /**
     * Mirrors startK1AuthFragment for the main fragment. The value s reaches the main fragment as
     * the "startTage" argument.
     */
    public void startMain(String s) {
        fragmentTransaction = fragmentManager.beginTransaction();
        // 若fragment为空。先初始化；再添加进去
        if (mk1MainFragment == null) {//未初始化
            mk1MainFragment = new K1MainFragment();
            fragmentTransaction.add(R.id.content_frame, mk1MainFragment);
        } else {
            fragmentTransaction.show(mk1MainFragment);
        }
        // The auth screen, when it was shown, is hidden again so the main screen is the one seen.
        if (mk1AuthFragment != null) fragmentTransaction.hide(mk1AuthFragment);
        MainApplication.isK1Auth=false;
        Bundle bundle = new Bundle();
        bundle.putString("startTage",s);
        mk1MainFragment.setArguments(bundle);
        fragmentTransaction.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here on, events are ignored, except that an UpdateTimeEvent is kept for the next
        // onResume.
        appStart = false;
        if (mApp.getCache().getTouch() != null && mApp.getCache().getTouch().equals("1")) {
            if (!isShow) {
                return;
            }
            MainApplication.isBackground(mApp);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the static device and group collections held by SystemUy when the activity is
        // destroyed.
        SystemUy.getGroupList().clear();
        SystemUy.getK1DeviceList().clear();
        SystemUy.SDDevNodes.clear();
        EventBusFactory.getInstance().unregister(this);
        // Clears each static reference only if it still points to this instance, so a newer
        // instance that set it in the meantime keeps its value. SystemUtility.context falls back
        // to the application.
        if (context == this) context = null;
        if (SystemUtility.context == this) SystemUtility.context = mApp;
    }

    /**
     * Unlike sendGetAllDevices, this sends nothing when no account is stored for the gid.
     */
    public void sendGetDeviceInfo() {
        final String deviceId = getCache().getGid();
        if (deviceId == null) {
            return;
        }
        String myNickName = mApp.getCache().getUserNickname();
        if (myNickName == null || myNickName.length() == 0) {
            myNickName = mApp.getCache().getUsername().substring(0, mApp.getCache().getUsername().indexOf("@") + 1);
        }
        Account account = MainApplication.AccountManager.getAccount(deviceId);
        if (account == null) {
            return;
        }
        String clientId = account.getClientId();

        Bundle msgBundle = new Bundle();
        msgBundle.putString("action", "device_info");
        String bcpMsg = BcpMessage.buildActionMessageK1(myNickName, clientId, deviceId, "settings",
                msgBundle);
        LOG.i("------------->" + deviceId + "---sendGetDeviceInfo------->" + bcpMsg);
        doSendChat(deviceId, bcpMsg);
    }

    public void onEventMainThread(OnAlarmPushMsgEvent event) {
        if (!appStart) {
            return;
        }
        String deviceId = event.getDeviceId();
        AlarmPushMsgEventController alarmPushMsgEventController = new AlarmPushMsgEventController(this, event, mApp);
        String gid = mApp.getCache().getGid();
        // The controller handles the alarm unless the main fragment has started and the alarm's
        // device id equals the cached gid; in that one case the alarm is skipped here.
        if (!K1MainFragment.isMainFragmetStart || gid == null || !gid.equals(deviceId)) {
            alarmPushMsgEventController.dealAlarmPushMsgEvent();
        }

    }

    public void onEventMainThread(OnUserMsgEvent event) {
        if (!appStart) {
            return;
        }
        PushMsgService.showUserBuild(this);

    }

    /**
     * Called when an activity launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful prompt clears isImportance so onResume stops asking. A cancelled prompt
        // also clears it, then logs out, blanks the cached password and opens the login screen.
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            if (resultCode == RESULT_OK) {//调用系统密码成功
                MainApplication.isImportance = false;
            } else if (resultCode == RESULT_CANCELED) {//取消调用系统密码比对
                MainApplication.isImportance = false;
                mApp.sendLogout();
                mApp.getCache().setPassword("");
                Intent intent = new Intent(K1MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        }

        // Only an OK result for AUTH_TOKEN_REQUEST_CODE returns before the log line; every other
        // result is logged.
        if (resultCode == RESULT_OK) {
            if (requestCode == AUTH_TOKEN_REQUEST_CODE) {
                return;
            }
        }
        LOG.e("Finished with no result.");
    }

    public void onEventMainThread(OnUserLogoutMsgEvent event) {
        if (!appStart) {
            return;
        }
        finish();
    }

    /**
     * Called after a user is deleted. The activity finishes and the login screen opens.
     */
    @Override
    public void onDeleteOkCallBAck() {
        finish();
        Intent intent = new Intent(K1MainActivity.this, LoginActivity.class);
        startActivity(intent);
    }

}
