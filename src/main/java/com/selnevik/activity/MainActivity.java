/*
 * Acts as the home screen and as the dispatcher for launches from notifications. onCreate starts
 * the push service, scans for local devices, shows the device list fragment, registers for
 * event-bus messages and reads notification extras. A non-empty gid routes to a device-specific
 * screen through startDevice, and a launch without a from extra also opens LoginActivity.
 * onNewIntent reloads the extras and routes again. Event-bus handlers act only between onResume
 * and onStop, tracked by appStart, and onResume retries the cloud login until the memory cache
 * marks it done. Static context fields and the AppManager list hold this activity until onDestroy
 * releases them.
 */
package com.selnevik.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.base.data.APIURL;
import com.base.data.Cache;
import com.base.database.Account;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.event.OnUserLogoutMsgEvent;
import com.base.event.OnUserMsgEvent;
import com.base.interfaces.OnFragmentBackListener;
import com.base.interfaces.onDeleteUserCallBack;
import com.base.jninative.NativeAgent;
import com.base.mqttServer.PushMsgService;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.base.utils.FGI;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.AppManager;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.controller.AlarmPushMsgEventController;
import com.selnevik.db20.activity.DB20CallActivity;
import com.selnevik.fragment.DevicesListFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.belrazo.activity.CallActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener, onDeleteUserCallBack {


    private static final Log LOG = Log.getLog();

    /**
     * Request code that onActivityResult matches before acting on a result.
     */
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0;

    private View v;
    private View viewTitleBar;
    /**
     * True from onResume until onStop; every event-bus handler returns early while it is false, so
     * events that arrive in the background are dropped.
     */
    private boolean appStart = false;
    /**
     * Static handle to the current instance, set in onCreate and cleared in onDestroy only if no
     * newer instance has replaced it.
     */
    public static Context context;
    private FragmentManager fragmentManager;
    private DevicesListFragment mDevicesList;
    private String deviceIDNotif;
    /**
     * Cleared when startDevice opens another screen and set again in onResume; onStop reports
     * backgrounding only while it is true, so leaving for a device screen does not count.
     */
    public boolean isShow = true;
    private OnFragmentBackListener mOnFragmentBackListener;
    protected MainApplication mApp;
    protected Dialog build;
    private boolean isRestart = false;
    /**
     * Notification extras: timeStamp and phoneTime default to 0 when absent, and the DB20 and DB30
     * paths compare phoneTime against the current time in seconds.
     */
    private long db20TimeStamp;
    private long db20PhoneTime;
    private String timeZone;
    private String itemEvent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_main);

        if (mApp == null)
            mApp = (MainApplication) getApplication();

        Intent mIntent = new Intent(MainActivity.this, PushMsgService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a service started while the app may be in the background must be
            // started as a foreground service, and the service then has to call startForeground
            // within a short time.
            startForegroundService(mIntent);
        } else {
            this.startService(mIntent);//启动服务
        }
        context = this;
        SystemUtility.context = this;

        NativeAgent.getInstance().ScanLocalDevice();
        fragmentManager = getSupportFragmentManager();
        // Only a fresh start adds the list fragment; after recreation the fragment manager
        // restores it, which leaves mDevicesList null until startDevicesListFragment builds a new
        // one.
        if (savedInstanceState == null) {
            mDevicesList = new DevicesListFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, mDevicesList, "DevicesListFragmentTag").commit();
        }

        AppManager.getAppManager().addActivity(this);

        // The guard keeps registration to one per instance.
        if (!EventBusFactory.getInstance().isRegistered(this))
            EventBusFactory.getInstance().register(this);
        SystemUy.isSendGCMNotifiaction = "1";

        checkCreateNotificationChannel();

        // The push service's dialog and button maps are emptied so no entries from an earlier
        // session remain.
        PushMsgService.DialogHashMap.clear();
        PushMsgService.ButtonHashMap.clear();

        /*
        * FCM推送消息接收处理
        */
        Intent intent = getIntent();
        deviceIDNotif = intent.getStringExtra("notificationGid");
        itemEvent = intent.getStringExtra("itemEvent");
        db20TimeStamp = intent.getLongExtra("timeStamp", 0);
        db20PhoneTime = intent.getLongExtra("phoneTime", 0);
        timeZone = intent.getStringExtra("timeZone");
        // Routing runs before the login check below, so when both apply the device screen is
        // started first and LoginActivity second.
        if (deviceIDNotif != null && deviceIDNotif.length() != 0) {
            startDevice();
        }
        // A launch without a from extra forwards every notification extra to LoginActivity,
        // including timeZone.
        if (TextUtils.isEmpty(intent.getStringExtra("from"))&& !isRestart) {
            Intent login = new Intent(this, LoginActivity.class);
            login.putExtra("notificationGid", deviceIDNotif);
            login.putExtra("itemEvent", itemEvent);
            login.putExtra("timeStamp", db20TimeStamp);
            login.putExtra("phoneTime", db20PhoneTime);
            login.putExtra("timeZone", timeZone);
            startActivity(login);
            isRestart = true;
        }
        //判断显示环境,初始化地址
        APIURL.INSTANCE.initApiAmUrl(this);
        // mkdirs also creates any missing parent folders of the cloud folder.
        String path =FGI.INSTANCE.getExternalStoragePath() + "/selnevik home/cloud/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void checkCreateNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O (API 26), so older versions skip
            // this.
            createNotificationChannel("channel_1", "channel_name_1", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * Once a channel with a given id exists, Android keeps its sound and importance, so calling
     * this again with channel_1 leaves those settings unchanged.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String packageName = getPackageName();
        String path = "android.resource://" + packageName + "/";
        Uri uri = null;
        uri = Uri.parse(path + R.raw.shortvideo);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setFlags(256)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();
        notificationChannel.setSound(uri, audioAttributes);

        notificationManager.createNotificationChannel(notificationChannel);
    }

    //dB30进入chuan方法
    private void db30CallActivity(boolean fromFCM,OnAlarmPushMsgEvent mEvent){
        // Current time in seconds, the same unit the window check below uses for phoneTime.
        long timeStampSecond = System.currentTimeMillis() / 1000;
        String currentTimeZone = timeZone;
        String currentItemEvent = itemEvent;
        long currentDb20TimeStamp = db20TimeStamp;
        String currentDeviceIDNotif = deviceIDNotif;
        long currentDb20PhoneTime = db20PhoneTime;
        // With fromFCM the extras stored in fields are used; otherwise the event supplies the gid,
        // time zone, item event and time stamp, and the gid is also written to the cache. Phone
        // time comes from the field in both cases.
        if (!fromFCM) {
            if (mEvent == null) {
                Log.e("db30CallActivity", "Event NULL, NOT FCM Notification");
                return;
            }
            //不是FCM通知时，使用事件中的数据重新赋值
            currentDeviceIDNotif = mEvent.getDeviceId();
            currentTimeZone = mEvent.getTimeZone();
            currentItemEvent = mEvent.getItemEvent();
            currentDb20TimeStamp = mEvent.getDb20TimeStamp();
            mApp.getCache().setGid(currentDeviceIDNotif);
        }
        // A call screen opens only for item event 35 when phone time is 0 or less than 39 seconds
        // old: at now 1000 and phone time 970 the gap is 30 and CallActivity starts; at 950 the
        // gap is 50 and the branches below run.
        if (!TextUtils.isEmpty(currentItemEvent) && "35".equals(currentItemEvent) && (currentDb20PhoneTime == 0 || timeStampSecond - currentDb20PhoneTime < 39)) {
            Intent call = new Intent(this, CallActivity.class);
            mApp.getCache().setDB30Gid(currentDeviceIDNotif);
            call.putExtra("gid", currentDeviceIDNotif);
            call.putExtra("timeStamp", currentDb20TimeStamp);
            call.putExtra("phoneTime", currentDb20PhoneTime);
            call.putExtra("timeZone", currentTimeZone);
            startActivity(call);
        } else if(fromFCM){
            Intent mainIntent = new Intent(this,com.belrazo.activity.MainActivity.class);
            mainIntent.putExtra("notificationGid", deviceIDNotif);
            mainIntent.putExtra("itemEvent",itemEvent);
            mainIntent.putExtra("timeStamp",db20TimeStamp);
            mainIntent.putExtra("timeZone",timeZone);
            mainIntent.putExtra("phoneTime", db20PhoneTime);
            startActivity(mainIntent);
        }else{
            PushMsgService.showBuild(currentDeviceIDNotif,mEvent.getTime(),mEvent.getName(),MainActivity.this);
        }

    }

    /**
     * Sets the account for the notification gid on the application and opens the screen for its
     * device type: PT180/PT180H, K1/K2, DB20 or DB30. For any other gid only the account changes,
     * and isShow stays true.
     */
    private void startDevice() {
        if (deviceIDNotif == null || deviceIDNotif.length() == 0) {
            return;
        }
        Account account = MainApplication.AccountManager.getAccount(deviceIDNotif);

        mApp.setAccount(account);
        String gid = deviceIDNotif;
        if (SystemUtility.isPT180HDevice(gid) || SystemUtility.isPT180Device(gid)) {
            isShow = false;
            getCache().setGid(gid);
            Intent intent = new Intent(this, PT180MainActivity.class);
            intent.putExtra("notificationGid", deviceIDNotif);
            startActivity(intent);
            return;
        } else if (SystemUtility.isK1Device(gid) || SystemUtility.isK2Device(gid)) {
            isShow = false;
            getCache().setGid(gid);
            Intent intent = new Intent(this, K1MainActivity.class);
            intent.putExtra("notificationGid", deviceIDNotif);
            startActivity(intent);
            return;
        } else if (SystemUtility.isDB20Device(gid)) {
            isShow = false;
            long timeStamp = System.currentTimeMillis() / 1000;
            // Same rule as the DB30 path but with a 15-second window: at now 1000 and phone time
            // 990 the gap is 10, so DB20CallActivity opens; at 980 the gap is 20 and
            // DB20MainActivity opens with the event extras.
            if (!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent) && (db20PhoneTime == 0 || timeStamp - db20PhoneTime < 15)) {
                Intent intent = new Intent(this,DB20CallActivity.class);
                intent.putExtra("gid", deviceIDNotif);
                intent.putExtra("timeStamp",db20TimeStamp);
                intent.putExtra("phoneTime",db20PhoneTime);
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, DB20MainActivity.class);
                intent.putExtra("notificationGid", deviceIDNotif);
                intent.putExtra("itemEvent",itemEvent);
                intent.putExtra("timeStamp",db20TimeStamp);
                intent.putExtra("phoneTime",db20PhoneTime);
                startActivity(intent);
            }
        } else if (SystemUtility.isDB30Device(gid)) {
                isShow = false;
            // DB30 always takes the notification path here, so db30CallActivity reads the fields
            // set from the intent.
            db30CallActivity(true,null);
        }
    }

    public final com.base.data.Cache getCache() {
        return mApp.getCache();
    }

    /**
     * 设置FragmentBack监听器
     */
    public void setOnFragmentBackListener(OnFragmentBackListener l) {
        mOnFragmentBackListener = l;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle notBundle = intent.getExtras();
        if (notBundle != null) {
            deviceIDNotif = notBundle.getString("notificationGid");
            itemEvent = notBundle.getString("itemEvent");
            db20TimeStamp = notBundle.getLong("timeStamp");
            db20PhoneTime = notBundle.getLong("phoneTime");
            if (deviceIDNotif != null) {
                startDevice();
            }
        }
    }

    /**
     * Shows the delete-user dialog, passing this activity as the onDeleteUserCallBack whose
     * onDeleteOkCallBAck finishes this screen and reopens login.
     */
    public void onEventMainThread(OnDeleteUserMsgEvent event) {
        if (!appStart) {
            return;
        }
        PushMsgService.showDeleteUserBuild(this,this);
    }

    @Override
    protected void onResume() {
        // Sets the exit flag to "1" on every resume; in this class only the logout handler sets it
        // to "0".
        mApp.getCache().setExit("1");
        SystemUy.pushActivity = "com.selnevik.activity.MainActivity";
        isShow = true;
        appStart = true;
        super.onResume();
        SystemUtility.activity = this;
        // Any value other than "1", including "0" after a refused login or no value yet, starts
        // the cloud login again on each resume.
        if(!"1".equals(mApp.getMemoryCache().get("Cloud_isLogin"))){
            SelnevikCloudLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK only clears isImportance; a cancel also clears all accounts, logs out, blanks
        // the cached password and finishes. Other result codes are ignored.
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            if (resultCode == RESULT_OK) {
                mApp.isImportance = false;
            } else if (resultCode == RESULT_CANCELED) {
                mApp.isImportance = false;
                MainApplication.AccountManager.clear();
                mApp.sendLogout();
                mApp.getCache().setPassword("");
                finish();
            }
        }
    }

    /**
     * The back key does nothing on this screen, so it never pops the fragment back stack.
     */
    @Override
    public void onBackPressed() {
    }

    public void startDevicesListFragment() {
        // Both guards stop a fragment commit on an activity that is closing or already gone.
        if (isFinishing())
            return;
        if (isDestroyed())
            return;
        // A recreated instance reaches here with mDevicesList null, so a new list fragment is
        // built.
        if (mDevicesList == null) {
            mDevicesList = new DevicesListFragment();
        }
        FragmentTransaction mFTransaction = fragmentManager.beginTransaction();
        mFTransaction.replace(R.id.content_frame, mDevicesList);
        mFTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        mFTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets the replace go through even after state was saved, at the
        // cost of losing it if the activity is recreated; addToBackStack keeps the previous
        // fragment so it can be popped.
        mFTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
    }

    public void startSuccessFragment(Fragment fragment) {
        if (isFinishing())
            return;
        if (isDestroyed())
            return;
        FragmentTransaction mFTransaction = fragmentManager.beginTransaction();
        mFTransaction.replace(R.id.content_frame, fragment);
        mFTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        mFTransaction.addToBackStack(null);
        mFTransaction.commitAllowingStateLoss();
    }

    public void onEventMainThread(OnAlarmPushMsgEvent event) {
        if (!appStart) {
            return;
        }
        // A new controller handles each alarm event.
        new AlarmPushMsgEventController(this, event, mApp).dealAlarmPushMsgEvent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.e("------>>>>>>onStop");
        appStart = false;
        // Reports backgrounding only when touch is "1" and no device screen was opened from here,
        // as tracked by isShow.
        if (mApp.getCache().getTouch() != null && mApp.getCache().getTouch().equals("1") && isShow) {
            MainApplication.isBackground(mApp);
        }
        // Any open push dialog is closed whenever this screen stops.
        PushMsgService.closePushBuild();
    }

    public void onEventMainThread(OnUserMsgEvent event) {
        if (!appStart) {
            return;
        }
        PushMsgService.showUserBuild(MainActivity.this);
    }

    public void onEventMainThread(OnUserLogoutMsgEvent event) {
        if (!appStart) {
            return;
        }
        // Clears the cached session, so a later launch starts without the previous gid, nickname,
        // device time or password.
        getCache().setGid(null);
        getCache().setExit("0");
        getCache().setUserNickname(null);
        getCache().setDeviceTime(null);
        getCache().setPassword(null);
        PushMsgService.DialogHashMap.clear();
        PushMsgService.ButtonHashMap.clear();
        // MQTT teardown runs on its own thread so the main thread is not held while connections
        // close.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeAgent.destroyAllMqtt();
            }
        }).start();
        // Undoes the "1" set in onCreate before the activity finishes.
        SystemUy.isSendGCMNotifiaction = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
        AppManager.getAppManager().removeActivity(this);
        // Static references are cleared only if they still point here, so a newer MainActivity
        // that set them keeps them; SystemUtility.context falls back to the application.
        if (context == this) context = null;
        if (SystemUtility.context == this) SystemUtility.context = mApp;
    }


    @Override
    public void onDeleteOkCallBAck() {
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Posts the cached username and password as JSON to the cloud login URL. When isLogin is true
     * it stores the token, sets Cloud_isLogin to "1" and copies each field of the user object
     * under a Cloud_ prefix; when it is false it sets "0". A failed request, or a body without
     * isLogin or token, leaves the flag unchanged, so onResume tries again.
     */
    private void SelnevikCloudLogin(){

        String username = mApp.getCache().getUsername();
        String password = mApp.getCache().getPassword();
        String cloudLoginURL = SystemUtility.getSelnevikCloudLoginURL();
        JSONObject jsonParams  = new JSONObject();
        try {
            jsonParams.put("email", username);
            jsonParams.put("password", password);
            ByteArrayEntity  entity = null;
            try {
                entity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader
                        ("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
            client.post(MainApplication.mApp, cloudLoginURL, entity, "application/json",
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                boolean isLogin = response.getBoolean("isLogin");
                                if(isLogin){
                                    String token = response.getString("token");
                                    mApp.getMemoryCache().set("Cloud_token", token);
                                    mApp.getMemoryCache().set("Cloud_isLogin", "1");
                                    JSONObject user = response.getJSONObject("user");
                                    // Each user key becomes a memory-cache entry: for example key
                                    // id with value 7 is stored as Cloud_id = "7", since getString
                                    // turns non-string values into text.
                                    Iterator keyIter = user.keys();
                                    while (keyIter.hasNext()) {
                                        String key = keyIter.next().toString();
                                        String value = user.getString(key);
                                        mApp.getMemoryCache().set("Cloud_" + key, value);
                                    }
                                }else{
                                    mApp.getMemoryCache().set("Cloud_isLogin", "0");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            if (errorResponse != null) {
                                Log.i("SelnevikCloud", errorResponse.toString());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
