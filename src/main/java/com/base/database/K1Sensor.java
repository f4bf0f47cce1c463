/*
 * Holds one sensor's settings as read from the device and picks its list icon. setFuncType and
 * setRfType both call setIcon once both values are non-null, so they may come in either order.
 * setIcon finds the function type's position in the rf_type_id_list resource and takes the
 * drawable at that position from the Z-Wave or RF table. getIcon falls back to the unknown-sensor
 * drawable when nothing matched. Only the Context constructor loads that resource list, so it is
 * needed before icons can be resolved; the no-argument constructor leaves the list null.
 */
package com.base.database;

import android.content.Context;

import com.module.base.R;

public class K1Sensor {
    private Context mCtx;
    /**
     * -1 marks that no icon has been chosen; getIcon turns any value at or below zero into the
     * unknown-sensor drawable.
     */
    private Integer icon = -1;
    private String funcType;
    /**
     * Public and set directly by callers; this class reads it only in toString.
     */
    public boolean isOpen;
    private String rfType;
    private String Uid;
    private String value;
    private String unit;
    private String ModeEnableList;
    private String chime;
    private String alarmDelay;
    private String userName;
    private String update;
    private String assocCondition;
    private String assocUnit;
    private String assocValue;
    /**
     * Function-type ids from rf_type_id_list; a position in this array selects the same position
     * in the image tables below.
     */
    private String mFuncTypeIds[];
    private String sensor_id[];
    private String index;

    /**
     * RF icons, used when rfType is anything other than "0". Entry i belongs to the i-th id in
     * rf_type_id_list, and many slots repeat the unknown-sensor drawable.
     */
    private static Integer mRF_SensorImageIds[] = {R.drawable.k1_rf_doorsensor_icon
            , R.drawable.k1_rf_motionsensor_icon
            , R.drawable.k1_rf_smokealarm_icon
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_rf_water_icon
            , R.drawable.k1_rf_ir_beam_icon
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_rf_temphumidity_icon
            , R.drawable.k1_rf_temphumidity_icon
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_rf_siren_icon
            , R.drawable.k1_rf_keypad_icon
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_rf_partsreader_icon
            , R.drawable.k1_rf_glass_break_detector_icon
            , R.drawable.k1_rf_partsreader_icon
            , R.drawable.k1_rf_siren_icon
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_rf_outdoor_siren_icon};


    /**
     * Z-Wave icons, used when rfType is "0"; indexed the same way as the RF table.
     */
    private static Integer mZW_SensorImageIds[] = {R.drawable.k1_accesory_zwave_door_windows_alarm
            , R.drawable.k1_accesory_zwave_multilevel_sensor//multilevel
            , R.drawable.k1_accesory_zwave_smoke_alarm
            , R.drawable.k1_accesory_zwave_co_alarm
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_water_alarm
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_thermostat
            , R.drawable.k1_accesory_zwave_thermostat
            , R.drawable.k1_accesory_zwave_light_dimmer
            , R.drawable.k1_accesory_zwave_thermostat
            , R.drawable.k1_accesory_zwave_water_alarm
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_plug
            , R.drawable.k1_accesory_zwave_light_dimmer
            , R.drawable.k1_accesory_zwave_door_lock
            , R.drawable.k1_accesory_zwave_siren
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor
            , R.drawable.k1_accesory_zwave_unknown_sensor};

    private Integer mOffImageIds[];
    private Integer mOffPressImageIds[];
    private Integer mOnImageIds[];
    private Integer mOnPressImageIds[];
    private Integer mUpOnImageIds[];
    private Integer mUpOffImageIds[];
    /**
     * A numeric code kept apart from the funcType string; setIcon never reads it.
     */
    private int FTCode;

    public K1Sensor() {
    }

    public K1Sensor(Context mCtx) {
        this.mCtx = mCtx;
        // Both lists come from app resources, so their content is set by the packaged resource
        // files.
        this.mFuncTypeIds = this.mCtx.getResources().getStringArray(R.array.rf_type_id_list);
        this.sensor_id = this.mCtx.getResources().getStringArray(R.array.h_id_list);
        // Each state array lists light, lock and socket drawables in that order; the on array also
        // ends with a thermostat drawable.
        this.mOffImageIds = new Integer[]{
                R.drawable.k1_h_light_off, R.drawable.k1_h_lock_off, R.drawable.k1_h_socket_off};
        this.mOffPressImageIds = new Integer[]{
                R.drawable.k1_h_light_off_press, R.drawable.k1_h_lock_off_press, R.drawable.k1_h_socket_off_press};

        this.mOnImageIds = new Integer[]{
                R.drawable.k1_h_light_on, R.drawable.k1_h_lock_on, R.drawable.k1_h_socket_on,
                R.drawable.k1_h_thermostat_on};
        this.mOnPressImageIds = new Integer[]{
                R.drawable.k1_h_light_on_press, R.drawable.k1_h_lock_on_press, R.drawable.k1_h_socket_on_press};

        this.mUpOnImageIds = new Integer[]{R.drawable.k1_h_light_up_on, R.drawable.k1_h_lock_up_on, R.drawable.k1_h_socket_up_on};
        this.mUpOffImageIds = new Integer[]{R.drawable.k1_h_light_up_off, R.drawable.k1_h_lock_up_off, R.drawable.k1_h_socket_up_off};
    }

