/*
 * Caches one device list entry: identity and online status, display names, a list of K1Sensor
 * nodes, many settings kept as a String value often paired with an ID string, Z-Wave association
 * and parameter data, and air-conditioner and energy-meter readings. The only logic is icon
 * lookup. The constructor reads a string array of type ids from the Context's resources.
 * setmIconName looks the name up in that array and takes the drawable at the same index from a
 * static table. getIcon falls back to an unknown-controller drawable when nothing matched.
 */
package com.base.database;

import android.content.Context;

import com.module.base.R;

import java.util.List;

public class K1DeviceListCache {

    /**
     * Starts empty rather than null, unlike the other String fields, so getmSignal never returns
     * null before setmSignal is called.
     */
    private String mSignal = "";

    private String mGid;//gid
    private String mDeviceId;//UUID
    private String mStatus;//在线和离线状态
    private String mDevType;//设备类型
    private String mDevName;
    private String mDevDefaultName;//默认名字
    /**
     * Holds the very reference passed to setmDevNodeslist, and the getter returns that same list,
     * so changes made through either side are shared.
     */
    private List<K1Sensor> mDevNodeslist;//设备属性

    /**
     * Public and mutable with no accessor; starts false, and nothing in this class reads or
     * changes it.
     */
    public boolean isOpen;//当前是否展开，用于扩展列表

    public String getmSignal() {
        return mSignal;
    }

    public void setmSignal(String mSignal) {
        this.mSignal = mSignal;
    }

    /**
     * Null until set; the getter adds no default, so callers must handle null.
     */
    private String mBattery = null;

    public String getmBattery() {
        return mBattery;
    }

    private String mNoticeFlag;//设备报警开关状态
    public String getmNoticeFlag() {
        return mNoticeFlag;
    }

    public void setmNoticeFlag(String mNoticeFlag) {
        this.mNoticeFlag = mNoticeFlag;
    }

    /**
     * Each setting from here on is kept as a display value plus a separate ID string. The two are
     * set by independent setters and nothing here keeps them in step, so callers update both.
     */
    private String mSensitivity = null;//灵敏度
    private String mSensitivityID = null;
    public String getmSensitivity() {
        return mSensitivity;
    }

    public void setmSensitivity(String mSensitivity) {
        this.mSensitivity = mSensitivity;
    }

    public String getmSensitivityID() {
        return mSensitivityID;
    }

    public void setmSensitivityID(String mSensitivityID) {
        this.mSensitivityID = mSensitivityID;
    }

    public void setmBattery(String mBattery) {
        this.mBattery = mBattery;
    }

    public String getmGid() {
        return mGid;
    }

    public void setmGid(String mGid) {
        this.mGid = mGid;
    }

    private String mDisPush;
    public String getmDisPush() {
        return mDisPush;
    }

    public void setmDisPush(String mDisPush) {
        this.mDisPush = mDisPush;
    }

    private String mSoundTime = null;//鸣笛时长
    private String mSoundTimeID = null;//鸣笛时间ID
    public String getmSoundTime() {
        return mSoundTime;
    }
    public void setmSoundTime(String mSoundTime) {
        this.mSoundTime = mSoundTime;
    }
    public String getmSoundTimeID() {
        return mSoundTimeID;
    }
    public void setmSoundTimeID(String mSoundTimeID) {
        this.mSoundTimeID = mSoundTimeID;
    }


    private String mVolume = null;//鸣笛音量
    public String getmVolume() {
        return mVolume;
    }

    public void setmVolume(String mVolume) {
        this.mVolume = mVolume;
    }

    private String mRespSpeed = null;//响应速度
    private String mRespSpeedID = null;//响应速度ID

    public String getmRespSpeed() {
        return mRespSpeed;
    }

    public void setmRespSpeed(String mRespSpeed) {
        this.mRespSpeed = mRespSpeed;
    }

    public String getmRespSpeedID() {
        return mRespSpeedID;
    }

    public void setmRespSpeedID(String mRespSpeedID) {
        this.mRespSpeedID = mRespSpeedID;
    }

    private String mVolumeID = null;
    public String getmVolumeID() {
        return mVolumeID;
    }
    public void setmVolumeID(String mVolumeID) {
        this.mVolumeID = mVolumeID;
    }

