/*
 * Turns one alarm-history record into display strings. The constructor fixes the date order from
 * the cached device time setting for the current gid. setTime formats the raw timestamp with that
 * order, setItemEvent resolves the numeric event code to a text template, and setAlarmNameView
 * fills that template with the item name, so setAlarmNameView must run after setItemName and
 * setItemEvent. Getters return "" (or "0" for the raw timestamp) in place of null.
 */
package com.base.database;

import android.content.Context;

import com.base.data.CM;
import com.base.utils.StringUtils;
import com.module.base.R;

public class K1RecordsInfo {
	private String mRecordId;
	private String mTime, mTimeStamp, mTimeYMD, mTimeHMS, mAlarmType;
	private String mName, mEvent;
	private String mItemEvent;
	private String[] k1EventList;
	public static final int RECD_DEV_DELAY_ALARM = 0x22;
	public static final int RECD_DEV_ALARM = 0x40;
	public static final int RECD_HOST_ALARM = 0x41;
	private String alarmNameView;
	private int itemEvent;

	private Context mcontext;
	private String dateIndex = "0";

	/**
	 * The events array is held by reference and is indexed directly by event code in setItemEvent.
	 */
	public K1RecordsInfo(String[] events, Context context) {
		dateIndex = CM.Companion.getMCache().getDeviceTime(CM.Companion.getMCache().getGid());
		k1EventList = events;
		mcontext = context;
	}

	public String getRecordId() {
		return mRecordId;
	}

	public void setRecordId(String mRecordId) {
		this.mRecordId = mRecordId;
	}

	public String getTime() {
		if (mTime == null) {
			mTime = "";
		}
		return mTime;

	}

	public String getTimeYMD() {
		if (mTimeYMD == null) {
			mTimeYMD = "";
		}
		return mTimeYMD;
	}

	public String getTimeHMS() {
		if (mTimeHMS == null) {
			mTimeHMS = "";
		}
		return mTimeHMS;
	}

	/**
	 * Returns the unformatted timestamp that was passed to setTime, or "0" if none was set.
	 */
	public String getTimeInt() {
		if (mTimeStamp == null) {
			mTimeStamp = "0";
		}
		return mTimeStamp;
	}

	public void setTime(String mTime) {
		// The literal string "null" is treated like null and leaves all time fields as they were.
		if (mTime != null && !mTime.equals("null")) {
			mTimeStamp = mTime;
			// A dateIndex other than "0", "1" or "2" leaves mTime and mTimeYMD unchanged, while
			// mTimeHMS is still set.
			if (dateIndex.equals("0")) {// yyyy/MM/dd
				this.mTime = DateUtils.stampToDate(mTime, "HH:mm:ss yyyy/MM/dd");
				this.mTimeYMD = DateUtils.stampToDate(mTime, "yyyy/MM/dd");
			} else if (dateIndex.equals("1")) {// MM/dd/yyyy
				this.mTime = DateUtils.stampToDate(mTime, "HH:mm:ss MM/dd/yyyy");
				this.mTimeYMD = DateUtils.stampToDate(mTime, "MM/dd/yyyy");
			} else if (dateIndex.equals("2")) {// dd/MM/yyyy
				this.mTime = DateUtils.stampToDate(mTime, "HH:mm:ss dd/MM/yyyy");
				this.mTimeYMD = DateUtils.stampToDate(mTime, "dd/MM/yyyy");
			}
			this.mTimeHMS = DateUtils.stampToDate(mTime, "HH:mm:ss");
		}
	}

	public String getAlarmType() {
		return mAlarmType;
	}

	public void setAlarmType(String mAlarmType) {
		this.mAlarmType = mAlarmType;
	}

	public String getItemName() {
		if (mName == null) {
			mName = "";
		}
		return mName;
	}

	public void setItemName(String mName) {
		this.mName = mName;
	}

	public String getItemEvent() {
		if (mEvent == null) {
			mEvent = "";
		}
		return mEvent;
	}

	public void setItemEvent(String Event) {
		mEvent = Event;
		if (mEvent != null) {
			// Integer.valueOf throws NumberFormatException for a non-numeric code. Codes that fall
			// inside the events array use that entry, codes 51 to 53 use fixed resource strings,
			// and any other code keeps the previous mItemEvent.
			itemEvent = Integer.valueOf(mEvent);

			if (itemEvent < k1EventList.length) {
				mItemEvent = k1EventList[itemEvent];
			} else if (itemEvent == 51) {
				mItemEvent = mcontext.getResources().getString(R.string.itemevent_fail);
			} else if (itemEvent == 52) {
				mItemEvent = mcontext.getResources().getString(R.string.itemevent_user_add);
			} else if (itemEvent == 53) {
				mItemEvent = mcontext.getResources().getString(R.string.itemevent_inter_sig_dete);
			}
		}
	}

	public void setAlarmNameView() {
		// Example: the name "AutoTimerFront" with event 13 becomes "Front", which is inserted at
		// "%@" in the automatic-arm string. Events other than 12, 13 and 14 leave alarmNameView
		// unchanged.
		if (mName != null && mName.contains("AutoTimer")) {
			mName = StringUtils.StringReplaceAll(mName, "AutoTimer", "");
			if (itemEvent == 12) {
				alarmNameView = StringUtils.StringReplaceAll(mcontext.getString(R.string.aw1_h_disarm_auto), "%@",
						mName);
			} else if (itemEvent == 13) {
				alarmNameView = StringUtils.StringReplaceAll(mcontext.getString(R.string.aw1_h_arm_auto), "%@", mName);
			} else if (itemEvent == 14) {
				alarmNameView = StringUtils.StringReplaceAll(mcontext.getString(R.string.aw1_h_home_auto), "%@", mName);
			}
		} else {
			// Otherwise the event template from setItemEvent receives the name at "%@".
			alarmNameView = StringUtils.StringReplaceAll(mItemEvent, "%@", mName);
		}
	}

	public String getAlarmNameView() {
		if (alarmNameView == null) {
			alarmNameView = "";
		}
		return alarmNameView;
	}
}
