/*
 * Holds one device account as a mutable bean: its gid, login name and password, list state
 * (selected flag, position), model and nickname, plus runtime connection and permission values
 * filled in by other code. Every setter stores its argument unchecked, so null and any number are
 * kept as given. The static strings name a table and its columns, and BaseColumns adds the _ID and
 * _COUNT names; this class itself never reads any of them.
 */
package com.base.database;

import android.provider.BaseColumns;

public class Account implements BaseColumns {

    public static final String ACCOUNT_TABLE_NAME = "ppcam_table";

    /**
     * Column-name strings only; nothing here ties them to the fields below, so renaming a field
     * does not change them.
     */
    public static final String GID = "_gid";
    public static final String USERNAME = "_username";
    public static final String PASSWD = "_passwd";
    public static final String SELECTED = "_selected";
    public static final String ATTRIBUTE = "_attribute";
    public static final String POSITION = "_position";
    public static final String MODEL = "_model";
    public static final String NICKNAME = "_nickname";

    private String mGid;
    private String mUsername;
    private String mPasswd;
    private int mSelected;
    private String mAttribute;
    private int mPosition;
    private String mModel;
    /**
     * Set and read only through its own accessors; toString leaves it out, together with every
     * field from Auth onward.
     */
    private String mModelIndex;
    private String mNickName;
    /**
     * DateUtils.myChecAuthDate applies its date, time and weekday limits only when this equals 2;
     * any other value passes that check.
     */
    private int Auth;
    private String mProductID;
    private String mCmdDomain;
    private String mCmdIP;
    private int mOnline;
    private String mClientId;
    private boolean k1SOSFlags;

    /**
     * Public field with no accessor; nothing in this class assigns it, so it stays null until a
     * caller sets it directly.
     */
    public String timezone;

    private String mArm;

    /**
     * Read by DateUtils.myChecAuthDate: mPeriod as two yyyyMMdd numbers joined by '-', mTime as
     * two HHmm numbers joined by '-', mDay as the allowed weekday digits, 1 for Monday through 7
     * for Sunday.
     */
    private String mDay, mTime, mPeriod;
    /**
     * isStatus backs setP2PConnect and isP2PConnect, while status below backs the MQTT status
     * accessors.
     */
    private boolean isStatus = false;
    private int status;

    /**
     * Independent of mSelected: a boolean with its own accessors, and this class never keeps the
     * two in step.
     */
    private boolean select_Status = false;

    public boolean isSelect_Status() {
        return select_Status;
    }

    public void setSelect_Status(boolean select_Status) {
        this.select_Status = select_Status;
    }

    public Account() {
    }

    /**
     * Every other field keeps its default: null strings, zero ints, false flags.
     */
    public Account(String username, String passwd) {
        this.mUsername = username;
        this.mPasswd = passwd;
    }

    public String getGid() {
        return mGid;
    }

    public void setGid(String gid) {
        this.mGid = gid;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getPasswd() {
        return mPasswd;
    }

    public void setPasswd(String passwd) {
        this.mPasswd = passwd;
    }

    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int i) {
        this.mSelected = i;

    }

    public void setAttribute(String attribute) {
        mAttribute = attribute;
    }

    public String getAttribute() {
        return mAttribute;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getModel() {
        return mModel;
    }

    public void setModelIndex(String modelIndex) {
        mModelIndex = modelIndex;
    }

    public String getModelIndex() {
        return mModelIndex;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public String getNickName() {
        return mNickName;
    }

    @Override
    public String toString() {
        return "Account [mGid=" + mGid + ", mUsername=" + mUsername + ", mPasswd=" + mPasswd + ", mSelected="
                + mSelected + ", mAttribute=" + mAttribute + ", mPosition=" + mPosition + ", mModel=" + mModel
                + ", mNickName=" + mNickName + "]";
    }

    public void setAuth(int auth) {
        this.Auth = auth;
    }

    public int getAuth() {
        return Auth;
    }

    public void setProductID(String productID) {
        this.mProductID = productID;
    }

    public String getProductID() {
        return mProductID;
    }

    public void setCmdDomain(String domain) {
        mCmdDomain = domain;
    }

    public String getCmdDomain() {
        return mCmdDomain;
    }

    public void setCmdIP(String ip) {
        mCmdIP = ip;
    }

    public String getCmdIP() {
        return mCmdIP;
    }

    public void setOnline(int online) {
        mOnline = online;
    }

    public int getOnline() {
        return mOnline;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public String getClientId() {
        return mClientId;
    }

    public void setArmRecord(String arm) {
        mArm = arm;
    }

    public String getArmRecord() {
        return mArm;
    }

    public String getmPeriod() {
        return mPeriod;
    }

    public void setmPeriod(String mPeriod) {
        this.mPeriod = mPeriod;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getmDay() {
        return mDay;
    }

    public void setmDay(String mDay) {
        this.mDay = mDay;
    }

    public void setP2PConnect(boolean b) {
        isStatus = b;
    }

    public boolean isP2PConnect() {
        return isStatus;
    }

    public void setMqttStatus(int status) {
        this.status = status;
    }

    public int getMqttStatus() {
        return status;
    }

    public boolean getK1SOSFlags() {
        return k1SOSFlags;
    }

    public void setK1SOSFlags(boolean k1SOSFlags) {
        this.k1SOSFlags = k1SOSFlags;
    }
}