    /**
     * Kept separately from mTamperEnable below despite the same note; the two pairs are stored and
     * read independently.
     */
    private String mTamper = null;//防拆报警
    private String mTamperID = null;//防拆报警ID

    public String getmTamper() {
        return mTamper;
    }

    public void setmTamper(String mTamper) {
        this.mTamper = mTamper;
    }

    public String getmTamperID() {
        return mTamperID;
    }

    public void setmTamperID(String mTamperID) {
        this.mTamperID = mTamperID;
    }

    private String mLed = null;//指示灯
    private String mLedID = null;//指示灯ID

    public String getmLed() {
        return mLed;
    }
    public void setmLed(String mLed) {
        this.mLed = mLed;
    }

    public String getmLedID() {
        return mLedID;
    }
    public void setmLedID(String mLedID) {
        this.mLedID = mLedID;
    }

    private String mCommonSensitivity = null;//全局灵敏度
    private String mCommonSensitivityID = null;//全局灵敏度id
    public String getmCommonSensitivity() {
        return mCommonSensitivity;
    }

    public void setmCommonSensitivity(String mCommonSensitivity) {
        this.mCommonSensitivity = mCommonSensitivity;
    }

    public String getmCommonSensitivityID() {
        return mCommonSensitivityID;
    }

    public void setmCommonSensitivityID(String mCommonSensitivityID) {
        this.mCommonSensitivityID = mCommonSensitivityID;
    }

    private String mIndicateBell = null;//门铃指示
    private String mIndicateBellID = null;//门铃指示ID

    public String getmIndicateBell() {
        return mIndicateBell;
    }

    public void setmIndicateBell(String mIndicateBell) {
        this.mIndicateBell = mIndicateBell;
    }

    public String getmIndicateBellID() {
        return mIndicateBellID;
    }

    public void setmIndicateBellID(String mIndicateBellID) {
        this.mIndicateBellID = mIndicateBellID;
    }

    private String mAlarmLedEn = null;//报警指示
    private String mAlarmLedEnID = null;//报警指示ID

    public String getmAlarmLedEn() {
        return mAlarmLedEn;
    }
    public void setmAlarmLedEn(String mAlarmLedEn) {
        this.mAlarmLedEn = mAlarmLedEn;
    }

    public String getmAlarmLedEnID() {
        return mAlarmLedEnID;
    }
    public void setmAlarmLedEnID(String mAlarmLedEnID) {
        this.mAlarmLedEnID = mAlarmLedEnID;
    }

    private String mLowPowerLedEn = null;//低电量告警
    private String mLowPowerLedEnID = null;//低电量告警ID

    public String getmLowPowerLedEn() {
        return mLowPowerLedEn;
    }
    public void setmLowPowerLedEn(String mLowPowerLedEn) {
        this.mLowPowerLedEn = mLowPowerLedEn;
    }

    public String getmLowPowerLedEnID() {
        return mLowPowerLedEnID;
    }
    public void setmLowPowerLedEnID(String mLowPowerLedEnID) {
        this.mLowPowerLedEnID = mLowPowerLedEnID;
    }

    private String mTamperEnable = null;//防拆报警
    private String mTamperEnableID = null;//防拆报警ID

    public String getmTamperEnable() {
        return mTamperEnable;
    }
    public void setmTamperEnable(String mTamperEnable) {
        this.mTamperEnable = mTamperEnable;
    }

    public String getmTamperEnableID() {
        return mTamperEnableID;
    }
    public void setmTamperEnableID(String mTamperEnableID) {
        this.mTamperEnableID = mTamperEnableID;
    }


