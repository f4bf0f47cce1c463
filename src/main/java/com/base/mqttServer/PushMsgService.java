/*
 * Keeps a foreground service running that connects the app to MQTT clients through NativeAgent and
 * turns their traffic into EventBus events, notifications and dialogs. onCreate starts the
 * foreground notification, registers the service on the event bus, registers a minute-tick
 * receiver and builds the three analyzers. LoginMessage events and the static onConnect methods
 * open device or user clients, and SendMessage events are published on a topic chosen by device
 * kind. Incoming OnMessageCallbackDIB and OnLANMsg events both pass through OnMessageCallback,
 * which separates user-topic traffic from device traffic and sends device traffic to the alarm
 * analyzer or parseResponseMsg. The static show methods build full-screen dialogs held in static
 * fields, and acMger and mDevicesAnalyzeMsg are static state that these static entry points share
 * with the instance set up in onCreate.
 */
package com.base.mqttServer;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.data.PubReq;
import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.database.SelnevikManager;
import com.base.event.GetDeviceList;
import com.base.event.LoginMessage;
import com.base.event.OnDeleteUserMsgEvent;
import com.base.event.OnLANMsg;
import com.base.event.OnMessageCallbackDIB;
import com.base.event.OnUserMsgEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.SendMessage;
import com.base.event.TimeSynchronizeEvent;
import com.base.event.UpdateTimeEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.interfaces.onDeleteUserCallBack;
import com.base.jninative.NativeAgent;
import com.base.mvpbase.contract.onGetDevicesCallBack;
import com.base.utils.EventBusFactory;
import com.base.utils.Log;
import com.module.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgService extends Service {

    private static final Log LOG = Log.Companion.getLog();


    /**
     * Each of DialogBuild, showBuild, k1Build, MsgBuild and pushMsgBuild holds the latest dialog
     * of one kind; the matching show method dismisses the old one before replacing it, so each of
     * those methods keeps at most one of its own dialogs on screen.
     */
    private static Dialog DialogBuild,addDeviceBuild,showBuild;
    private static Dialog k1Build,MsgBuild,pushMsgBuild;
    /**
     * Static so that the static getDeviceList callback can reach it; it is only assigned in
     * onCreate, so getDeviceList relies on the service having been created first.
     */
    private static devicesAnalyzeMsg mDevicesAnalyzeMsg;
    private alarmAnalyzeMsg mAlarmAnalyzeMsg;
    private k1AnalyzeMsg mK1AnalyzeMsg;
    /**
     * Assigned in onCreate and read by static methods such as showDeleteUserBuild, which therefore
     * also rely on the service having been created.
     */
    public static AccountManager acMger;
    /**
     * Topic prefixes: a device topic is prefix + device id + a suffix, '/set/#' for subscribing or
     * '/post/110' and '/post/111' for publishing; for example NEW_TOPIC with id 'G1' gives
     * '00s/01/x/300/G1/set/#'.
     */
    public static String K1_TOPIC = "00S/01/K/001/";
    public static String PT180_TOPIC = "00S/01/P/180/";
    public static String NEW_TOPIC = "00s/01/x/300/";

    /**
     * The user topic is this prefix followed by the username, e.g. 'user1' gives '/t0/s2c/user1';
     * OnMessageCallback recognises user traffic by this substring anywhere in the topic.
     */
    public static String USER_TOPIC = "/t0/s2c/";
    /**
     * Notification id passed to startForeground; Android requires it to be non-zero.
     */
    private int SERVICE_ID = 1;
    /**
     * Channel id for showNotification's builder on API 26 and up; it is a different channel from
     * the one startMyOwnForeground creates.
     */
    public static final String id_2 = "channel_1";
    public static final String name = "channel_name_1";

    public static HashMap<String, Dialog> DialogHashMap = new HashMap<String, Dialog>();
    /**
     * Maps each OK button of a showBuild dialog to its dialog; the entry is added when the dialog
     * is built and removed by its dismiss listener, so a click only acts on a dialog that is still
     * in the map.
     */
    public static HashMap<Button, Dialog> ButtonHashMap = new HashMap<Button, Dialog>();
    /**
     * Formats wall-clock time as, for example, 14:05:09 for dialog and notification text.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new MyBinder, and every one of them hands back this same service
        // instance.
        return new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        // START_REDELIVER_INTENT makes the system restart the service after it is killed and
        // deliver the last start intent again; the intent itself is not read here.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        // acMger must be read before devicesAnalyzeMsg is built, because its value is passed into
        // that constructor.
        super.onCreate();

        // From API 26 a foreground service needs a notification on a real channel, so a channel is
        // created first; older releases accept a bare Notification.
        if(Build.VERSION.SDK_INT>=26){
            startMyOwnForeground();

        }else{
            startForeground(SERVICE_ID, new Notification());
        }

        // Registering makes the onEvent and onEventMainThread methods below receive posted events;
        // onDestroy unregisters.
        EventBusFactory.getInstance().register(this);
        acMger = SelnevikManager.getAccountManager();
        IntentFilter filter = new IntentFilter();
        // ACTION_TIME_TICK is sent once a minute and only to receivers registered at runtime, so
        // it is registered here in code.
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, filter);
        mK1AnalyzeMsg = new k1AnalyzeMsg(this);
        mAlarmAnalyzeMsg = new alarmAnalyzeMsg(this);
        mDevicesAnalyzeMsg = new devicesAnalyzeMsg(this, acMger);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "id";
        String channelName = "name";
        // Creating a channel whose id already exists does not change its importance on that
        // install.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                channelName, NotificationManager.IMPORTANCE_LOW);

        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        // PRIORITY_MAX only affects releases before API 26; on this path the channel's
        // IMPORTANCE_LOW decides how the notification is shown.
        Notification notification = notificationBuilder.setOngoing(false)
                .setContentTitle("App is running in background")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // On API 26 and up, a service started in the foreground must call startForeground soon
        // after starting or the system stops the app; calling it from onCreate meets that.
        startForeground(SERVICE_ID, notification);
    }

    /**
     * Local binder: clients in the same process cast the IBinder from onBind and call
     * getServiceInstance to reach the running service directly.
     */
    public class MyBinder extends Binder {

        public PushMsgService getServiceInstance() {

            return PushMsgService.this;
        }
    }




    /**
     * Chooses the subscribe topic for a logged-in device and opens its client. The default is
     * NEW_TOPIC + gid + '/set/#'; only a gid accepted by SystemUy.isPT180Device switches to
     * PT180_TOPIC, and the other branches assign the same NEW_TOPIC value. Example: gid 'G1'
     * accepted by isPT180Device gives '00S/01/P/180/G1/set/#'. A null gid does nothing, and a null
     * ip makes onConnectMqttDIB return without connecting.
     */
    public void onEventMainThread(LoginMessage msg){
        String gid = msg.getDeviceId();
        String ip = msg.getIP();
        String topic = null;
        if (gid != null) {
            topic = NEW_TOPIC + gid + "/set/#";

            if(SystemUy.isPT180Device(gid)){
                topic = PT180_TOPIC + gid + "/set/#";
            }else if(SystemUy.isPT180HDevice(gid)){
                topic = NEW_TOPIC + gid + "/set/#";
            } else if(SystemUy.isK1Device(gid) || SystemUy.isK2Device(gid)){
                topic = NEW_TOPIC + gid + "/set/#";
            }else if(SystemUy.isDB20Device(gid)){
                topic = NEW_TOPIC + gid + "/set/#";
            }else if(SystemUy.isDB30Device(gid)){
                topic = NEW_TOPIC + gid + "/set/#";
            }
            onConnectMqttDIB(gid, topic, ip);
        }
    }

    /**
     * Static form of the login path for callers with no event object: the same default topic with
     * the PT180 override, then onConnectMqttDIB.
     */
    public static void onConnectMqtt(String gid, String ipAddress) {
        if (gid != null) {
            String topic = NEW_TOPIC + gid + "/set/#";
            if (SystemUy.isPT180Device(gid)) {
                topic = PT180_TOPIC + gid + "/set/#";
            }
            onConnectMqttDIB(gid, topic, ipAddress);
        }
    }

    /**
     * Opens one device client on port 8883, the standard MQTT-over-TLS port. A null argument or a
     * null token from CGI.INSTANCE.getUAC_TOKEN() returns without connecting. The client id is
     * 'and_' + deviceid, the token is passed as the password, and a random integer in [0,
     * 100000000) is passed as decimal text in the sixth argument.
     */
    public static void onConnectMqttDIB(String deviceid, String topic, String ipAddress) {
        if (deviceid != null && topic != null && ipAddress != null) {
            int index = (int) (Math.random() * 100000000);
            String passwd = CGI.INSTANCE.getUAC_TOKEN();
            String client_id = "and_" + deviceid;
            if (passwd == null) return;
            NativeAgent.getInstance().NativeAddMqttClientDIB(deviceid, ipAddress, 8883, client_id, passwd, "" + index, topic);
        }
    }

    /**
     * Opens the user-level client from cached credentials: the username fills both the first and
     * fourth arguments, the random decimal number fills the sixth, and the topic is USER_TOPIC +
     * username, whose messages OnMessageCallback later hands to parseResponseUserMsg.
     */
    public static void onConnectUserMqtt() {
        int index = (int) (Math.random() * 100000000);
        String passwd = CM.Companion.getMCache().getPassword();
        String client_id = "" + index;
        String username = CM.Companion.getMCache().getUsername();
        String topic = USER_TOPIC + username;
        NativeAgent.getInstance().NativeAddMqttClientDIB(username, "mqtt.broker.example", 8883, username, passwd, client_id, topic);
    }

    /**
     * Same as the no-argument overload, but with credentials supplied by the caller instead of
     * read from the cache.
     */
    public static void onConnectUserMqtt(String username, String password){
        int index = (int) (Math.random() * 100000000);
        String client_id = "" + index;
        String topic = USER_TOPIC + username;
        NativeAgent.getInstance().NativeAddMqttClientDIB(username, "mqtt.broker.example", 8883, username, password, client_id, topic);
    }

    /**
     * Publishes an outgoing device message. The topic is chosen in two stages: an account model
     * containing '180' first sets PT180_TOPIC + dev + '/post/111', then the device-kind checks may
     * overwrite it, with a dev containing 'K001' using K1_TOPIC and '/post/110'. Example: dev
     * 'K001X' that isPT180HDevice rejects gives '00S/01/K/001/K001X/post/110'. If no rule matches,
     * obidPost stays null and is passed to NativePublishMessage as null.
     */
    public void onEvent(SendMessage event) {
        String msg = event.getBody();
        String dev = event.getDeviceId();
        String obidPost = null;
        if (event == null || dev == null) {
            return;
        }

        Account acc = acMger.getAccount(dev);
        String type = null;
        if (acc != null) {
            type = acc.getModel();
            if (type != null && type.contains("180")) {
                obidPost = PT180_TOPIC + dev + "/post/111";
            }
        }
        if (SystemUy.isPT180HDevice(dev)) {
            obidPost = NEW_TOPIC + dev + "/post/111";
        } else if ((dev.contains("K001"))) {
            obidPost = K1_TOPIC + dev + "/post/110";
        } else if (SystemUy.isK1Device(dev) || SystemUy.isK2Device(dev)) {
            obidPost = NEW_TOPIC + dev + "/post/110";
        } else if (SystemUy.isDB20Device(dev)) {
            obidPost = NEW_TOPIC + dev + "/post/111";
        }else if (SystemUy.isDB30Device(dev)) {
            obidPost = NEW_TOPIC + dev + "/post/111";
        }
        NativeAgent.getInstance().NativePublishMessage(dev, obidPost, msg);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onEvent(OnMessageCallbackDIB event) throws JSONException {
        String topic=event.getTopic();
        String msg=event.getMsg();
        OnMessageCallback(topic,msg);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onEvent(OnLANMsg event) throws JSONException {

        String topic=event.getTopic();
        String msg=event.getMsg();
        OnMessageCallback(topic,msg);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void OnMessageCallback(String topic, String msg) throws JSONException {
        String uid;
        String armtopic = "";
        if (topic.contains(USER_TOPIC)){
            parseResponseUserMsg(msg);
            uid = "";
        }else  if(topic.contains("/")){
            uid = SystemUy.getTopicUID(topic, 4);
            armtopic = SystemUy.getTopicUID(topic, 6);
        }else{
            uid = topic;
        }

        Account acc = acMger.getAccount(uid);

        // Operator grouping: acc != null only binds to the first four device checks, so a uid
        // accepted by isDB20Device or isDB30Device passes even when acc is null.
        if(acc != null && (SystemUy.isPT180Device(uid) || SystemUy.isPT180HDevice(uid)
                || SystemUy.isK1Device(uid) || SystemUy.isK2Device(uid)) || SystemUy.isDB20Device(uid) || SystemUy.isDB30Device(uid)){
            LOG.e("---topic-->" + uid + "------msg---->"+ msg + "----" + topic + " armtopic " + armtopic);
            // Code '101' goes to the alarm analyzer, but only while the cached password is
            // non-null and non-empty; every other code goes to parseResponseMsg.
            if(armtopic.equals("101")){
                if (CM.Companion.getMCache().getPassword() == null || CM.Companion.getMCache().getPassword().length() == 0) {
                    return;
                }
                mAlarmAnalyzeMsg.AnalyzeMsg(acc, uid, msg);
            }else{
                parseResponseMsg(acc, uid, msg);
            }

        }
    }


    @RequiresApi(Build.VERSION_CODES.M)
    private void parseResponseUserMsg(String msg){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = null,userMsg = null,deviceID = null;
        try {
            param = jsonObject.getString("param");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            userMsg = jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String udid = null,userEmail = null;
        if(param != null && param.length() > 1 && !userMsg.equals("logout_acc")){
            JSONObject oParamJsonObj;
            try {
                oParamJsonObj = new JSONObject(param);
            } catch (JSONException e) {
                oParamJsonObj = null;
                e.printStackTrace();
            }
            Iterator<?> keys = oParamJsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                if (key.equals("udid")) {
                    try {
                        udid = oParamJsonObj.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (key.equals("userEmail")) {
                    try {
                        userEmail = oParamJsonObj.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (key.equals("deviceID")) {
                    try {
                        deviceID = oParamJsonObj.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            try {
                deviceID = jsonObject.getString("deviceID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A login notice appears only when the reported udid differs from this install's
        // CGI.INSTANCE.getUUID(). In the foreground it is posted as an OnUserMsgEvent; in the
        // background it becomes a system notification.
        if(userMsg.equals("acc_login")){
            if(udid != null && !udid.equals(CGI.INSTANCE.getUUID())){
                if(SystemUy.isAppOnForeground(this)){
                    // A param udid equal to 'simcard' suppresses the foreground notice.
                    if(jsonObject.toString().contains("udid")) {
                        JSONObject jsonParam = null;
                        try {
                            jsonParam = jsonObject.getJSONObject("param");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (jsonParam.getString("udid").equals("simcard"))
                                return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    EventBusFactory.postEvent(new OnUserMsgEvent(getString(R.string.selnevik_user_login)));
                }else{
                    showNotification(getString(R.string.selnevik_user_login));
                }
            }
        }else if(userMsg.equals("logout_acc")){
            // In the foreground, logout is handed to the UI as an OnDeleteUserMsgEvent. In the
            // background the service clears the session itself: it turns the remember flag off,
            // destroys all MQTT clients, clears the accounts and sets the cached username,
            // password and gid to empty.
            if(SystemUy.isAppOnForeground(this)){
                EventBusFactory.postEvent(new OnDeleteUserMsgEvent(userMsg));
            }else {
                CM.Companion.getMCache().setRemember( false);
                SystemUy.isLogout = true;
                NativeAgent.destroyAllMqtt();acMger.clear();
                acMger.clear();
                CM.Companion.getMCache().setUsername("");CM.Companion.getMCache().setPassword("");CM.Companion.getMCache().setGid("");
                SystemUy.isSendGCMNotifiaction = null;
            }
        }else if(userMsg.equals("devad") || userMsg.equals("devmv") || userMsg.equals("devsvr")){
            String userName = CM.Companion.getMCache().getUsername();
            String password = CM.Companion.getMCache().getPassword();

            EventBusFactory.getInstance().postDelayed(new GetDeviceList(this, userName, password), 200);
        }
    }

    /**
     * True only when the activity resolves through the package manager and is the base activity of
     * one of up to 10 running tasks. From API 21 getRunningTasks returns only the caller's own
     * tasks, which covers this check.
     */
    private boolean isExistMainActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break; // 跳出循环，优化效率
                }
            }
        }
        return flag;
    }

    /**
     * Handles a device message in two passes. The first pass tests substrings in order: list or
     * record replies from K1/K2 devices go to the K1 analyzer and return early; a 'message'
     * envelope is flattened into the memory cache; a 'msg' payload containing 'online' updates the
     * account's online flag. Because the tests run in order, a payload containing both
     * 'DevicesList' and 'message' only takes the first branch. The second pass forwards the raw
     * text as events unless the early return fired.
     */
    public void parseResponseMsg(Account acc, String dev, String msg){
        try {
            if(msg.contains("DevicesList") || msg.contains("Del_Device") || msg.contains("UpdateSmartAssocs") || msg.contains("RecordsList")){
                if(SystemUy.isK1Device(dev) || SystemUy.isK2Device(dev)){
                    mK1AnalyzeMsg.AnalyzeMsg(dev, msg);
                    return;
                }
            }else if(msg.contains("message")){
                // The response value is itself JSON text. Each key is cached as dev + key with its
                // raw text, and a value containing '{' but no '[' is also expanded one level into
                // dev + innerKey. Example: dev 'D1' and response {"a":{"b":"1"}} store D1b = 1,
                // then D1a = {"b":"1"}. Inner keys are written before outer ones, so an outer key
                // with the same name wins.
                String response = new JSONObject(msg).getJSONObject("message").getString("response");
                JSONObject response_json = new JSONObject(response);
                Iterator<?> keys = response_json.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    String content = response_json.getString(key);
                    if (content.contains("{") && !content.contains("[")) {
                        JSONObject content_json = new JSONObject(content);
                        Iterator<?> content_keys = content_json.keys();
                        while (content_keys.hasNext()) {
                            String content_key = content_keys.next().toString();
                            String content_value = content_json.getString(content_key);
                            CM.Companion.getMMemoryCache().set(dev + content_key, content_value);
                        }
                    }
                    CM.Companion.getMMemoryCache().set(dev + key, content);
                }
            }else if(msg.contains("msg")){
                JSONObject object = new JSONObject(msg);
                if(msg.contains("online")){
                    if (SystemUy.isDB20Device(dev) || SystemUy.isPT180HDevice(dev) ||
                            SystemUy.isK1Device(dev) || SystemUy.isK2Device(dev) || SystemUy.isDB30Device(dev)) {
                        // optString defaults to '0', so a param of '1' marks the device online and
                        // anything else, including a missing param, marks it offline. The account
                        // is written back and a ViewUpdatePageEvent redraws it.
                        if("1".equals(object.optString("param", "0"))){
                            if(acc != null)acc.setOnline(1);
                        }else{
                            if(acc != null)acc.setOnline(0);
                        }
                        if(acc != null){
                            acMger.setAccount(dev, acc);
                            EventBusFactory.postEvent(new ViewUpdatePageEvent(acc));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed payload only prints the error; the forwarding below still runs on the
            // raw text.
            e.printStackTrace();
        }


        // Forwarding looks at cached ids as well as dev. A K1/K2 message carrying 'CurrentSceneId'
        // becomes a ResponseMessageEvent, and any other goes back into the K1 analyzer. Messages
        // from other devices are forwarded only when the cached getGid value is a PT180, PT180H or
        // DB20 id.
        String pt180GID = CM.Companion.getMCache().getGid();
        String db30GID = CM.Companion.getMCache().getDB30Gid();

        if(SystemUy.isK1Device(dev) || SystemUy.isK2Device(dev)){
            if(msg.contains("CurrentSceneId")){
                EventBusFactory.postEvent(new ResponseMessageEvent(dev, msg));
            }else{
                mK1AnalyzeMsg.AnalyzeMsg(dev, msg);
            }
        }else{
            if(SystemUy.isPT180Device(pt180GID) || SystemUy.isPT180HDevice(pt180GID)|| SystemUy.isDB20Device(pt180GID)){
                EventBusFactory.postEvent(new ResponseMessageEvent(dev, msg));
            }
        }

        // A DB30 message is forwarded only when dev equals the cached DB30 id, independently of
        // the check above.
        if(db30GID != null && SystemUy.isDB30Device(db30GID)
                && db30GID.equals(dev)){
            EventBusFactory.postEvent(new ResponseMessageEvent(dev, msg));
        }


        // Any message mentioning 'timezone_set' also posts a TimeSynchronizeEvent, whichever
        // branch ran above.
        if (msg.contains("timezone_set")) {
            EventBusFactory.postEvent(new TimeSynchronizeEvent(msg));
        }
    }

    /**
     * Runs on the main thread when a GetDeviceList event arrives, such as the delayed one from
     * parseResponseUserMsg. It requests the list for the cached username and passes the text of
     * the reply's 'list' field to the devices analyzer; failures are ignored.
     */
    public void onEventMainThread(GetDeviceList event) {
        String username = CM.Companion.getMCache().getUsername();
        PubReq.INSTANCE.getDevices(username, new onGetDevicesCallBack() {
            @Override
            public void onSuccess(@NotNull String data) {
                try {
                    JSONObject ret = new JSONObject(data);
                    // getString throws when 'list' is absent, so such a reply ends in the catch
                    // without reaching the analyzer.
                    String list = ret.getString("list");
                    if (data == null || data.length() == 0) {
                        return;
                    }
                    mDevicesAnalyzeMsg.AnalyzeMsg(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFail(@NotNull String error) {

            }
        });

    }

    /**
     * Static counterpart for a given user name: it logs the raw reply before handing its 'list'
     * text to the same static analyzer.
     */
    public static void getDeviceList(String user_name) {
        PubReq.INSTANCE.getDevices(user_name, new onGetDevicesCallBack() {
            @Override
            public void onSuccess(@NotNull String content) {
                LOG.e("---------getDeviceList------onSuccess-->" + content);
                try {
                    JSONObject devList = new JSONObject(content);
                    String list = devList.getString("list");
                    if (content == null || content.length() == 0) {
                        return;
                    }
                    mDevicesAnalyzeMsg.AnalyzeMsg(list);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFail(@NotNull String error) {

            }
        });
    }

    /**
     * Shows a full-screen, semi-transparent dialog with name as the title and data as the body,
     * after dismissing any previous k1 dialog. Touching outside does not close it; only the OK
     * button does.
     */
    public static void showK1Build(String model, String data, String name, Context context) {
        if (k1Build != null) {
            k1Build.dismiss();
        }
        k1Build = new Dialog(context, R.style.dialog);
        k1Build.show();
        Window window = k1Build.getWindow();
        window.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.color_a0000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Views are looked up only after setContentView has inflated the layout; findViewById
        // before that would return null.
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        k1Build.setCanceledOnTouchOutside(false);
        TextView tag = (TextView) k1Build.findViewById(R.id.pushmsg_name);
        TextView msg = (TextView) k1Build.findViewById(R.id.pushmsg_time);
        tag.setText(name);
        msg.setText(data);
        msg.setVisibility(View.VISIBLE);
        Button btn = (Button) k1Build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        btn.setText(R.string.selnevik_ok);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                k1Build.dismiss();
            }
        });
    }

    /**
     * Same layout as showK1Build, but touching outside closes it, and it uses Context.getColor,
     * which needs API 23. The OK button finds its dialog through ButtonHashMap rather than the
     * static field, so a button from an older dialog only closes its own dialog, and once that
     * dialog is dismissed the click does nothing.
     */
    public static void showBuild(String model, String data, String name, Context context){
        if(pushMsgBuild != null){
            pushMsgBuild.dismiss();
        }

        pushMsgBuild = new Dialog(context, R.style.dialog);
        pushMsgBuild.show();
        Window window = pushMsgBuild.getWindow();
        window.getDecorView().setBackgroundColor(context.getColor(R.color.color_a0000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        pushMsgBuild.setCanceledOnTouchOutside(true);
        TextView tag = pushMsgBuild.findViewById(R.id.pushmsg_name);
        TextView msg = pushMsgBuild.findViewById(R.id.pushmsg_time);
        tag.setText(name);
        msg.setText(data);
        msg.setVisibility(View.VISIBLE);
        Button btn = pushMsgBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        ButtonHashMap.put(btn, pushMsgBuild);
        // The dismiss listener removes the map entry however the dialog closes: by the button, by
        // an outside touch, or by a later showBuild call dismissing it.
        pushMsgBuild.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ButtonHashMap.remove(btn);
            }
        });
        btn.setText(R.string.selnevik_ok);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog mBuild = ButtonHashMap.get(btn);
                if(mBuild != null){
                    mBuild.dismiss();
                }
            }
        });
    }

    /**
     * Dismisses the latest push dialog and user-login dialog if they exist; the fields keep their
     * references afterwards.
     */
    public static void closePushBuild(){
        if(pushMsgBuild != null){
            pushMsgBuild.dismiss();
        }

        if(DialogBuild != null){
            DialogBuild.dismiss();
        }
    }

    /**
     * Login-notice dialog: the title is the user-login string and the body is the current HH:mm:ss
     * time followed by SystemUy.getCurrentTimeZone(), e.g. '14:05:09 ' plus the zone text. Only
     * the OK button closes it.
     */
    public static void showUserBuild(Context context){
        if(DialogBuild != null){
            DialogBuild.dismiss();
        }
        DialogBuild = new Dialog(context, R.style.dialog);
        DialogBuild.show();
        Window window = DialogBuild.getWindow();
        window.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.color_a0000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        DialogBuild.setCanceledOnTouchOutside(false);
        TextView tag = (TextView) DialogBuild.findViewById(R.id.pushmsg_name);
        TextView msg = (TextView) DialogBuild.findViewById(R.id.pushmsg_time);
        String time = sDateFormat.format(new Date());
        tag.setText(R.string.selnevik_user_login);
        msg.setText(time + " " + SystemUy.getCurrentTimeZone());
        Button btn = (Button) DialogBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        btn.setText(R.string.selnevik_ok);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuild.dismiss();
            }
        });
    }

    /**
     * Closes the dialog opened by showExistenceMsgBuild, if one was ever shown.
     */
    public static void hideExistenceMsgBuild(){
        if(MsgBuild != null){
            MsgBuild.dismiss();
        }
    }

    /**
     * Single-button reminder built on the shared tips layout: the two-button row, the password
     * field and the second message line are hidden, leaving the title, msg and btn_all. No
     * setCanceledOnTouchOutside call is made, so the dialog style's default applies.
     */
    public static void showTextBuild(String msg, Context context){
        if(showBuild != null){
            showBuild.dismiss();
        }
        showBuild = new Dialog(context, R.style.dialog);
        showBuild.show();
        Window window = showBuild.getWindow();
        window.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.color_a0000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.zwave_dialog_tips);
        TextView title_name_tv = (TextView) showBuild.findViewById(R.id.title_name_tv);
        TextView title_msg_tv = (TextView) showBuild.findViewById(R.id.title_msg_tv);
        TextView title_msg_tv2 = (TextView) showBuild.findViewById(R.id.title_msg_tv2);
        LinearLayout btn_tow_llt = (LinearLayout) showBuild.findViewById(R.id.btn_tow_llt);
        Button btn_all = (Button) showBuild.findViewById(R.id.btn_all);
        EditText pwd_ent_edt=(EditText)showBuild.findViewById(R.id.pwd_ent_edt);
        // 增加隐藏按队键
        btn_tow_llt.setVisibility(View.GONE);
        pwd_ent_edt.setVisibility(View.GONE);
        btn_all.setVisibility(View.VISIBLE);
        title_name_tv.setText(R.string.selnevik_reminder);
        title_msg_tv.setText(msg);
        title_msg_tv2.setVisibility(View.GONE);
        btn_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBuild.dismiss();

            }
        });

    }

    /**
     * Unlike the other dialogs, this one is not kept in a static field, so repeated calls stack
     * dialogs. Its OK button logs the user out locally (flags set, all MQTT clients destroyed,
     * accounts and cached credentials cleared) and sets deleteSuccess, then calls the callback
     * before dismissing.
     */
    public static void showDeleteUserBuild(Context context, onDeleteUserCallBack callBack){
        final Dialog Build = new Dialog(context, R.style.dialog);
        Build.show();
        Window window = Build.getWindow();
        window.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.color_a0000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        Build.setCanceledOnTouchOutside(false);
        TextView tag = (TextView) Build.findViewById(R.id.pushmsg_name);
        TextView msg = (TextView) Build.findViewById(R.id.pushmsg_time);
        tag.setVisibility(View.VISIBLE);
        tag.setText(R.string.user_delete_account);
        msg.setVisibility(View.GONE);
        Button btn = (Button) Build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        btn.setText(R.string.selnevik_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUy.isLogout = true;
                NativeAgent.destroyAllMqtt();
                acMger.clear();
                CM.Companion.getMCache().setUsername("");
                CM.Companion.getMCache().setRemember( false);
                CM.Companion.getMCache().setPassword("");CM.Companion.getMCache().setGid("");
                SystemUy.isSendGCMNotifiaction = null;
                SystemUy.deleteSuccess = true;
                callBack.onDeleteOkCallBAck();
                Build.dismiss();
            }
        });
    }

    /**
     * Device-existence dialog that closes on an outside touch or a tap on the dialog_background
     * area.
     */
    public static void showExistenceMsgBuild(String device, Context context){
        if(MsgBuild != null){
            MsgBuild.dismiss();
        }
        MsgBuild = new Dialog(context, R.style.dialog);
        MsgBuild.show();
        Window window = MsgBuild.getWindow();
        window.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.color_a0000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.k1_device_existence_dialog);
        MsgBuild.setCanceledOnTouchOutside(true);
        TextView device_name = (TextView) MsgBuild.findViewById(R.id.pushmsg_device);
        device_name.setText(device);

        LinearLayout wifi_background = (LinearLayout) MsgBuild.findViewById(R.id.wifi_background);
        // This listener consumes taps on the inner card, so they do not reach dialog_background,
        // whose click dismisses the dialog.
        wifi_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                return;
            }
        });

        RelativeLayout layout = (RelativeLayout)MsgBuild.findViewById(R.id.dialog_background);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MsgBuild.dismiss();
            }
        });
    }

    /**
     * Posts a tap-to-open notification. The target is the main activity only when
     * SystemUy.pushActivity equals its class name, and the login activity otherwise, resolved by
     * class name within this package. Request code 100 with FLAG_UPDATE_CURRENT makes every call
     * reuse and update one PendingIntent.
     */
    protected void showNotification(String title) {
        String timezone = SystemUy.getCurrentTimeZone();
        String class_name = "com.selnevik.activity.LoginActivity";
        if(SystemUy.pushActivity != null && SystemUy.pushActivity.equals("com.selnevik.activity.MainActivity")){
            class_name = "com.selnevik.activity.MainActivity";
        }else{
            class_name = "com.selnevik.activity.LoginActivity";
        }

        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        intent.setClassName(getPackageName(), class_name);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = null;
        if(Build.VERSION.SDK_INT>=26){
            builder = new Notification.Builder(this, id_2);

        }else{
            builder = new Notification.Builder(this);
        }
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.icon_gcm);
        builder.setLargeIcon(BitmapFactory.decodeResource(this
                .getResources(), R.drawable.icon));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setContentTitle(title);
        String time = sDateFormat.format(new Date());
        builder.setContentText(time + " " + timezone);
        Notification notification = builder.build();

        // DEFAULT_SOUND is OR-ed in after build; it takes effect before API 26, while from 26 on
        // the channel decides the sound.
        notification.defaults |= Notification.DEFAULT_SOUND;

        // The notification id is the app_name resource id, so each call replaces the previous
        // notification instead of adding another.
        mNM.notify(R.string.app_name, notification);
    }
    /**
     * Turns each once-a-minute ACTION_TIME_TICK broadcast into an UpdateTimeEvent for bus
     * subscribers.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                EventBusFactory.postEvent(new UpdateTimeEvent());
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
        unregisterReceiver(receiver);
    }
}
