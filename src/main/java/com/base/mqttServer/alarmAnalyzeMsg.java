/*
 * Turns an alarm push message into display text and then either posts it as an event or shows a
 * system notification. AnalyzeMsg parses the JSON, which may be nested under message.response, and
 * maps numeric codes to text through two string-array resources. It formats the device time in the
 * reported zone, adding an hour when daylight saving is flagged, and builds the text according to
 * the device family. When the app is in the foreground the result goes out on the event bus;
 * otherwise showNotification builds a tap intent and picks a bundled or default sound. A "35"
 * doorbell event starts a 15-second ringing window, tracked by db20Ringing and a timer thread,
 * during which other doorbell notifications are held back.
 */
package com.base.mqttServer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.base.data.CM;
import com.base.database.Account;
import com.base.database.DateUtils;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.Log;
import com.base.utils.StringUtils;
import com.module.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class alarmAnalyzeMsg {
    private static final Log LOG = Log.Companion.getLog();
    private PushMsgService ctx;
    /**
     * Formats only the time of day; AnalyzeMsg sets its time zone before each format.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private String[] k1NamecodeList;
    private String[] k1EventList;
    /**
     * Indexed by the stored ringtone number minus one, so numbers 1 to 5 pick entries 0 to 4.
     */
    private static Integer[] sound = {
            R.raw.classic,
            R.raw.bleep,
            R.raw.flow,
            R.raw.warningalarm,
            R.raw.woof,
    };
    /**
     * Indexed directly by the stored ringtone number, 0 to 5.
     */
    private static Integer[] sound_db20 = {
            R.raw.ringtone1,
            R.raw.doorbell1,
            R.raw.doorbell2,
            R.raw.doorbell3,
            R.raw.doorbell4,
            R.raw.doorbell5,
    };

    public alarmAnalyzeMsg(PushMsgService mqttCtx) {

        ctx = mqttCtx;
        // AnalyzeMsg reloads both arrays on each call, so every message uses the resources'
        // current values.
        k1NamecodeList = ctx.getResources().getStringArray(R.array.itemnamecode_list);
        k1EventList = ctx.getResources().getStringArray(R.array.itemevent_list);
    }

    /**
     * Written under the object's lock but read without it in AnalyzeMsg; volatile makes the timer
     * thread's reset visible there.
     */
    private volatile boolean db20Ringing = false;
    /**
     * Counts doorbell presses, so only the timer of the latest press clears db20Ringing.
     */
    private long db20RingId = 0;
    /**
     * Recomputed for every message before it is posted in OnAlarmPushMsgEvent.
     */
    private boolean noDisarmArmDialog = false;

    public void AnalyzeMsg(Account devAcc, String name, String response) {
        /*
         * response={"tID": "8A9819029F4C4A05ACA43E2F481A6A5C", "time": "", "message": {"response": {"usr": "", "itemID": "io24", "gw": " ", "itemDef": {"itemNameCode": "1"},
		 * "timeStamp": 1414055195, "itemEvent": "18", "deviceID": "111"}}, "status": "2", "type": "internal", "cmd": "sendCmd"}
		 */
        String iEvent = "";
        String gid = null;
        String eventNum = null;
        String itemEvent = null;
        String itemName = null;
        String timeZone = "";
        String dst = null;
        String tem;
        int indexType = 0;
        String num;
        long timeStamp = 0;

        // A plain text check before any parsing; a message whose text never contains "itemEvent"
        // is dropped.
        if (!response.contains("itemEvent")) {
            return;
        }

        k1NamecodeList = ctx.getResources().getStringArray(R.array.itemnamecode_list);
        k1EventList = ctx.getResources().getStringArray(R.array.itemevent_list);

        try {
            JSONObject obj;
            boolean longKeep = false;
            // In the nested form the "response" value is read as a string and parsed again as its
            // own object.
            if (response.contains("message") && response.contains("response")) {
                JSONObject messageObj = new JSONObject(response);
                JSONObject responseObj = messageObj.getJSONObject("message");
                tem = responseObj.getString("response");
                obj = new JSONObject(tem);
            } else {
                obj = new JSONObject(response);
            }
            // Each key fills its own variable, so the order of keys does not matter, apart from
            // name code and num being combined inside itemDef.
            Iterator it = obj.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                String data = obj.getString(key);
                if (key.equals("deviceID")) {
                    gid = data;
                } else if (key.equals("itemDef")) {
                    JSONObject def = new JSONObject(data);
                    if (data.contains("itemNameCode")) {
                        tem = def.getString("itemNameCode");
                        // The isEmpty check is needed because isNumeric accepts "", which
                        // Integer.valueOf would reject.
                        if (SystemUy.isNumeric(tem) && !tem.isEmpty()) {
                            int nameCode = Integer.valueOf(tem);
                            if (nameCode < k1NamecodeList.length) {
                                eventNum = k1NamecodeList[nameCode];
                            }
                        }
                    }
                    if (data.contains("num")) {
                        num = def.getString("num");
                        // A name code that maps to the text X, plus num "3", gives "X 3"; with no
                        // mapped name code the result is just "3".
                        eventNum = eventNum == null ? num : eventNum + " " + num;
                    }
                } else if (key.equals("itemName")) {
                    itemName = data;
                } else if (key.equals("usr")) {
                } else if (key.equals("itemID")) {
                } else if (key.equals("alarmType")) {
                    if (!TextUtils.isEmpty(data)) {
                    int alarmType = Integer.valueOf(data);
                    // Alarm types 34, 64 and 65 set longKeep, which lets a non-doorbell
                    // notification use the user's chosen ringtone.
                    if (alarmType == 34 || alarmType == 64 || alarmType == 65) {
                        longKeep = true;
                    }
                    }
                } else if (key.equals("itemEvent")) {
                    iEvent = obj.getString(key);
                    // whether the itemEvent type
                    if (SystemUy.isNumeric(iEvent)) {
                        indexType = obj.getInt(key);
                        // Codes past the end of the array get special text only for 51, 52 and 53;
                        // any other such code leaves itemEvent null, which later becomes "".
                        if (indexType < k1EventList.length) {
                            itemEvent = k1EventList[indexType];
                        } else {
                            if (indexType == 51) {
                                itemEvent = ctx.getResources().getString(R.string.itemevent_fail);
                            } else if (indexType == 52) {
                                itemEvent = ctx.getResources().getString(R.string.itemevent_user_add);
                            } else if (indexType == 53) {
                                itemEvent = ctx.getResources().getString(R.string.itemevent_inter_sig_dete);
                            }
                        }
                        // Events 10, 11, 15 and 26, and the non-numeric A0 and A1, also keep the
                        // chosen ringtone.
                        if (indexType == 10 || indexType == 11 || indexType == 15 || indexType == 26) {
                            longKeep = true;
                        }

                    } else {
                        if (iEvent.equals("A0") || iEvent.equals("A1")) {
                            longKeep = true;
                        }
                    }
                } else if (key.equals("timeStamp")) {
                    timeStamp = obj.getLong(key);
                } else if (key.equals("timeZone")) {
                    timeZone = data;
                } else if (key.equals("dst")) {
                    dst = data;
                }
            }
            // A missing timestamp stays 0, and any value under 100000 is treated as invalid, so
            // the message is dropped.
            if (timeStamp < 100000) {
                return;
            }

            String gmtTime = "GMT" + timeZone;
            // For example, a zone of "+08:00" becomes the ID "GMT+08:00"; an ID that TimeZone does
            // not recognise resolves to GMT.
            TimeZone tz = TimeZone.getTimeZone(gmtTime);

            sdf.setTimeZone(tz);
            long timeDst = 0;
            if (dst != null && dst.equals("1")) {
                // Timestamps are in seconds, so DST adds 3600: 1414055195 becomes 1414058795, then
                // it is multiplied by 1000 for Date.
                timeDst = timeStamp + 3600;//1 hour
            } else {
                timeDst = timeStamp;
            }
            Date d = new Date(timeDst * 1000);
            String t = sdf.format(d);
            String myTime = SystemUy.timeZoneStr(timeZone);
            // Gives text such as "14:26:35 GMT+8", with " DST" added below when dst is "1".
            t = t + " " + myTime;

            if (dst != null && dst.equals("1")) {
                t = t + " DST";
            }
            // The name argument is always overwritten here: the nickname if one is set, otherwise
            // eventNum.
            if (devAcc != null && devAcc.getNickName() != null && !devAcc.getNickName().isEmpty()) {
                name = devAcc.getNickName();

            } else {
                name = eventNum;
            }

            if (itemName == null || itemName.length() == 0) {
                itemName = eventNum;
            }

            if (itemEvent == null) {
                itemEvent = "";
            }
            if (SystemUy.isDB20Device(gid) && TextUtils.isEmpty(name)) {
                name = ctx.getString(R.string.selnevik_main_add_device_db20);
            }
            if (SystemUy.isDB30Device(gid) && TextUtils.isEmpty(name)) {
                name = ctx.getString(R.string.db30_add_device);
            }

            // For K1 and K2 devices the "AutoTimer" marker is removed from itemName. Events 12, 13
            // and 14 then use the auto disarm, arm and home templates, and any other event puts
            // itemName into the event template's %@. The result is "name: msg". All other devices
            // get the fixed "device name at" text.
            if (SystemUy.isK1Device(gid) || SystemUy.isK2Device(gid)) {
                String msg;
                if (itemName != null && itemName.contains("AutoTimer")) {
                    itemName = StringUtils.StringReplaceAll(itemName, "AutoTimer", "");
                    if (indexType == 12) {//disarm
                        msg = ctx.getString(R.string.aw1_h_disarm_auto);
                        msg = StringUtils.StringReplaceAll(msg, "%@", itemName);
                    } else if (indexType == 13) { //arm
                        msg = ctx.getString(R.string.aw1_h_arm_auto);
                        msg = StringUtils.StringReplaceAll(msg, "%@", itemName);
                    } else if (indexType == 14) { //home
                        msg = ctx.getString(R.string.aw1_h_home_auto);
                        msg = StringUtils.StringReplaceAll(msg, "%@", itemName);
                    } else {
                        msg = itemEvent.replace("%@", itemName);
                    }

                } else
                    msg = itemEvent.replace("%@", itemName != null ? itemName : "");

                itemEvent = name + ": " + msg;
            } else {
                itemEvent = ctx.getString(R.string.selnevik_alarm_device) + " " + name + " " + ctx.getString(R.string.selnevik_alarm_at);
            }

            if (SystemUy.isDB20Device(gid) || SystemUy.isDB30Device(gid)) {

                // A doorbell account with auth 2 that fails the date check is dropped before any
                // text or ringing state changes.
                if (devAcc != null && devAcc.getAuth() == 2 && !DateUtils.myChecAuthDate(devAcc)) {
                    return;
                }
                tem = TextUtils.isEmpty(iEvent) ? "0" : iEvent;
                iEvent = tem;
                // ev stays -1 for non-numeric codes such as "A0", so only the string comparisons
                // can match them.
                int ev = SystemUy.isNumeric(tem) ? indexType : -1;
                if ("A0".equals(tem) || "36".equals(tem)) {
                    itemEvent = ctx.getString(R.string.db20_itemevent_front_doorbell) + " " + name;
                } else if ("35".equals(tem)) {
                    itemEvent = ctx.getString(R.string.db20_itemevent_press_doorbell) + " " + name;
                    // For example, a press at 0 s gets id 1 and a press at 10 s gets id 2. The
                    // first timer at 15 s sees id 2 and leaves the flag set; the second clears it
                    // at 25 s.
                    final long ringId;
                    synchronized (this) {
                        db20Ringing = true;
                        ringId = ++db20RingId;
                    }

                    new Thread(new Runnable() {
                        public void run() {
                            SystemClock.sleep(15 * 1000);
                            synchronized (alarmAnalyzeMsg.this) {
                                if (ringId == db20RingId) {
                                    db20Ringing = false;
                                }
                            }
                            LOG.e(".......db20Ringing...............");
                        }
                    }).start();
                } else if (ev >= 0 && ev <= 10) {
                    itemEvent = name + " " + k1EventList[Integer.parseInt(tem)];
                } else if (ev > 10 && ev < 15) {
                    itemEvent = k1EventList[Integer.parseInt(tem)] + " " + name;
                } else if (ev >= 15 && ev < 20) {
                    itemEvent = name + " " + k1EventList[Integer.parseInt(tem)];
                } else if ("20".equals(tem)) {
                    itemEvent = name + " " + ctx.getString(R.string.db20_itemevent_power_disconnect);
                } else if ("21".equals(tem)) {
                    itemEvent = name + " " + ctx.getString(R.string.db20_itemevent_power_connect);
                } else if (ev > 21 && ev < 35) {
                    itemEvent = name + " " + k1EventList[Integer.parseInt(tem)];
                }
                // Removes any %@ placeholder still left in the doorbell text.
                itemEvent = StringUtils.StringReplaceAll(itemEvent, "%@", "");

            }

            // The A2 and A3 texts replace whatever text was built above.
            if (iEvent.equals("A2")) {
                itemEvent = name + ": " + ctx.getString(R.string.selnevik_alarm_alexa);

            } else if (iEvent.equals("A3")) {
                itemEvent = name + ": " + ctx.getString(R.string.selnevik_alarm_google);
            }

            if ((t != null) && (itemEvent != null)) {
                if (devAcc != null && devAcc.getAuth() == 2 && !DateUtils.myChecAuthDate(devAcc)) {
                    return;
                }
                String notify = CM.Companion.getMCache().getDeviceNotifyEn(gid);
                String account = CM.Companion.getMCache().getUserNickname();
                // Codes outside 12 to 14 always give false. Codes inside that range give true when
                // itemName equals the user's nickname or the device's notify setting is "0", and
                // false otherwise.
                if (indexType < 12 || indexType > 14) {
                    noDisarmArmDialog = false;
                } else {
                    if (itemName != null && itemName.equals(account)) {
                        if (indexType == 11) {
                            noDisarmArmDialog = true;
                        } else {
                            noDisarmArmDialog = true;
                        }
                    } else if (notify.equals("0")) {
                        if (indexType >= 12 && indexType <= 14)
                            noDisarmArmDialog = true;
                    } else {
                        noDisarmArmDialog = false;
                    }
                }

                // When the App on foreground, then don't show notifications,then do some work
                if (SystemUy.isAppOnForeground(ctx)) {
                    long phoneTime = System.currentTimeMillis();
                    long sec = phoneTime / 1000;

                    EventBusFactory.postEvent(new OnAlarmPushMsgEvent(gid, t, itemEvent, iEvent, timeDst, myTime, dst, response, sec, noDisarmArmDialog));

                } else {
                    String target;
                    if (SystemUy.pushActivity != null && SystemUy.pushActivity.equals("com.selnevik.activity.MainActivity")) {
                        target = "com.selnevik.activity.MainActivity";
                    } else {
                        target = "com.selnevik.activity.LoginActivity";
                    }
                    // db20
                    if (SystemUy.isDB20Device(gid) || SystemUy.isDB30Device(gid)) {
                        // During a doorbell's 15-second ringing window, events other than "35"
                        // from doorbell devices are dropped.
                        if (db20Ringing && !"35".equals(iEvent)) {
                            return;
                        }
                    }
                    showNotification(ctx, t, itemEvent, target, gid, longKeep, iEvent, timeDst ,timeZone ,dst);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the notification shown when the app is in the background.
     */
    @SuppressLint("NewApi")
    protected void showNotification(Context ctx, String title, String text, String tarAct, String gid, boolean longKeep, String itemEvent, long timestamp, String  timeZone ,String dst) {

        NotificationManager mNM = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();

        notificationIntent.putExtra("notificationGid", gid);
        notificationIntent.putExtra("itemEvent", itemEvent);
        notificationIntent.putExtra("timeStamp", timestamp);
        notificationIntent.putExtra("timeZone", timeZone);
        LOG.e("DD timeZone ="+timeZone);
        notificationIntent.putExtra("dst", dst);
        long phoneTime = System.currentTimeMillis();
        long sec = phoneTime / 1000;
        notificationIntent.putExtra("phoneTime", sec);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setClassName(ctx.getPackageName(), tarAct);
        // The request code is always 100 and FLAG_UPDATE_CURRENT is set, so for the same target
        // activity each new notification overwrites the extras that an older one opens with.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 100, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder notificationCompat;
        // Android 8 and later need a channel id for the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_1";
           notificationCompat = new Notification.Builder(ctx,CHANNEL_ID);
        }else {
            notificationCompat = new Notification.Builder(ctx);
        }
        notificationCompat.setContentIntent(contentIntent);
        notificationCompat.setSmallIcon(R.drawable.icon_gcm);
        notificationCompat.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon));
        notificationCompat.setWhen(System.currentTimeMillis());
        notificationCompat.setAutoCancel(true);
        notificationCompat.setOngoing(false);

        notificationCompat.setContentTitle(title);
        notificationCompat.setContentText(text);

        String loc_sound_str = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getPackageName() + "/";
        String mSoud = CM.Companion.getMCache().getPusMsgRingtone(gid);
        long[] vibrate = new long[]{0, 1000, 1000, 1000};
        Notification nf;

        if (SystemUy.isDB20Device(gid) || SystemUy.isDB30Device(gid)) {
            // An empty stored ringtone counts as 0; only a "35" press with an index below 6 plays
            // a bundled doorbell sound.
            int index = Integer.valueOf(TextUtils.isEmpty(mSoud) ? "0": mSoud);
            if ("35".equals(itemEvent) && index < 6) {
                // play the doorbell ringtone
                notificationCompat.setSound(Uri.parse(loc_sound_str + sound_db20[index]));
                nf = notificationCompat.build();
                vibrate = new long[]{0, 1000, 1000, 1000,
                        1000, 1000, 1000, 1000,
                        1000, 1000, 1000, 1000,
                        1000, 1000, 1000, 1000};
            } else {
                // db20 use the phone ringtone
                nf = notificationCompat.build();
                // Set after build, so the system's default notification sound plays.
                nf.defaults |= Notification.DEFAULT_SOUND;
            }
        } else {
            // A stored "3" with longKeep plays sound[2], R.raw.flow; 0, 6 or higher, or a message
            // without longKeep, falls back to the default sound.
            if (mSoud != null && !mSoud.isEmpty() && longKeep) {
                int index = Integer.valueOf(mSoud);
                if (index > 0 && index < 6) {
                    notificationCompat.setSound(Uri.parse(loc_sound_str + sound[index - 1]));
                    nf = notificationCompat.build();
                    vibrate = new long[]{0, 1000, 1000, 1000,
                            1000, 1000, 1000, 1000,
                            1000, 1000, 1000, 1000,
                            1000, 1000, 1000, 1000};
                } else { // User set default Ringtone
                    nf = notificationCompat.build();
                    nf.defaults |= Notification.DEFAULT_SOUND;
                }
            } else { // User set default Ringtone
                nf = notificationCompat.build();
                nf.defaults |= Notification.DEFAULT_SOUND;
            }

        }

        // The id is always R.string.app_name, so each notification replaces the previous one from
        // this class.
        mNM.notify(R.string.app_name, nf);

    }


}