    public void setFuncType(String funcType) {
        this.funcType = funcType;
        // Icon resolution waits until rfType is also known; setRfType repeats the same check for
        // the other order.
        if (this.funcType != null && rfType != null) {
            setIcon(funcType);
        }
    }

    private void setIcon(String funcType) {
        int i;
        // With rfType "0", an id matches when it occurs anywhere inside funcType, so the first id
        // in list order that is a substring wins; other rfType values need an exact match.
        // Example: if funcType equals the third id and no earlier id occurs in it, the RF path
        // picks the smoke-alarm icon and the Z-Wave path picks the Z-Wave smoke-alarm icon.
        if (rfType.equals("0")) {
            for (i = 0; i < mFuncTypeIds.length; i++) {
                // If no id matches, icon keeps its earlier value, which is either a previously
                // chosen drawable or -1.
                if (funcType.indexOf(mFuncTypeIds[i]) != -1) {
                    icon = mZW_SensorImageIds[i];
                    break;
                }
            }
        } else {
            for (i = 0; i < mFuncTypeIds.length; i++) {
                if (funcType.equals(mFuncTypeIds[i])) {
                    icon = mRF_SensorImageIds[i];
                    break;
                }
            }
        }
    }

    public int getIcon() {
        // The fallback is written back to icon, so later calls return it directly.
        if (icon <= 0) {
            icon = R.drawable.k1_accesory_zwave_unknown_sensor;
        }
        return icon.intValue();
    }

    public String getRfType() {
        return rfType;
    }

    public void setRfType(String rfType) {
        this.rfType = rfType;
        // Uses the stored funcType, so changing rfType later re-resolves the icon against the
        // other table and matching rule.
        if (this.funcType != null && rfType != null) {
            setIcon(this.funcType);
        }
    }


    public String getUid() {
        return Uid;
    }

    public void setUid(String uid) {
        this.Uid = uid;
    }


    public String getFuncType() {
        return funcType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getModeEnableList() {
        return ModeEnableList;
    }

    public void setModeEnableList(String modeEnableList) {
        ModeEnableList = modeEnableList;
    }

    public String getChime() {
        return chime;
    }

    public void setChime(String chime) {
        this.chime = chime;
    }

    public String getAlarmDelay() {
        return alarmDelay;
    }

    public void setAlarmDelay(String alarmDelay) {
        this.alarmDelay = alarmDelay;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public void setAssocCondition(String s) {
        assocCondition = s;
    }

    public String getAssocCondition() {
        return assocCondition;
    }

    public void setAssocValue(String s) {
        assocValue = s;
    }

    public String getAssocValue() {
        return assocValue;
    }

    public void setAssocUnit(String s) {
        assocUnit = s;
    }

    public String getAssocUnit() {
        return assocUnit;
    }

    public void setFTCode(int value) {
        FTCode = value;
    }

    public int getFTCode() {
        return FTCode;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * Includes the Context and the public isOpen flag, but leaves out the id lists and image
     * arrays.
     */
    @Override
    public String toString() {
        return "K1Sensor [mCtx=" + mCtx + ", funcType=" + funcType + ", icon=" + icon + ", rfType=" + rfType + ", Uid=" + Uid + ", value=" + value + ", unit=" + unit + ", ModeEnableList=" + ModeEnableList + ", chime=" + chime + ", "
                + "alarmDelay=" + alarmDelay + ", userName=" + userName + ", update=" + update + ", assocCondition=" + assocCondition + ", assocUnit=" + assocUnit + ", assocValue=" + assocValue + ", FTCode=" + FTCode + ", "
                + "isOpen=" + isOpen + "]";
    }

    private String THmode;

    public void setTHmode(String THmode) {
        this.THmode = THmode;
    }

    public String getTHmode() {
        return THmode;
    }

    private String noRepaetCheck;

    public void setNoRepaetCheck(String noRepaetCheck) {
        this.noRepaetCheck = noRepaetCheck;
    }

    public String getNoRepaetCheck() {
        return noRepaetCheck;
    }

    private String ver;//version

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getVer() {
        return ver;
    }
}
