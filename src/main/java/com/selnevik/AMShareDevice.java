package com.selnevik;

/**
 * One entry of the uac share list: a device of mine shared with another user (UsetEmail),
 * with the access kind and, for time-limited shares, the period, time window and weekdays.
 */
public class AMShareDevice {

	private String mDeviceId;
	private String mDeviceAlias;
	private String mUsetEmail;
	private String mAuth;
	private String mShareAlias;
	private String mPeriod;
	private String mTime;
	private String mDay;
	private String mTimeZone;
	private String mModeID;

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	public String getDeviceAlias() {
		return mDeviceAlias;
	}

	public void setDeviceAlias(String deviceAlias) {
		mDeviceAlias = deviceAlias;
	}

	public String getUsetEmail() {
		return mUsetEmail;
	}

	public void setUsetEmail(String usetEmail) {
		mUsetEmail = usetEmail;
	}

	public String getAuth() {
		return mAuth;
	}

	public void setAuth(String auth) {
		mAuth = auth;
	}

	public String getShareAlias() {
		return mShareAlias;
	}

	public void setShareAlias(String shareAlias) {
		mShareAlias = shareAlias;
	}

	public String getPeriod() {
		return mPeriod;
	}

	public void setPeriod(String period) {
		mPeriod = period;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		mTime = time;
	}

	public String getDay() {
		return mDay;
	}

	public void setDay(String day) {
		mDay = day;
	}

	public String getTimeZone() {
		return mTimeZone;
	}

	public void setTimeZone(String timeZone) {
		mTimeZone = timeZone;
	}

	public void setModeID(String modeID) {
		mModeID = modeID;
	}
}
