/*
 * Lets the user choose how one device is shared with another user: full access, access limited to
 * chosen weekdays and hours or to a date range, or removal of the share. onCreate finds the
 * AMShareDevice for MainApplication.SHARE_USER and SHARE_GID in the application's share map.
 * onResume paints its stored auth, time, day and period onto the views, and onClick plus the
 * wheel-popup callbacks edit the string fields week_star, week_end, date_star, date_end and
 * isAdmin_check. setShareDevice turns that state back into the AMShareDevice, sends it over HTTP
 * through addDevice or shareUserNikeName, and updates the in-memory share list. A progress dialog
 * shows while requests run, and a Handler closes it after a fixed delay, then finishes the
 * activity or pops the back stack.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.AMShareDevice;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.ShareAcSetDateWheelPopupWindow;
import com.selnevik.custom.view.ShareAcSetWeekWheelPopupWindow;
import com.selnevik.selnevik.R;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for every interactive view in initView and initActionTitle, so
 * onClick dispatches on the clicked view's id.
 */
public class AcessSettingFragment extends SelnevikBaseFragment implements View.OnClickListener {

	/**
	 * Four distinct values for SelectIndex, one per editable field: weekly start hour, weekly end
	 * hour, start date and end date.
	 */
	private static final int DATE_TIME_END = 4;
	private static final int DATE_TIME_STAR = 3;
	private static final int WEEK_TIME_END = 2;
	private static final int WEEK_TIME_STAR = 1;
	private Account ac;
	private TextView tv;
	private View view;
	private Log LOG = Log.getLog();
	private AMShareDevice shareDevice = null;
	/**
	 * Weekly hours are four-digit HHMM strings compared as integers, and the defaults 0000 and
	 * 2359 cover a whole day. Dates are YYYYMMDD strings filled in by initView, onResume and the
	 * date picker.
	 */
	private String week_star = "0000", date_star = "", date_end = "",
			week_end = "2359";
	private ImageView access_set_next_btn;
	
	private String mGid;
	private RelativeLayout stop_share_rlt;
	private ImageView admin_full_iv,admin_time_iv,stop_share_check;
	/**
	 * Becomes the list the application's share map returns for this user, the same object, so set,
	 * add and remove on it also change that map entry. It is a fresh empty list when the user has
	 * no entry.
	 */
	private List<AMShareDevice> lShareDevices = new ArrayList<AMShareDevice>();
	private CheckBox mSun_checkBox, mMon_checkBox, mTue_checkBox, mWed_checkBox,
			mThu_checkBox, mFri_checkBox, mSta_checkBox;
	private TextView mSun_tv, mMon_tv, mTue_tv, mWed_tv, mThu_tv, mFri_tv,
			mSta_tv;
	private int SelectIndex;
	private RelativeLayout week_time_star, week_time_end,user_dates_rlt,user_week_rlt;
	private TextView week_time_star_tv, week_time_end_tv;
	private String user;
	private Dialog build;
	/**
	 * Numeric parts of the chosen start and end dates. They are -1 until onCreateView sets all six
	 * to today, and they are used to snap one end of the range to the other when a pick would put
	 * the start after the end.
	 */
	private int mEndYear = -1, mEndMonth = -1, mEndDay = -1,
			mBeginYear = -1, mBeginMonth = -1, mBeginDay = -1;
	LinearLayout access_time_ly, user_time_week;

	TextView user_week_select_text, user_time_select_text;
	View user_time_select_view,user_week_select_view;

	/**
	 * isAdmin_check codes: 0 nothing chosen, 1 full access, 2 time-limited access, 3 stop sharing.
	 * setShareDevice acts on this code, not on the radio images. isTimeTitle is either weeks or
	 * dates and decides which of the two time forms is saved.
	 */
	private String isAdmin_check = "0",isTimeTitle = "weeks";//isTimeTitle  默认选择 weeks
	//服务器返回状态码600时置为true，由提示框处理页面跳转
	private boolean isAddDeviceShare = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Target user and device id come from static MainApplication fields, so they must be set
		// before this fragment is created.
		user = MainApplication.SHARE_USER;
		mGid = MainApplication.SHARE_GID;
		myShareList = mApp.getSareList();
		if (user != null && user.length() != 0) {
			// Map.get gives null when the user has no shares yet; the empty list replaces it so
			// the loops and add calls later work.
			lShareDevices = myShareList.get(user);
			if (lShareDevices == null) {
				lShareDevices = new ArrayList<AMShareDevice>();
			}
			for (int i = 0; i < lShareDevices.size(); i++) {
				if (lShareDevices.get(i).getDeviceId().equals(mGid)) {
					shareDevice = lShareDevices.get(i);
					// Returning early is fine because shareDevice is already non-null here. The
					// fallback below only runs when no entry matched or the user string is empty.
					return;
				}
			}
		}
		if (shareDevice == null) {
			// A blank record stands for a share not yet stored for this user and device.
			shareDevice = new AMShareDevice();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_access_setting,null);
		Calendar cd = Calendar.getInstance();
		mBeginYear = cd.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added to get the 1 to 12 month that
		// time2String and timeToString expect.
		mBeginMonth = cd.get(Calendar.MONTH) + 1;
		mBeginDay = cd.get(Calendar.DAY_OF_MONTH);
		mEndYear = mBeginYear;
		mEndMonth = mBeginMonth;
		mEndDay = mBeginDay;
		// Both helpers need getActivity() and the inflated view, so they run here and not in
		// onCreate.
		initActionTitle();
		initView();

