/*
 * Holds one alarm record from the device and formats its time for display. Setters store raw
 * integer fields. updateTime must then run to build alarmTime and alarmDay from rec_time, since
 * both getters return null until it does. The constructor's type picks the day order: 1 gives
 * MM/dd/yyyy, 2 gives dd/MM/yyyy, and any other value gives yyyy/MM/dd.
 */
package com.base.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PT180hAlarm {

	private int index;
	private int zone_dst;
	private int zone_hour;
	private int zone_minute;
	private int rec_state;
	private int rec_time;
	private int rec_offset;
	/**
	 * Each formatter belongs to this instance, since SimpleDateFormat keeps mutable state.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
	private String alarmTime;
	private SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
	private SimpleDateFormat sdf_mdy = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	private SimpleDateFormat sdf_dmy = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
	private String alarmDay;
	private int indexSdf;

	public PT180hAlarm(int type) {
		indexSdf = type;
	}

	public void setIndex(int paramInt) {
		this.index = paramInt;
	}

	public void setZoneDst(int paramInt) {
		this.zone_dst = paramInt;
	}

	public void setZoneHour(int paramInt) {
		this.zone_hour = paramInt;
	}

	public int getIndex() {
		return this.index;
	}

	public int getZoneDst() {
		return this.zone_dst;
	}

	public int getZoneHour() {
		return this.zone_hour;
	}

	public void setZoneMinute(int paramInt) {
		this.zone_minute = paramInt;
	}

	public int getZoneMinute() {
		return this.zone_minute;
	}

	public void setRecState(int paramInt) {
		this.rec_state = paramInt;
	}

	public int getRecState() {
		return this.rec_state;
	}

	public void setRecTime(int paramInt) {
		this.rec_time = paramInt;
	}

	public void setRecOffset(int paramInt) {
		this.rec_offset = paramInt;
	}

	public int getRecOffset() {
		return this.rec_offset;
	}

	public int getRecTime() {
		return this.rec_time;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public String getAlarmDay() {
		return alarmDay;
	}

	/**
	 * Replaced with GMT+0 on every updateTime call, so the default zone is never used for
	 * formatting.
	 */
	TimeZone tzone = TimeZone.getDefault();

	public void updateTime() {
		tzone = TimeZone.getTimeZone("GMT+0");
		// rec_time is in seconds since the epoch; multiplying by 1000L widens the value to long
		// before the multiply, avoiding int overflow. Example: rec_time 3661 gives alarmTime
		// "01:01:01". The zone_* fields are not applied here.
		Date date = new Date(rec_time * 1000L);
		sdf.setTimeZone(tzone);
		alarmTime = sdf.format(date);
		if (indexSdf == 1) {
			sdf_mdy.setTimeZone(tzone);
			alarmDay = sdf_mdy.format(date);
		} else if (indexSdf == 2) {
			sdf_dmy.setTimeZone(tzone);
			alarmDay = sdf_dmy.format(date);
		} else {
			sdf_ymd.setTimeZone(tzone);
			alarmDay = sdf_ymd.format(date);
		}
	}

	private String eventCode;

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getEventCode() {
		return eventCode;
	}

}
