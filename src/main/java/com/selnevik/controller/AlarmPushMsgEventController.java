/*
 * Routes one alarm push event either to a doorbell call screen or to a notification, chosen by the
 * device id's type and the event's item code. The constructor stores the context, event and
 * application and sets the result to ALARM_COMMON. dealAlarmPushMsgEvent then reads the event and
 * starts DB20CallActivity or CallActivity for a doorbell call, or otherwise hands the event to
 * PushMsgService. It returns which kind of alarm was handled. For DB30 devices the application
 * cache records the calling device id before the call screen opens.
 */
package com.selnevik.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.base.event.OnAlarmPushMsgEvent;
import com.base.mqttServer.PushMsgService;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.db20.activity.DB20CallActivity;
import com.selnevik.utils.Log;
import com.belrazo.activity.CallActivity;

public class AlarmPushMsgEventController {
    private Context mContext;
    private OnAlarmPushMsgEvent mEvent;
    protected MainApplication mApp = null;

    /**
     * Result of dealAlarmPushMsgEvent; it changes only when a call screen is started, so later
     * calls on the same instance keep that value.
     */
    AlarmType alarmType;

    /**
     * 类型
     */
    public enum AlarmType{
        ALARM_DB20_CALL_DOOR_BELL,//db20门铃呼叫
        ALARM_DB30_CALL_DOOR_BELL,//db30门铃呼叫
        ALARM_COMMON;//普通
    }

    public AlarmPushMsgEventController(Context context, OnAlarmPushMsgEvent mEvent, MainApplication mApp)
    {
        this.mContext = context;
        this.mEvent = mEvent;
        this.mApp = mApp;
        alarmType = AlarmType.ALARM_COMMON;
    }

    /**
     * 报警消息处理返回告警类型
     */
    public AlarmType dealAlarmPushMsgEvent(){
        // A null item event returns ALARM_COMMON before any device check, so no notification or
        // call screen is shown for any device type.
        if (mEvent.getItemEvent() == null)
        {
            return alarmType;
        }

        String time = mEvent.getTime();
        String name = mEvent.getName();
        String deviceId = mEvent.getDeviceId();
        String timeZone = mEvent.getTimeZone();
        String dst = mEvent.getDst();
        boolean isNoDisarmArmDialog = mEvent.getNoDisarmArmDialog();
        Log.e("itemEvent =======4444====", "deviceId = " + deviceId);
        if (SystemUtility.isK1Device(deviceId) || SystemUtility.isK2Device(deviceId)) {
            // K1 and K2 devices show their notification only when the event does not suppress the
            // disarm/arm dialog.
            if (isNoDisarmArmDialog == false) {
                PushMsgService.showK1Build(deviceId, time, name, mContext);
            }
        } else if (SystemUtility.isDB20Device(deviceId)) {
            String itemEvent = mEvent.getItemEvent();
            long db20TimeStamp = mEvent.getDb20TimeStamp();
            Log.e("itemEvent =======4444====", itemEvent + "deviceId = " + deviceId);
            if (!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent)) {
                Intent it = new Intent(mContext, DB20CallActivity.class);
                it.putExtra("gid",deviceId);
                it.putExtra("timeStamp", db20TimeStamp);
                alarmType = AlarmType.ALARM_DB20_CALL_DOOR_BELL;
                mContext.startActivity(it);

            } else {
                PushMsgService.showBuild(deviceId, time, name, mContext);
            }
        } else if (SystemUtility.isDB30Device(deviceId)) {
            String itemEvent = mEvent.getItemEvent();
            // Seconds since the epoch, compared with phoneTime below.
            long nowTime = System.currentTimeMillis() / 1000;
            long db20TimeStamp = mEvent.getDb20TimeStamp();
            long phoneTime = mEvent.getPhoneTime();

            // A phoneTime of 0 skips the age check. Otherwise the call is stale once it is 39 or
            // more seconds old: with now at 1000, a phoneTime of 970 gives 30 and opens the call
            // screen, while 950 gives 50 and falls back to a notification.
            if (!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent)
                    && ((phoneTime == 0) || (nowTime - phoneTime < 39))) {
                Intent it = new Intent(mContext, CallActivity.class);
                mApp.getCache().setDB30Gid(deviceId);
                it.putExtra("gid",deviceId);
                it.putExtra("timeStamp", db20TimeStamp);
                it.putExtra("phoneTime", phoneTime);
                it.putExtra("timeZone", timeZone);
                it.putExtra("dst", dst);
                alarmType = AlarmType.ALARM_DB30_CALL_DOOR_BELL;
                mContext.startActivity(it);
            } else {
                PushMsgService.showBuild(deviceId, time, name, mContext);
            }
        } else {
            PushMsgService.showBuild(deviceId, time, name, mContext);
        }
        return alarmType;
    }







}