    public String getmDeviceId() {
        return mDeviceId;
    }
    public void setmDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }
    public String getmStatus() {
        return mStatus;
    }
    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }
    public String getmDevType() {
        return mDevType;
    }
    public void setmDevType(String mDevType) {
        this.mDevType = mDevType;
    }
    public String getmDevName() {
        return mDevName;
    }
    public void setmDevName(String mDevName) {
        this.mDevName = mDevName;
    }

    public String getmDevDefaultName() {
        return mDevDefaultName;
    }

    public void setmDevDefaultName(String mDevDefaultName) {
        this.mDevDefaultName = mDevDefaultName;
    }

    public List<K1Sensor> getmDevNodeslist() {
        return mDevNodeslist;
    }

    public void setmDevNodeslist(List<K1Sensor> mDevNodeslist) {
        this.mDevNodeslist = mDevNodeslist;
    }

    /**
     * Prints only identity, status, the node list and the response-speed pair; other settings are
     * left out. String concatenation turns any null field, including the node list, into "null".
     */
    @Override
    public String toString() {
        return "K1DeviceListCache [mGid=" + mGid + ", mDeviceId=" + mDeviceId + ", mStatus=" + mStatus + ", mDevType="
                + mDevType + ", mDevName=" + mDevName + ", mDevNodeslist=" + mDevNodeslist +", mRespSpeedID="+mRespSpeedID+", mRespSpeed="+mRespSpeed+"]";
    }

    /**
     * Held as a single String; nothing here splits it into separate sub-device ids.
     */
    private String mSubDevs;
    //[子设备EId]

    private String mEpId;
    //设备EId

    public void setmSubDevs(String mSubDevs) {
        this.mSubDevs = mSubDevs;
    }

    public String getmSubDevs() {
        return mSubDevs;
    }
    public void setmEpId(String mEpId) { this.mEpId = mEpId; }

    public String getmEpId() { return mEpId; }


    private String mIconName;

    /**
     * Stays -1 until setIcon finds a match; getIcon treats any value of zero or below as unset.
     */
    private int icon = -1;
    //[产品类型]设备图标

    public void setmIconName(String iconName) {
        // Stores the name first, then resolves the icon. A null name reaches setIcon and throws
        // NullPointerException at typeName.equals.
        this.mIconName = iconName;
        setIcon(mIconName);
    }

    /**
     * Filled once by the constructor. Entry i here must name the type whose drawable sits at index
     * i of the 24-entry static table below, so a match past index 23 would throw
     * ArrayIndexOutOfBoundsException. The table repeats some pictures: the unknown-controller
     * drawable is at 14, 22 and 23 and the door/window drawable at 11 and 20, so several type ids
     * share one icon.
     */
    private final String[] mTypeIds  ;
    // icons in the same order as R.array.zwave_type_id_list
    private static Integer[] mZW_SensorImageIds  = {R.drawable.k1_accesory_zwave_central_controller,
            R.drawable.k1_accesory_zwave_door_lock,
            R.drawable.k1_accesory_zwave_light_dimmer,
            R.drawable.k1_accesory_zwave_dimmer,
            R.drawable.k1_accesory_zwave_relay,
            R.drawable.k1_accesory_zwave_plug,
            R.drawable.k1_accesory_zwave_power_strip,
            R.drawable.k1_accesory_zwave_smoke_alarm,
            R.drawable.k1_accesory_zwave_co_alarm,
            R.drawable.k1_accesory_zwave_co2_alarm,
            R.drawable.k1_accesory_zwave_water_alarm,
            R.drawable.k1_accesory_zwave_door_windows_alarm,
            R.drawable.k1_accesory_zwave_home_security,
            R.drawable.k1_accesory_zwave_bundled_alarm,
            R.drawable.k1_accesory_zwave_unknown_controller,
            R.drawable.k1_accesory_zwave_siren,
            R.drawable.k1_accesory_zwave_energy_meter,
            R.drawable.k1_accesory_zwave_thermostat,
            R.drawable.k1_accesory_zwave_valve,
            R.drawable.k1_accesory_zwave_gas_alarm,
            R.drawable.k1_accesory_zwave_door_windows_alarm,
            R.drawable.k1_accesory_zwave_multilevel_sensor,
            R.drawable.k1_accesory_zwave_unknown_controller,
            R.drawable.k1_accesory_zwave_unknown_controller
    };

    /**
     * Reads the type-id list from the app resources on every construction, so ctx must be non-null
     * and the array resource must exist.
     */
    public K1DeviceListCache(Context ctx) {
        mTypeIds = ctx.getResources().getStringArray(R.array.zwave_type_id_list);

    }
    /**
     * Linear scan that stops at the first equal id; e.g. a name equal to mTypeIds[1] sets icon to
     * the door-lock drawable. With no match, icon keeps what it already held: -1 on a new object,
     * or the earlier icon after a previous match.
     */
    private void setIcon(String typeName) {

        for (int i = 0; i < mTypeIds.length; i++ ) {

            if (typeName.equals(mTypeIds[i])) {
                icon = mZW_SensorImageIds[i];
                break;
           }
        }
    }

    public String getmIconName() {
        return mIconName;
    }

    public int getIcon() {
        // Replaces the unset value with the unknown-controller drawable and stores it, so later
        // calls return it directly.
        if (icon <= 0) {
            icon = R.drawable.k1_accesory_zwave_unknown_controller;
        }
        return icon;
    }


    /**
     * The Z-Wave association, configuration-parameter and power-metering fields below come in
     * value/ID pairs stored as raw strings, with no parsing in this class.
     */
    private String mAssoc;
    //读取结构段位有效的关联总路数
    private String mAssocID;
    //当前关联id

    private String mAssocMulti;
    //获取每路关联组所关联的设备数量
    private String mAssocMultiID;
    //当前获取关联组关联id

    private String mPC;
    //配置参数
    private String mPCID;
    //当前配置参数id

    private String mPV;
    //读取的配置参数值
    private String mPVID;
    //当前获取的配置参数id值

    private String mPW;
    //写配置参数key-value
    private String mPWID;
    //当前配置参数key-value的id

    private String mPM;
    //当使用电能计量时候，读取段位和读取字节有效
    private String mPMID;
    //使用电能计量时的ID

    private boolean mFlags = false;

    public void setmAssoc(String mAssoc) { this.mAssoc = mAssoc;}
    public void setmAssocID(String mAssocID) { this.mAssocID = mAssocID;}
    public void setmAssocMulti(String mAssocMulti) { this.mAssocMulti = mAssocMulti;}
    public void setmAssocMultiID(String mAssocMultiID) { this.mAssocMultiID = mAssocMultiID;}
    public void setmPC(String mPC) { this.mPC = mPC;}
    public void setmPCID(String mPCID) { this.mPCID = mPCID;}
    public void setmPV(String mPV) { this.mPV = mPV;}
    public void setmPVID(String mPVID) { this.mPVID = mPVID;}
    public void setmPW(String mPW) { this.mPW = mPW;}
    public void setmPWID(String mPWID) { this.mPWID = mPWID;}
    public void setmPM(String mPM) { this.mPM = mPM;}
    public void setmPMID(String mPMID) { this.mPMID = mPMID;}

    /**
     * False unless setmFlags has been called.
     */
    public boolean getmFlags() {
        return mFlags;
    }
    /**
     * Takes a boxed Boolean that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void setmFlags(Boolean flag) {
        this.mFlags = flag;
    }



    /**
     * Air-conditioner readings here are held exactly as the strings handed in.
     */
    private String mAirTemperature;
    //airCONditioner温度获取对应的功能

    public void setmAirTemperature(String mAirTemperature) {this.mAirTemperature = mAirTemperature;}

    public String getmAirTemperature() {return this.mAirTemperature;}


    private String mThermostatFanState;
    //airCONditioner室内风温度


    public void setmThermostatFanState(String mThermostatFanState) {this.mThermostatFanState = mThermostatFanState;}

    public String getmThermostatFanState() {return this.mThermostatFanState;}

    private String mThermostatOperateState;
    //airCONditioner空调模式

    public void setmThermostatOperateState(String mThermostatOperateState) {this.mThermostatOperateState = mThermostatOperateState;}

    public String getmThermostatOperateState() {return this.mThermostatOperateState;}

    /**
     * The power, meter, current and voltage values are raw strings from the caller; no unit
     * conversion or number parsing happens here.
     */
    private String mPower;
    //json中返回电能计量的电量值

    public void setmPower(String mPower) {this.mPower = mPower;}

    private String mPowerMeter;
    //电能计量单位值kwh

    public String getmPowerMeter() { return this.mPowerMeter; }

    public void setmPowerMeter(String mPowerMeter) {this.mPowerMeter = mPowerMeter;}

    public String getmPower() {return this.mPower;}

    private String mPowerCurrent;
    //json中返回电能计量的电流值

    public void setmPowerCurrent(String mPowerCurrent) {this.mPowerCurrent = mPowerCurrent;}

    public String getmPowerCurrent() {return this.mPowerCurrent;}

    private String mPowerVoltage;
    //json中返回电能计量的电压值

    public void setmPowerVoltage(String mPowerVoltage) {this.mPowerVoltage = mPowerVoltage;}

    public String getmPowerVoltage() {return this.mPowerVoltage;}
}