		return view;
	}
	private Map<String, List<AMShareDevice>> myShareList;

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreateView, so values restored from the stored share overwrite the defaults
		// initView set. Only the two known auth values change the UI; a null or other auth leaves
		// isAdmin_check as it was.
		if (shareDevice != null) {
			String auth = shareDevice.getAuth();
			if (auth != null && auth.equals(SystemUtility.AM_AUTH_GENERAL)) {
				access_time_ly.setVisibility(View.VISIBLE);
				admin_full_iv.setImageResource(R.drawable.superapp_share_radio01);
				admin_time_iv.setImageResource(R.drawable.superapp_share_radio02);
				stop_share_check.setImageResource(R.drawable.superapp_share_radio01);
				isAdmin_check = "2";
				
				String time = shareDevice.getTime();
				String day = shareDevice.getDay();
				String period = shareDevice.getPeriod();
				if (time != null && time.length() != 0) {
					// Stored time looks like HHMM-HHMM. For example, 0800-1730 gives week_star
					// 0800, week_end 1730 and the labels 08:00 and 17:30.
					if (time.contains("-")) {
						week_star = time
								.substring(0, time.indexOf("-"));
						week_end = time.substring(time.indexOf("-")+1, time.length());
						week_time_star_tv.setText(week_star.substring(0,2)+":" + week_star.substring(2,week_star.length()));
						week_time_end_tv.setText(week_end.substring(0,2) + ":"+week_end.substring(2,week_end.length()));
						
						isTimeTitle = "weeks";
						user_time_select_view.setVisibility(View.INVISIBLE);
						user_time_select_text.setTextColor(getResources().getColor(R.color.color_A4ABB3));
						user_week_select_view.setVisibility(View.VISIBLE);
						user_week_select_text.setTextColor(getResources().getColor(R.color.color_1C2229));
						user_time_week.setVisibility(View.VISIBLE);
					}
				}

				if (day != null && day.length() != 0) {
					// Each digit of day is one weekday, 1 for Monday through 7 for Sunday, the
					// same code setShareDevice writes. setChecked also fires the change listeners,
					// so the labels recolor. Characters outside 1 to 7 are skipped.
					for (int i = 0; i < day.length(); i++) {
						char ch = day.charAt(i);
						if ("7".equals("" + ch)) {
							mSun_checkBox.setChecked(true);
						} else if ("1".equals("" + ch)) {
							mMon_checkBox.setChecked(true);
						} else if ("2".equals("" + ch)) {
							mTue_checkBox.setChecked(true);
						} else if ("3".equals("" + ch)) {
							mWed_checkBox.setChecked(true);
						} else if ("4".equals("" + ch)) {
							mThu_checkBox.setChecked(true);
						} else if ("5".equals("" + ch)) {
							mFri_checkBox.setChecked(true);
						} else if ("6".equals("" + ch)) {
							mSta_checkBox.setChecked(true);
						}
					}
				}
				// Period is YYYYMMDD-YYYYMMDD and is handled after time. When both are stored, the
				// dates form wins and its labels replace the hour labels.
				if (period != null && period.length() != 0) {
					if (period.contains("-")) {
						isTimeTitle = "dates";
						date_star = period.substring(0,
								period.indexOf("-"));
						date_end = period.substring(
								period.indexOf("-") + 1, period.length());
					
						// Slices at 4 and 6 to turn YYYYMMDD into YYYY/MM/DD, which assumes each
						// end has at least six characters.
						String dateStr=date_star.substring(0,4)+"/"+date_star.substring(4,6)+"/"+date_star.substring(6,date_star.length());
						String dateStr1=date_end.substring(0,4)+"/"+date_end.substring(4,6)+"/"+date_end.substring(6,date_end.length());
						week_time_star_tv.setText(dateStr);
						week_time_end_tv.setText(dateStr1);
						
						user_time_select_view.setVisibility(View.VISIBLE);
						user_time_select_text.setTextColor(getResources().getColor(R.color.color_1C2229));
						user_week_select_view.setVisibility(View.INVISIBLE);
						user_week_select_text.setTextColor(getResources().getColor(R.color.color_A4ABB3));
						user_time_week.setVisibility(View.GONE);
						
					}
				}
			} else if(auth != null && auth.equals(SystemUtility.AM_AUTH_ADVANCE)){
				access_time_ly.setVisibility(View.GONE);
				admin_full_iv.setImageResource(R.drawable.superapp_share_radio02);
				admin_time_iv.setImageResource(R.drawable.superapp_share_radio01);
				stop_share_check.setImageResource(R.drawable.superapp_share_radio01);
				isAdmin_check = "1";
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Radio rows only act when the choice changes. The auth written here is written again by
		// setShareDevice from isAdmin_check.
		switch (v.getId()) {
		case R.id.access_set_next_btn:
			setShareDevice();
			break;
		case R.id.admin_full:
			if (!isAdmin_check.equals("1")) {
				access_time_ly.setVisibility(View.GONE);
				admin_full_iv.setImageResource(R.drawable.superapp_share_radio02);
				admin_time_iv.setImageResource(R.drawable.superapp_share_radio01);
				stop_share_check.setImageResource(R.drawable.superapp_share_radio01);
				shareDevice.setAuth(SystemUtility.AM_AUTH_ADVANCE);
				isAdmin_check = "1";
			}
			
			break;
		case R.id.admin_time:
			if (!isAdmin_check.equals("2")) {
				access_time_ly.setVisibility(View.VISIBLE);
				shareDevice.setAuth(SystemUtility.AM_AUTH_GENERAL);
				admin_full_iv.setImageResource(R.drawable.superapp_share_radio01);
				admin_time_iv.setImageResource(R.drawable.superapp_share_radio02);
				stop_share_check.setImageResource(R.drawable.superapp_share_radio01);
				isAdmin_check = "2";
			}
			
			break;
		// Stopping the share sets no auth; setShareDevice sees code 3 and removes the share
		// instead of saving one.
		case R.id.stop_share_check:
			if (!isAdmin_check.equals("3")) {
				access_time_ly.setVisibility(View.GONE);
				admin_full_iv.setImageResource(R.drawable.superapp_share_radio01);
				admin_time_iv.setImageResource(R.drawable.superapp_share_radio01);
				stop_share_check.setImageResource(R.drawable.superapp_share_radio02);
				isAdmin_check = "3";
			}
			
			
			break;
		// The checkbox has already toggled when onClick runs. If this click left no day checked,
		// the box is checked again, so once any weekday is ticked at least one stays ticked.
		case R.id.checkbox_sun:
			if (isLastCheckBox()) {
				mSun_checkBox.setChecked(true);
			}
			break;
		case R.id.checkbox_mon:
			if (isLastCheckBox()) {
				mMon_checkBox.setChecked(true);
			}
			break;
		case R.id.checkbox_tue:
			if (isLastCheckBox()) {
				mTue_checkBox.setChecked(true);
			}
			break;
		case R.id.checkbox_wed:
			if (isLastCheckBox()) {
				mWed_checkBox.setChecked(true);
			}
			break;
		case R.id.checkbox_thu:
			if (isLastCheckBox()) {
				mThu_checkBox.setChecked(true);
			}
			break;
		case R.id.checkbox_fri:
			if (isLastCheckBox()) {
				mFri_checkBox.setChecked(true);
			}
			break;
		case R.id.checkbox_sta:
			if (isLastCheckBox()) {
				mSta_checkBox.setChecked(true);
			}
			break;
		case R.id.time_start:
			// The popup reports back through onPickCallBackWeek or onPickCallBackDate, and
			// SelectIndex records which field the result belongs to.
			if (isTimeTitle.equals("weeks")) {
				SelectIndex = WEEK_TIME_STAR;
				ShareAcSetWeekWheelPopupWindow  star = new ShareAcSetWeekWheelPopupWindow(getActivity(),
						this, week_star);
				// Popups anchor at the bottom centre of a view looked up in the activity, not in
				// this fragment's view.
				star.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			}else{
				SelectIndex = DATE_TIME_STAR;
				// The date popup also receives the application object and starts from the
				// currently stored YYYYMMDD string.
				ShareAcSetDateWheelPopupWindow datePopup = new ShareAcSetDateWheelPopupWindow(getActivity(),this,mApp,date_star);
				datePopup.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.time_end:
			if (isTimeTitle.equals("weeks")) {
				SelectIndex = WEEK_TIME_END;
				ShareAcSetWeekWheelPopupWindow shareAcSetWeekWheel = new ShareAcSetWeekWheelPopupWindow(
						getActivity(), this, week_end);
				shareAcSetWeekWheel.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			}else{
				SelectIndex = DATE_TIME_END;
				ShareAcSetDateWheelPopupWindow date_star = new ShareAcSetDateWheelPopupWindow(getActivity(),this,mApp,date_end);
				date_star.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			}
			break;
			case R.id.titleBack_iv:
				onBack();
			break;
		// Switches the visible form only when date_star has more than five characters, enough for
		// the year and month slices. Otherwise only isTimeTitle changes and the tabs keep their
		// look.
		case R.id.user_dates_rlt:
			isTimeTitle = "dates";
			if (date_star.length() > 5) {
				String dateStr=date_star.substring(0,4)+"/"+date_star.substring(4,6)+"/"+date_star.substring(6,date_star.length());
				String dateStr1=date_end.substring(0,4)+"/"+date_end.substring(4,6)+"/"+date_end.substring(6,date_end.length());
				week_time_star_tv.setText(dateStr);
				week_time_end_tv.setText(dateStr1);
				
				user_time_select_view.setVisibility(View.VISIBLE);
				user_time_select_text.setTextColor(getResources().getColor(R.color.color_1C2229));
				user_week_select_view.setVisibility(View.INVISIBLE);
				user_week_select_text.setTextColor(getResources().getColor(R.color.color_A4ABB3));
				user_time_week.setVisibility(View.GONE);
			}
			
			break;
		// The same two labels show dates in the other form, so the stored weekly hours are redrawn
		// as HH:MM when switching back.
		case R.id.user_week_rlt:
			week_time_star_tv.setText(week_star.substring(0,2)+":" + week_star.substring(2,week_star.length()));
			week_time_end_tv.setText(week_end.substring(0,2) + ":"+week_end.substring(2,week_end.length()));
			isTimeTitle = "weeks";
			user_time_select_view.setVisibility(View.INVISIBLE);
			user_time_select_text.setTextColor(getResources().getColor(R.color.color_A4ABB3));
			user_week_select_view.setVisibility(View.VISIBLE);
			user_week_select_text.setTextColor(getResources().getColor(R.color.color_1C2229));
			user_time_week.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Called by the save button. Code 0 does nothing, code 3 removes the share and leaves, and
	 * codes 1 and 2 build a share record and send it.
	 */
	private void setShareDevice() {
		if (isAdmin_check.equals("0")) {
			return;
		}
		if (isAdmin_check.equals("3")) {
			
			// Each entry for this device is passed to delDevice with the user, dropped from the
			// list, and the list is put back into the share map. The progress dialog opens and
			// closes within the same pass, and the fragment pops whether or not a match was found.
			for (int i = 0; i < lShareDevices.size(); i++) {
				String gid = lShareDevices.get(i).getDeviceId();
				if (gid.equals(mGid)) {
					showBuild();
					delDevice(gid, user);
					lShareDevices.remove(i);
					build.dismiss();
					mApp.getSareList().put(user, lShareDevices);
				}
			}
			getFragmentManager().popBackStack();

			return;
		}
		List<String> addShareDeviceList = mApp.addShareDeviceList;
		String shareName = MainApplication.SHARE_NAME;
		
		// Cleared first so only the active form's fields are filled below. With full access all
		// three go out empty, and a dates share sends empty time and day.
		shareDevice.setTime("");
		shareDevice.setDay("");
		shareDevice.setPeriod("");
		shareDevice.setUsetEmail(MainApplication.SHARE_USER);
		shareDevice.setShareAlias(shareName);
		if (isAdmin_check.equals("1")) {
			shareDevice.setAuth(SystemUtility.AM_AUTH_ADVANCE);
		} else if (isAdmin_check.equals("2")) {
			shareDevice.setAuth(SystemUtility.AM_AUTH_GENERAL);
			LOG.e("--------isTimeTitle-----"+isTimeTitle);
			if (isTimeTitle.equals("weeks")) {
				if (week_star.length() != 0 && week_end.length() != 0) {
					shareDevice.setTime(week_star + "-" + week_end);
				}
				// Digits are appended in Monday-to-Sunday order whatever order the boxes were
				// ticked, so Monday, Wednesday and Sunday give 137. String plus int appends the
				// digit.
				String day = "";
				if (mMon_checkBox.isChecked()) {
					day = day + 1;
				} 
				if (mTue_checkBox.isChecked()) {
					day = day + 2;
				}
				if (mWed_checkBox.isChecked()) {
					day = day + 3;
				}
				if (mThu_checkBox.isChecked()) {
					day = day + 4;
				}
				if (mFri_checkBox.isChecked()) {
					day = day + 5;
				}
				if (mSta_checkBox.isChecked()) {
					day = day + 6;
				}
				if (mSun_checkBox.isChecked()) {
					day = day + 7;
				}
				shareDevice.setDay(day);
			}else{
				if (date_end.length() != 0 && date_star.length() != 0) {
					shareDevice.setPeriod(date_star + "-" + date_end);
				}
			}
		}
		// A non-empty addShareDeviceList means several devices are shared at once. The same
		// shareDevice object receives each id in turn, and one addDevice request goes out per id.
		if (addShareDeviceList != null && addShareDeviceList.size() > 0) {
			showBuild();
			for (int i = 0; i < addShareDeviceList.size(); i++) {
				if (shareDevice != null) {
					shareDevice.setDeviceId(addShareDeviceList.get(i));
					addDevice(shareDevice.getDeviceId(), shareDevice.getAuth(),
							shareDevice.getUsetEmail(),
							shareDevice.getShareAlias(),shareDevice.getPeriod(),shareDevice.getTime(),shareDevice.getDay());
				}
			}
			// The wait is one second per request, so three devices wait 3000 ms before message 1
			// closes the dialog and finishes the activity. It does not wait for the replies
			// themselves.
			handler.sendEmptyMessageDelayed(1, addShareDeviceList.size() * 1000);
		} else {
			showBuild();
			boolean isFlag2 = false;
			// Single-device path. An existing entry keeps its old share alias, is sent through
			// shareUserNikeName and replaced in the list. With no entry, the share is created
			// through addDevice and appended to the list and map.
			for (int i = 0; i < lShareDevices.size(); i++) {
				if (lShareDevices.get(i).getDeviceId().equals(mGid)) {
					isFlag2 = true;
					shareDevice.setShareAlias(lShareDevices.get(i).getShareAlias());
					try {
						shareUserNikeName(mGid,user,shareDevice);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					lShareDevices.set(i, shareDevice);
				}
			}
			if (!isFlag2) {
				addDevice(mGid, shareDevice.getAuth(), user,
						shareDevice.getShareAlias(),shareDevice.getPeriod(),shareDevice.getTime(),shareDevice.getDay());
				lShareDevices.add(shareDevice);
				myShareList.put(user, lShareDevices);
			}
			// Message 2 after one second closes the dialog and returns to the previous screen.
			handler.sendEmptyMessageDelayed(2, 1 * 1000);
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. Message 1 finishes the
	 * activity and message 2 pops the back stack. Both skip that step once isAddDeviceShare is
	 * true, which nothing in this class sets back to false.
	 */
	private  Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (build != null) {
					build.dismiss();
				}
				if(!isAddDeviceShare){
					getActivity().finish();
				}
				break;
			case 2:
				if (build != null) {
					build.dismiss();
				}
				if(!isAddDeviceShare){
					getFragmentManager().popBackStack();
				}
				break;
			}
		}
	};
	

	/**
	 * Sends the share as a GET to the URL built by SystemUtility.addDevice2, with an empty string
	 * as its third argument. shareName is not in that URL; it goes to setShareAlias only after a
	 * success reply.
	 */
	public void addDevice(final String gid, final String auth,
			final String email, final String shareName,final String period,
			final String time,final String day) {
		
		String url = SystemUtility.addDevice2(email, gid, "", auth,
			period,	time,day);
		AsyncHttpClient hc = new AsyncHttpClient();
		hc.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		hc.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				setShareAlias(gid, shareName, email);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// The body is decoded with the platform default charset. A null or empty body is
				// skipped, and a body that is not JSON only prints a stack trace.
				String s = responseBody == null ? "" : new String(responseBody);
				if (!TextUtils.isEmpty(s)) {
					try {
						String code = new JSONObject(s).optString("status", "");
						//状态码600时弹出提示框
						if ("600".equals(code)) {
							// Set before the notice opens, so a handler message that fires later
							// leaves navigation to the notice's button.
							isAddDeviceShare= true;
							showBuild2(gid);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Notice for a 600 reply. It shows the nickname of the account for gid, empty when none is
	 * found, before a fixed message. The cancel button is hidden and outside touches are ignored,
	 * so OK is the only exit.
	 */
	private void showBuild2(final String gid) {
		final Dialog builds = new Dialog(getActivity(), R.style.dialog);
		builds.show();

		String nick = "";
		Account account = MainApplication.AccountManager.getAccount(gid);
		if(account != null){
			nick = account.getNickName();
		}

		Window window = builds.getWindow();
		window.getDecorView().setBackgroundColor(ContextCompat.getColor(getContext(),R.color.color_a0000000));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_myshare_dialog);
		builds.setCanceledOnTouchOutside(false);
		((Button)builds.findViewById(R.id.wifi_slow_dialog_cancel_1)).setVisibility(View.GONE);
		TextView tv = (TextView) builds.findViewById(com.module.wdb80.R.id.login_wifi_others);
		String text = nick + ":" + this.getString(com.module.base.R.string.selnevik_left_share_people);
		tv.setText(text);

		Button ok = (Button) builds.findViewById(R.id.wifi_slow_dialog_ok_1);
		ok.setText(getResources().getText(R.string.selnevik_ok));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builds.dismiss();
				// Mirrors the handler: the multi-device flow finishes the activity, the
				// single-device flow pops back.
				if (mApp.addShareDeviceList!=null && mApp.addShareDeviceList.size() > 0) {
					getActivity().finish();
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});
	}

	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	/**
	 * Must run after view is inflated. All view fields are null until then, and onResume and
	 * onClick depend on them.
	 */
	private void initView() {
		StatusBarUtils.INSTANCE.setTransparent(getActivity());
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(),R.color.color_f0f0f0);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
		ac = MainApplication.AccountManager.getAccount(mGid);
		access_time_ly = (LinearLayout) view.findViewById(R.id.select_user_date);
		access_time_ly.setVisibility(View.GONE);
		user_dates_rlt = (RelativeLayout) view.findViewById(R.id.user_dates_rlt);
		user_week_rlt = (RelativeLayout) view.findViewById(R.id.user_week_rlt);
		access_set_next_btn = (ImageView) view
				.findViewById(R.id.access_set_next_btn);
		stop_share_rlt = (RelativeLayout) view.findViewById(R.id.stop_share_rlt);
		admin_full_iv = (ImageView) view
				.findViewById(R.id.admin_full);
		admin_time_iv = (ImageView) view
				.findViewById(R.id.admin_time);
		stop_share_check = (ImageView) view.findViewById(R.id.stop_share_check);
		user_time_week = (LinearLayout) view.findViewById(R.id.user_time_week);
		user_week_select_text = (TextView) view.findViewById(R.id.user_week_select_text);
		user_time_select_text = (TextView) view.findViewById(R.id.user_dates_select_text);
		user_time_select_view = view.findViewById(R.id.user_dates_select_view);
		user_week_select_view = view.findViewById(R.id.user_week_select_view);

		mSun_checkBox = (CheckBox) view.findViewById(R.id.checkbox_sun);
		mMon_checkBox = (CheckBox) view.findViewById(R.id.checkbox_mon);
		mTue_checkBox = (CheckBox) view.findViewById(R.id.checkbox_tue);
		mWed_checkBox = (CheckBox) view.findViewById(R.id.checkbox_wed);
		mThu_checkBox = (CheckBox) view.findViewById(R.id.checkbox_thu);
		mFri_checkBox = (CheckBox) view.findViewById(R.id.checkbox_fri);
		mSta_checkBox = (CheckBox) view.findViewById(R.id.checkbox_sta);

		mSun_tv = (TextView) view.findViewById(R.id.checkbox_sun_tv);
		mMon_tv = (TextView) view.findViewById(R.id.checkbox_mon_tv);
		mTue_tv = (TextView) view.findViewById(R.id.checkbox_tue_tv);
		mWed_tv = (TextView) view.findViewById(R.id.checkbox_wed_tv);
		mThu_tv = (TextView) view.findViewById(R.id.checkbox_thu_tv);
		mFri_tv = (TextView) view.findViewById(R.id.checkbox_fri_tv);
		mSta_tv = (TextView) view.findViewById(R.id.checkbox_sta_tv);

		week_time_star = (RelativeLayout) view.findViewById(R.id.time_start);
		week_time_end = (RelativeLayout) view.findViewById(R.id.time_end);
		week_time_star_tv = (TextView) view.findViewById(R.id.user_time_start);
		week_time_end_tv = (TextView) view.findViewById(R.id.user_time_end);
		
		week_time_star.setOnClickListener(this);
		week_time_end.setOnClickListener(this);

		stop_share_rlt.setOnClickListener(this);
		admin_full_iv.setOnClickListener(this);
		admin_time_iv.setOnClickListener(this);
		user_dates_rlt.setOnClickListener(this);
		user_week_rlt.setOnClickListener(this);
		
		access_set_next_btn.setOnClickListener(this);
		stop_share_check.setOnClickListener(this);
		
		// Both ends of the date range start as the text of DateUtils.getDate(); onResume replaces
		// them when a stored period exists.
		date_star = DateUtils.getDate() + "";
		date_end = DateUtils.getDate() + "";

		// With an account for this device id, the share record is bound to the device, the user
		// and the account's model. The stop-share row is made visible only when the record already
		// carries an auth.
		if (ac != null) {
			ac.getNickName();
			String modelId = ac.getModel();
			shareDevice.setDeviceId(mGid);
			shareDevice.setUsetEmail(user);
			shareDevice.setModeID(modelId);
			if (shareDevice.getAuth() != null) {
				stop_share_rlt.setVisibility(View.VISIBLE);
			}

		}

		// Each box has two listeners. The click listener enforces the at-least-one-day rule in
		// onClick, and the change listener recolors the weekday label, including after setChecked
		// calls from onResume.
		mSun_checkBox.setOnClickListener(this);
		mMon_checkBox.setOnClickListener(this);
		mTue_checkBox.setOnClickListener(this);
		mWed_checkBox.setOnClickListener(this);
		mThu_checkBox.setOnClickListener(this);
		mFri_checkBox.setOnClickListener(this);
		mSta_checkBox.setOnClickListener(this);
		mSun_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setCheckTextColor(mSun_tv, isChecked);
					}
				});
		mMon_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setCheckTextColor(mMon_tv, isChecked);
					}
				});
		mTue_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setCheckTextColor(mTue_tv, isChecked);
					}
				});
		mWed_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setCheckTextColor(mWed_tv, isChecked);
					}
				});
		mThu_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setCheckTextColor(mThu_tv, isChecked);
					}
				});
		mFri_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setCheckTextColor(mFri_tv, isChecked);
					}
				});
		mSta_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setCheckTextColor(mSta_tv, isChecked);
					}
				});
	}

	/**
	 * Hour and minute from the week wheel are joined into HHMM and compared as integers with the
	 * other end; 08 and 30 give 0830, read as 830, against 2359. Start must be strictly before
	 * end. A later start or an equal time shows one of two notices and keeps the old value.
	 */
	public void onPickCallBackWeek(String hour, String min) {
		switch (SelectIndex) {
		case WEEK_TIME_STAR:
			String time = hour + "" + min;
			int start = Integer.valueOf(time);
			int end = Integer.valueOf(week_end);
			if (start > end) {
				// 开始时间晚于结束时间
				showBuild(com.module.base.R.string.db20_share_date_set_notify);
			} else if (start == end) {
				// 时间相同
				showBuild(com.module.base.R.string.db20_share_time_set_notify);
			} else {
				week_star = time;
			}
			// The label is redrawn from the stored value, so a rejected pick snaps back. Slicing
			// takes the first two characters as hours, so a correct HH:MM needs a two-digit hour.
			week_time_star_tv.setText(week_star.substring(0,2)+":" + week_star.substring(2,week_star.length()));
			break;
		case WEEK_TIME_END:
			time = hour + "" + min;
			start = Integer.valueOf(week_star);
			end = Integer.valueOf(time);
			if (start > end) {
				// 开始时间晚于结束时间
				showBuild(com.module.base.R.string.db20_share_date_set_notify);
			} else if (start == end) {
				// 时间相同
				showBuild(com.module.base.R.string.db20_share_time_set_notify);
			} else {
				week_end = time;
			}
			week_time_end_tv.setText(week_end.substring(0,2) + ":" + week_end.substring(2,week_end.length()));
			break;
		}
	}

	/**
	 * Date parts are padded into YYYYMMDD by time2String and compared as integers, which orders
	 * dates because year, month and day sit in fixed positions. Equal dates are accepted, unlike
	 * equal weekly times.
	 */
	public void onPickCallBackDate(String year, String month, String day) {
		switch (SelectIndex) {
		case DATE_TIME_STAR:
			
			mBeginDay = Integer.parseInt(day);
			mBeginMonth = Integer.parseInt(month);
			mBeginYear = Integer.parseInt(year);

			date_star = time2String(mBeginDay, mBeginMonth, mBeginYear);
			week_time_star_tv.setText(timeToString(mBeginDay, mBeginMonth, mBeginYear));
			// A start after the end is reset to the end date with a notice. The numeric parts are
			// copied too, so a later end pick is checked against the right start.
			if (Integer.valueOf(date_star) > Integer.valueOf(date_end)) {
				mBeginDay = mEndDay;
				mBeginMonth = mEndMonth;
				mBeginYear = mEndYear;
				date_star = date_end;
				week_time_star_tv.setText(timeToString(mBeginDay, mBeginMonth, mBeginYear));
				showBuild(com.module.base.R.string.db20_share_date_set_notify);
			}
			break;
		case DATE_TIME_END:
			date_end = year + month + day;
			mEndDay = Integer.parseInt(day);
			mEndMonth = Integer.parseInt(month);
			mEndYear = Integer.parseInt(year);
		
			date_end = time2String(mEndDay, mEndMonth,
					mEndYear);
			week_time_end_tv.setText(timeToString(mEndDay, mEndMonth,
					mEndYear));
			
			// An end before the start is reset to the start date in the same way, copying the
			// numeric start parts.
			if (Integer.valueOf(date_star) > Integer.valueOf(date_end)) {
				mEndDay = mBeginDay;
				mEndMonth = mBeginMonth;
				mEndYear = mBeginYear;
				date_end = date_star;
				week_time_end_tv.setText(timeToString(mEndDay, mEndMonth,
						mEndYear));
				showBuild(com.module.base.R.string.db20_share_date_set_notify);
			}
			break;
		}
	}
	
	/**
	 * Shows a full-screen tip with the given string resource. A new dialog is made per call and
	 * not kept, so only its button or an outside touch closes it.
	 */
	private void showBuild(int s){
		final Dialog builds = new Dialog(getActivity(), R.style.dialog);
		builds.show();
		Window window = builds.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_tips);
		builds.setCanceledOnTouchOutside(true);
		TextView btn = (TextView) builds.findViewById(com.module.cloud.R.id.tips_tv);
		btn.setText(s);
		((Button) builds.findViewById(R.id.selnevik_tips_btn))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builds.dismiss();
			}
		});
	}
	
	
	/**
	 * Display form YYYY/MM/DD; day 5 and month 3 give year/03/05.
	 */
	private String timeToString(int day, int month, int year) {
		return year + "/" + number2String(month) + "/" + number2String(day);
	}

	/**
	 * Storage and comparison form YYYYMMDD with no separators, so the whole string parses as one
	 * integer.
	 */
	private String time2String(int day, int month, int year) {
		return year + number2String(month) + number2String(day);
	}

	/**
	 * Pads values below 10 to two digits: 7 becomes 07, 12 stays 12.
	 */
	private String number2String(int i) {
		String s = i + "";
		if (i < 10) {
			s = "0" + i;
		}
		return s;
	}

	/**
	 * Checked weekday labels turn white; unchecked ones turn grey.
	 */
	private void setCheckTextColor(TextView tv, boolean isCheck) {
		if (isCheck) {
			tv.setTextColor(getResources().getColor(R.color.color_ffffff));
		} else {
			tv.setTextColor(getResources()
					.getColor(com.module.wdb80.R.color.color_78838F));
		}
	}

	/**
	 * Returns true only when no weekday box is checked, meaning the box just clicked was the last
	 * one ticked.
	 */
	private boolean isLastCheckBox() {
		if (mSun_checkBox.isChecked() || mMon_checkBox.isChecked()
				|| mTue_checkBox.isChecked() || mWed_checkBox.isChecked()
				|| mThu_checkBox.isChecked() || mFri_checkBox.isChecked()
				|| mSta_checkBox.isChecked()) {
			return false;
		}
		return true;
	}
	/**
	 * Styles the activity's shared title bar, so it needs getActivity() non-null and those ids in
	 * the activity layout. Back-icon clicks go through onClick to onBack.
	 */
	private void initActionTitle() {
		RelativeLayout action_bar_title_back_rl = (RelativeLayout)getActivity().findViewById(R.id.smaons_action_title);
		action_bar_title_back_rl.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
		ImageView title_back_iv = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
		title_back_iv.setImageResource(R.drawable.superapp_home_black_back);
		tv = (TextView) getActivity().findViewById(R.id.titleName_tv);
		tv.setTextColor(getResources().getColor(R.color.color_1C2229));
		tv.setVisibility(View.VISIBLE);
		tv.setText(com.module.base.R.string.selnevik_left_share_access_set);
		title_back_iv.setOnClickListener(this);
	}
	/**
	 * Posts the full share record as JSON of the form devices holding one object with user,
	 * device, auth, alias, period, time, day, timezone and device alias. It uses
	 * MainApplication.mApp as the request context, so it needs no fragment. Both handlers only
	 * call the base implementation; the reply is not read and setShareDevice does not wait for it.
	 */
	public static void shareUserNikeName(String gid,String email,AMShareDevice device) throws JSONException {
		JSONObject json=new JSONObject();
		JSONArray array=new JSONArray();
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("userEmail", email);
		jsonObject.put("deviceID", gid);
		jsonObject.put("auth", device.getAuth());
		jsonObject.put("shareAlias", device.getShareAlias());
		jsonObject.put("period", device.getPeriod());
		jsonObject.put("time", device.getTime());
		jsonObject.put("day", device.getDay());
		jsonObject.put("timezone", device.getTimeZone());
		jsonObject.put("deviceAlias", device.getDeviceAlias());
		array.put(jsonObject);
		json.put("devices", array);
		
		
		ByteArrayEntity byteArrayEntity = null;
		try {
			// Every Java platform must support UTF-8, so the catch is not reached in practice and
			// the entity is always set.
			byteArrayEntity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
			byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url = SystemUtility.AccountListInfo2();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.post(MainApplication.mApp, url, byteArrayEntity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
	}
	
	/**
	 * Opens the progress dialog and stores it in build so setShareDevice and the handler can
	 * dismiss it. Each call replaces that reference; outside touches do not close it, but its
	 * cancel button does.
	 */
	private void showBuild() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		((TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others))
				.setText(R.string.selnevik_reminder);
		ProgressBar pb0 = (ProgressBar) build.findViewById(com.module.base.R.id.step3_progressBar);
		ProgressBar pb1 = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		pb0.setVisibility(View.VISIBLE);
		pb1.setVisibility(View.GONE);
		((Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						build.dismiss();
						
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
