/*
 * Shows and edits timed scene groups, each row labelled from one of six string resources. onCreate
 * registers for bus events and requests the groups. onEventMainThread passes replies that mention
 * STMGroups to updateTimeGroup, which parses them into mTimeGroupList keyed by STMId and asks the
 * handler to redraw the list. MyAdaped draws one row per group, and together with itemsOnClick and
 * onPickCallBack it edits the same TimeGroup objects in place. The shared groupIndex tells those
 * callbacks which row a popup or day toggle belongs to, and every edit sets isChange. On back,
 * sendSetSeneTime sends the groups only when isChange is set, and then the fragment is popped.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.selnevik.custom.view.SelectModePopupWindow;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.k1SetGroupTimeWheelPopupWindow;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IGroupTimeCallback so the time wheel popup can hand the picked time back through
 * onPickCallBack.
 */
public class k1TimedGroupFragment extends K1BaseFragment implements
		OnClickListener, com.selnevik.custom.view.IGroupTimeCallback {

	private View view;
	private ListView mGroup_lv;
	private MyAdaped myAdaped;
	private String[] groupList;
	/**
	 * Row position of the group that a popup or day toggle is editing. It is turned into the map
	 * key as a string, so position 2 becomes key "2".
	 */
	private int groupIndex;
	private TextView menuLeftName;
	private SelectModePopupWindow menuWindowSelectPic;
	private ProgressBar record_pbar;
	private static final Log LOG = Log.getLog();
	private RelativeLayout mTitlt_rl;
	private ImageButton actionBack;
	 
	
	/**
	 * Groups keyed by their STMId string. Rows look up the key "" + position, so a group shows in
	 * row n only when its STMId is the string n. The adapter, the popups and sendSetSeneTime all
	 * read and change these same TimeGroup objects.
	 */
	public Map<String, TimeGroup> mTimeGroupList = new HashMap<String, TimeGroup>();
	/**
	 * Set by any user edit and cleared when a reply redraws the list. sendSetSeneTime sends
	 * nothing while it is false.
	 */
	private boolean isChange = false;
	/**
	 * True from onCreate or onResume until onStop. Events that arrive while it is false are
	 * dropped.
	 */
	private boolean isExistence;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes before the request below so that the reply event has a subscriber. It
		// is undone in onDestroy.
		EventBusFactory.getInstance().register(this);
		// The reply comes back as a ResponseMessageEvent, which is handled by onEventMainThread.
		sendGetSceneTimeModes();
		isExistence = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		isExistence = true;

	}

	@Override
	public void onStop(){
		isExistence = false;
		super.onStop();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.k1_fragment_timedgroup, null);

		itinView();
		initActionTitle();

		return view;
	}

	private void initActionTitle(){

		StatusBarUtils.INSTANCE.setTransparent(getActivity());
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);


		// These views belong to the host activity's layout, not this fragment's. The shared title
		// bar is restyled for this screen, and its back button is pointed at this fragment's
		// onClick.
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);

		mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
		actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);

		TextView tvTitlt_name = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		tvTitlt_name.setVisibility(View.VISIBLE);
		tvTitlt_name.setTextColor(getResources().getColor(R.color.color_1C2229));
		tvTitlt_name.setText(com.module.base.R.string.k1_setting_timed);

		actionBack.setImageResource(R.drawable.k1_settings_black_back);
		actionBack.setOnClickListener(this);
		ImageButton mTitlt_right_image = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		mTitlt_right_image.setVisibility(View.GONE);
	}

	private void itinView() {
		if (mTimeGroupList == null) {
			mTimeGroupList = new HashMap<String, TimeGroup>();
		}
		// Row labels by position. getView indexes this array with the row position, and
		// sendSetSeneTime uses it as the default STMName.
		groupList = new String[] { getString(com.module.base.R.string.k1_set_timed_group1),
				getString(com.module.base.R.string.k1_set_timed_group2),
				getString(com.module.base.R.string.k1_set_timed_group3),
				getString(com.module.base.R.string.k1_set_timed_group4),
				getString(com.module.base.R.string.k1_set_timed_group5),
				getString(com.module.base.R.string.k1_set_timed_group6) };

		myAdaped = new MyAdaped();
		mGroup_lv = (ListView) view.findViewById(R.id.list_record);
		mGroup_lv.setBackgroundColor(getResources().getColor(R.color.k1_set_bg));
		mGroup_lv.setAdapter(myAdaped);

		// Hidden by the handler once a reply has been parsed, at the same time as the list is
		// shown.
		record_pbar = (ProgressBar) view.findViewById(R.id.k1_record_pbar);

	}

	/**
	 * Runs for each posted ResponseMessageEvent. Only message text that contains STMGroups is
	 * parsed, and only when the inherited isCheckFlag() passes and isExistence is true.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {

		if(!isCheckFlag()){
			return;
		}

		if (isExistence) {

			String message = event.getMsg();

			if (message != null) {
				if (message.contains("STMGroups")) {
					updateTimeGroup(message);
				}
			}

		}
	}

	/**
	 * The payload is nested as JSON strings. The event text has a message string, which holds a
	 * response string, which holds STMGroups, itself a JSON array string. A missing key or bad
	 * JSON at any level, or an empty STMGroups, clears the map, so the redraw shows no rows.
	 */
	private void updateTimeGroup(String msg) {

		String messageSTMGroup = null;
		String messageStr = null;
		String responseStr = null;

		try {
			JSONObject mJsonObject = new JSONObject(msg);
			messageStr = mJsonObject.getString("message");
			JSONObject mJsonObject2 = new JSONObject(messageStr);
			responseStr = mJsonObject2.getString("response");
			JSONObject mJsonObject3 = new JSONObject(responseStr);
			messageSTMGroup = mJsonObject3.getString("STMGroups");

		} catch (JSONException e1) {
			e1.printStackTrace();
			messageSTMGroup = null;
		}

		if (messageSTMGroup == null || messageSTMGroup.length() == 0) {
			
			mTimeGroupList.clear();

			handler.sendEmptyMessage(1);
			return;
		}

		// Each array element is an object whose known keys are copied onto a new TimeGroup.
		// Unknown keys are ignored, and missing ones stay null.
		try {
			JSONArray jsonArray = new JSONArray(messageSTMGroup);

			int menuSize = jsonArray.length();

			for (int i = 0; i < menuSize; i++) {

				TimeGroup group = null;

				String str = jsonArray.getString(i);

				JSONObject jsonObject_Messge = new JSONObject(str);

				Iterator<String> iterator = jsonObject_Messge.keys();
				group = new TimeGroup();

				while (iterator.hasNext()) {

					String key = iterator.next().toString();

					String getString = jsonObject_Messge.getString(key);

					if (key.equals("STMId")) {

						group.setSTMId(getString);

					} else if (key.equals("STMTime")) {

						group.setSTMTime(getString);

					} else if (key.equals("STMRepeat")) {

						group.setSTMRepeat(getString);

					} else if (key.equals("STMEnable")) {

						group.setSTMEnable(getString);

					} else if (key.equals("STMScene")) {

						group.setSTMScene(getString);

					} else if (key.equals("STMName")) {

						group.setSTMName(getString);

					}

				}

				// put replaces a group that has the same STMId. Groups absent from this reply
				// stay, because the map is cleared only on an empty or failed reply.
				mTimeGroupList.put(group.getSTMId(), group);


			}
			
			// The redraw happens through the handler, which also clears isChange. Edits made
			// before this reply are then no longer flagged for sending.
			handler.sendEmptyMessage(1);
			
		} catch (JSONException e) {
			// If an element fails to parse, the groups already put stay in the map and no redraw
			// is requested.
			e.printStackTrace();
		}

	}

	/**
	 * Handles only what == 1. It redraws the rows, swaps the progress bar for the list, resizes
	 * the list to fit all rows and clears isChange, because the list now shows what the reply
	 * held.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				myAdaped.notifyDataSetChanged();
				record_pbar.setVisibility(View.GONE);
				mGroup_lv.setVisibility(View.VISIBLE);
				setListViewHeightBasedOnChildren(mGroup_lv);
				
				isChange = false;

			}
		}
	};

	/**
	 * 返回按钮页面关闭
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Only the title bar's back button is routed here. It sends any edits and leaves through
		// onBack.
		if (viewId == com.module.cloud.R.id.action_menuAndback) {
			onBack();
		}
	}

	/**
	 * Click handler for the mode popup. It changes the group at groupIndex, which was set when the
	 * row was tapped. The scene codes written here match those read in getView: arm is 3, disarm
	 * is 2 and home arm is 1. A click on any other view only dismisses the popup and redraws, but
	 * it still marks the list as changed.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindowSelectPic.dismiss();
			int viewId = v.getId();
			if (viewId == R.id.btn_arm) {

				mTimeGroupList.get("" + groupIndex).setSTMScene("3");

			} else if (viewId == R.id.btn_disarm) {

				mTimeGroupList.get("" + groupIndex).setSTMScene("2");

			} else if (viewId == R.id.btn_homearm) {

				mTimeGroupList.get("" + groupIndex).setSTMScene("1");

			}

			myAdaped.notifyDataSetChanged();
			isChange = true;
			setListViewHeightBasedOnChildren(mGroup_lv);
			
		}
	};

	/**
	 * Rows are positions 0 to size-1 of mTimeGroupList, each looked up by the key "" + position.
	 * Views are reused through ViewHolder, so every state set for one group has to be set again
	 * for the next one.
	 */
	class MyAdaped extends BaseAdapter {

		@Override
		public int getCount() {
			return mTimeGroupList.size();
		}

		@Override
		public TimeGroup getItem(int position) {
			// Returns null for a position whose string has no matching STMId.
			return mTimeGroupList.get("" + position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation") @Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder;

			// A new row is inflated only when the list passes no view to reuse. Otherwise the
			// holder stored in its tag is rebound.
			View view = null;
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.k1_fragment_set_timed_group, null);

				holder.group_switvhBtn = (SwitchButton) view
						.findViewById(R.id.group_switvhBtn_01);

				holder.modes_icon = (ImageView) view
						.findViewById(R.id.group_mode_iv_01);
				holder.modes_name = (TextView) view
						.findViewById(R.id.group_mode_name_01);

				holder.modes_time = (TextView) view
						.findViewById(R.id.group_mode_time_01);
				holder.group_mode_ly = (LinearLayout) view
						.findViewById(R.id.group_time_ly_01);

				holder.modes_itme_rl = (RelativeLayout) view
						.findViewById(R.id.modes_itme_rl);

				holder.sun_chBox = (CheckBox) view.findViewById(R.id.sun_checkBox);

				holder.mon_chBox = (CheckBox) view.findViewById(R.id.mon_checkBox);

				holder.tue_chBox = (CheckBox) view.findViewById(R.id.tue_checkBox);

				holder.wed_chBox = (CheckBox) view.findViewById(R.id.wed_checkBox);

				holder.thu_chBox = (CheckBox) view.findViewById(R.id.thu_checkBox);

				holder.fri_chBox = (CheckBox) view.findViewById(R.id.fri_checkBox);

				holder.sat_chBox = (CheckBox) view.findViewById(R.id.sat_checkBox);
				
				holder.sun_tv = (TextView) view.findViewById(R.id.sun_tv);
				
				holder.mon_tv = (TextView) view.findViewById(R.id.mon_tv);
				
				holder.tue_tv = (TextView) view.findViewById(R.id.tue_tv);
				
				holder.wed_tv = (TextView) view.findViewById(R.id.wed_tv);
				
				holder.thu_tv = (TextView) view.findViewById(R.id.thu_tv);
				
				holder.fri_tv = (TextView) view.findViewById(R.id.fri_tv);
				
				holder.sat_tv = (TextView) view.findViewById(R.id.sat_tv);

				holder.group_name = (TextView) view.findViewById(R.id.group);

				view.setTag(holder);

			} else {
				 holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}

			// Null when no group has the STMId that matches this position. Such a row is drawn
			// with only its label, the switch off and the mode area hidden.
			final TimeGroup timeGroup = mTimeGroupList.get("" + position);

			holder.group_name.setText(groupList[position]);
			// The cast picks SwitchButton's own listener overload. Clearing the old listener first
			// keeps the setChecked calls below from firing a reused row's listener and writing
			// into another group.
			holder.group_switvhBtn.setOnCheckedChangeListener((SwitchButton.OnCheckedChangeListener) null);
			if (timeGroup == null) {
				holder.group_switvhBtn.setChecked(false);
				holder.group_mode_ly.setVisibility(View.GONE);
				return view;
			}

			String repeat = timeGroup.getSTMRepeat();
			String enble = timeGroup.getSTMEnable();
			String time = timeGroup.getSTMTime();
			String scene = timeGroup.getSTMScene();

			// Cleared for the same reason: the setChecked calls that restore the days must not
			// reach UpdateWeekList and mark the list as changed.
			holder.sun_chBox.setOnCheckedChangeListener(null);
			holder.mon_chBox.setOnCheckedChangeListener(null);
			holder.tue_chBox.setOnCheckedChangeListener(null);
			holder.wed_chBox.setOnCheckedChangeListener(null);
			holder.thu_chBox.setOnCheckedChangeListener(null);
			holder.fri_chBox.setOnCheckedChangeListener(null);
			holder.sat_chBox.setOnCheckedChangeListener(null);
			
			// The mode area shows only for a group whose enable value is the string 1 and whose
			// scene is present and not 0. Any other enable value counts as off.
			if (enble != null && enble.equals("1")) {
				holder.group_switvhBtn.setChecked(true);
				holder.group_mode_ly.setVisibility(View.GONE);
				if (scene != null && !scene.equals("0") ) {
					holder.group_mode_ly.setVisibility(View.VISIBLE);	
				}
			
			} else {
				holder.group_switvhBtn.setChecked(false);
				holder.group_mode_ly.setVisibility(View.GONE);
			}

			// repeat becomes eight 0/1 flag characters, left-padded with zeros. Characters 0 to 6
			// drive Sunday, Saturday, Friday, Thursday, Wednesday, Tuesday and Monday, in that
			// order, and character 7 is not shown. For example, flags 01000010 check only Saturday
			// and Monday. A repeat of 0 gives 00000000 without calling StringUtils, while a null
			// repeat leaves the days as they were.
			if (repeat != null) {

				holder.Repeat = "00000000";
				if (!repeat.equals("0")) {

					holder.Repeat = StringUtils.setBigIntegerToString(repeat);

					// Pads on the left, so 101 becomes 00000101 and keeps its last character at
					// position 7.
					if (holder.Repeat.length() < 8) {

						int Repeatlength = 8 - holder.Repeat.length();

						for (int i = 0; i < Repeatlength; i++) {
							holder.Repeat = "0" + holder.Repeat;
						}
					}
				}

				for (int i = 0; i < holder.Repeat.length(); i++) {
					char at = holder.Repeat.charAt(i);
					switch (i) {
					case 0:

						if ("1".equals("" + at)) {

							// A checked day gets white text and an unchecked day gets grey. The
							// isChecked test skips setChecked calls that would change nothing, and
							// the same steps repeat for each day below.
							if (!holder.sun_chBox.isChecked()) {
								holder.sun_chBox.setChecked(true);
							}
							holder.sun_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
						} else {

							if (holder.sun_chBox.isChecked()) {
								holder.sun_chBox.setChecked(false);
							}
							holder.sun_tv.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_78838F));
						}

						break;
					case 1:

						if ("1".equals("" + at)) {

							if (!holder.sat_chBox.isChecked()) {
								holder.sat_chBox.setChecked(true);
							}
							holder.sat_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
						} else {

							if (holder.sat_chBox.isChecked()) {
								holder.sat_chBox.setChecked(false);
							}
							holder.sat_tv.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_78838F));
						}

						break;
					case 2:

						if ("1".equals("" + at)) {

							if (!holder.fri_chBox.isChecked()) {
								holder.fri_chBox.setChecked(true);
							}
							holder.fri_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
						} else {

							if (holder.fri_chBox.isChecked()) {
								holder.fri_chBox.setChecked(false);
							}
							holder.fri_tv.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_78838F));
						}

						break;
					case 3:

						if ("1".equals("" + at)) {

							if (!holder.thu_chBox.isChecked()) {
								holder.thu_chBox.setChecked(true);
							}
							holder.thu_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
						} else {

							if (holder.thu_chBox.isChecked()) {
								holder.thu_chBox.setChecked(false);
							}
							holder.thu_tv.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_78838F));
						}

						break;
					case 4:

						if ("1".equals("" + at)) {

							if (!holder.wed_chBox.isChecked()) {
								holder.wed_chBox.setChecked(true);
							}
							holder.wed_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
						} else {

							if (holder.wed_chBox.isChecked()) {
								holder.wed_chBox.setChecked(false);
							}
							holder.wed_tv.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_78838F));
						}

						break;
					case 5:

						if ("1".equals("" + at)) {

							if (!holder.tue_chBox.isChecked()) {
								holder.tue_chBox.setChecked(true);
							}
							holder.tue_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
						} else {

							if (holder.tue_chBox.isChecked()) {
								holder.tue_chBox.setChecked(false);
							}
							holder.tue_tv.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_78838F));
						}

						break;
					case 6:

						if ("1".equals("" + at)) {

							if (!holder.mon_chBox.isChecked()) {
								holder.mon_chBox.setChecked(true);
							}
							holder.mon_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
						} else {

							if (holder.mon_chBox.isChecked()) {
								holder.mon_chBox.setChecked(false);
							}
							holder.mon_tv.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_78838F));
						}

						break;

					}

				}
			}

			// STMTime holds the hour in its first two characters and the minutes in the rest, so
			// 0730 shows 07:30. A one-digit hour or one above 23 shows as 00. Minutes that are
			// empty, one digit or above 59 also show as 00. So 7 shows 00:00, and 2575 shows 00:00
			// as well.
			if (time != null && time.length() != 0) {

				String hourTime = time.substring(0, Math.min(2, time.length()));
				String mTimeString = time.substring(Math.min(2, time.length()), time.length());

				hourTime = hourTime.length() == 0 ? "00" : hourTime;

				if (Integer.valueOf(hourTime).intValue() > 23
						|| hourTime.length() <= 1) {
					hourTime = "00";

				}

				if (mTimeString.length() == 0
						|| Integer.valueOf(mTimeString).intValue() > 59
						|| mTimeString.length() <= 1) {
					mTimeString = "00";
				}

				String setString = hourTime + ":" + mTimeString;

				holder.mTime = setString;
				holder.modes_time.setText(holder.mTime);
			}

			// Scene codes 1, 2 and 3 map to types 2 (home arm), 1 (disarm) and 0 (arm). Each type
			// sets its own icon, label text and colour, and day checkbox style. Any other nonzero
			// code leaves intType at -1, so the previous styling on a reused row stays.
			if (scene != null && !scene.equals("0")) {
				
				int intType = -1;

				switch (scene) {
				case "1":
					intType = 2;
					break;
				case "2":
					intType = 1;
					break;
				case "3":
					intType = 0;
					break;
				}

				switch (intType) {
				case 0:

					holder.modes_icon
							.setImageResource(R.drawable.k1_settings_timers_arm02);
					holder.modes_name.setText(getString(com.module.base.R.string.k1_arm));
					holder.modes_name.setTextColor(getResources().getColor(
							R.color.color_D31C1C));
					holder.sun_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_arm_checkbox_style));
					holder.mon_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_arm_checkbox_style));
					holder.wed_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_arm_checkbox_style));
					holder.tue_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_arm_checkbox_style));
					holder.thu_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_arm_checkbox_style));
					holder.fri_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_arm_checkbox_style));
					holder.sat_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_arm_checkbox_style));

					break;
				case 1:

					holder.modes_icon
							.setImageResource(R.drawable.k1_settings_timers_disarm02);
					holder.modes_name.setText(getString(com.module.base.R.string.k1_disarm));
					holder.modes_name.setTextColor(getResources().getColor(
							R.color.color_36AF6F));
					holder.sun_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_disarm_checkbox_style));
					holder.mon_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_disarm_checkbox_style));
					holder.wed_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_disarm_checkbox_style));
					holder.tue_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_disarm_checkbox_style));
					holder.thu_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_disarm_checkbox_style));
					holder.fri_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_disarm_checkbox_style));
					holder.sat_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_disarm_checkbox_style));

					break;

				case 2:

					holder.modes_icon
							.setImageResource(R.drawable.k1_settings_timers_home02);
					holder.modes_name
							.setText(getString(com.module.base.R.string.k1_home_arm));
					holder.modes_name.setTextColor(getResources().getColor(
							R.color.color_1C38D3));
					holder.sun_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_home_checkbox_style));
					holder.mon_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_home_checkbox_style));
					holder.wed_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_home_checkbox_style));
					holder.tue_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_home_checkbox_style));
					holder.thu_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_home_checkbox_style));
					holder.fri_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_home_checkbox_style));
					holder.sat_chBox.setBackground(getResources().getDrawable(
							R.drawable.k1_set_week_home_checkbox_style));

					break;

				}

			}

			// Opens the time wheel preset to this group's time. The picked time returns through
			// onPickCallBack, which writes to the group at groupIndex.
			holder.modes_time.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// groupIndex tells onPickCallBack, itemsOnClick and UpdateWeekList which
					// group to change, so it must be set before a popup opens or a day is toggled.
					groupIndex = position;

					String time = timeGroup.getSTMTime();
					String hourTime = null;
					String mTimeString = null;

					// A group with no stored time starts the wheel at 00:00.
					if (time == null || time.length() == 0) {
						hourTime = "00";
						mTimeString = "00";
					} else {
						hourTime = time.substring(0, Math.min(2, time.length()));
						mTimeString = time.substring(Math.min(2, time.length()), time.length());

						if (Integer.valueOf(hourTime).intValue() > 23
								|| hourTime.length() <= 1) {
							hourTime = "24";

						}

						if (mTimeString.length() == 0
								|| Integer.valueOf(mTimeString).intValue() > 59
								|| mTimeString.length() <= 1) {
							mTimeString = "00";
						}
					}

					holder.DeviceWindow = new k1SetGroupTimeWheelPopupWindow(
							getActivity(), k1TimedGroupFragment.this, Integer
									.valueOf(hourTime), Integer
									.valueOf(mTimeString));

					// The popup is anchored to RelativeLayout01, so the host activity's layout has
					// to contain that view.
					holder.DeviceWindow.showAtLocation(
							(View) getActivity()
									.findViewById(
											com.module.cloud.R.id.RelativeLayout01),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				}
			});
			
			// Passes the row's current scene string to the mode popup. The choice comes back
			// through itemsOnClick for the group at groupIndex.
			holder.modes_itme_rl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					groupIndex = position;

					menuWindowSelectPic = new SelectModePopupWindow(
							getActivity(), itemsOnClick, scene);

					menuWindowSelectPic.showAtLocation(
							(View) getActivity().findViewById(
									com.module.cloud.R.id.RelativeLayout01),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					
				}
			});

			// Writes STMEnable 1 or 0 straight into the group and shows or hides the mode area.
			// The list is then resized because the row's height changes with that area's
			// visibility.
			holder.group_switvhBtn
					.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean check) {
							if (!check) {
								holder.group_mode_ly.setVisibility(View.GONE);
								mTimeGroupList.get("" + position).setSTMEnable(
										"0");
							} else {
								holder.group_mode_ly
										.setVisibility(View.VISIBLE);
								mTimeGroupList.get("" + position).setSTMEnable(
										"1");
							  
							}
							
							setListViewHeightBasedOnChildren(mGroup_lv);
							
							isChange = true;

						}
					});

			// Each day box sets groupIndex and calls UpdateWeekList with its 1-based flag
			// position. These are Sunday 1, Saturday 2, Friday 3, Thursday 4, Wednesday 5, Tuesday
			// 6 and Monday 7, matching characters 0 to 6 read above.
			holder.mon_chBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean check) {
							if (check) {
								if (!holder.mon_chBox.isChecked()) {
									holder.mon_chBox.setChecked(true);
								}

							} else {
								if (holder.mon_chBox.isChecked()) {
									holder.mon_chBox.setChecked(false);
								}
							}

							groupIndex = position;
							UpdateWeekList(7, check, repeat);

						}
					});

			holder.tue_chBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean check) {
							if (check) {
								if (!holder.tue_chBox.isChecked()) {
									holder.tue_chBox.setChecked(true);
								}

							} else {
								if (holder.tue_chBox.isChecked()) {
									holder.tue_chBox.setChecked(false);
								}
							}

							groupIndex = position;
							UpdateWeekList(6, check, repeat);

						}
					});

			holder.wed_chBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean check) {
							if (check) {
								if (!holder.wed_chBox.isChecked()) {
									holder.wed_chBox.setChecked(true);
								}

							} else {
								if (holder.wed_chBox.isChecked()) {
									holder.wed_chBox.setChecked(false);
								}
							}

							groupIndex = position;
							UpdateWeekList(5, check, repeat);

						}
					});

			holder.thu_chBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean check) {
							if (check) {
								if (!holder.thu_chBox.isChecked()) {
									holder.thu_chBox.setChecked(true);
								}

							} else {
								if (holder.thu_chBox.isChecked()) {
									holder.thu_chBox.setChecked(false);
								}
							}
							groupIndex = position;
							UpdateWeekList(4, check, repeat);

						}
					});

			holder.fri_chBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean check) {
							if (check) {
								if (!holder.fri_chBox.isChecked()) {
									holder.fri_chBox.setChecked(true);
								}

							} else {
								if (holder.fri_chBox.isChecked()) {
									holder.fri_chBox.setChecked(false);
								}
							}

							groupIndex = position;
							UpdateWeekList(3, check, repeat);

						}
					});

			holder.sat_chBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean check) {
							if (check) {
								if (!holder.sat_chBox.isChecked()) {
									holder.sat_chBox.setChecked(true);
								}

							} else {
								if (holder.sat_chBox.isChecked()) {
									holder.sat_chBox.setChecked(false);
								}
							}

							groupIndex = position;
							UpdateWeekList(2, check, repeat);

						}
					});

			holder.sun_chBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean check) {
							if (check) {
								if (!holder.sun_chBox.isChecked()) {
									holder.sun_chBox.setChecked(true);
								}

							} else {
								if (holder.sun_chBox.isChecked()) {
									holder.sun_chBox.setChecked(false);
								}
							}

							groupIndex = position;
							UpdateWeekList(1, check, repeat);
						}
					});

			return view;
		}

	

		/**
		 * Rebuilds the eight flags from the repeat string captured when the row was last drawn. It
		 * sets character Index-1 to 1 or 0, stores the result through
		 * StringUtils.setStringToBigInteger and redraws the rows. For example, with flags 00000000
		 * and Monday (Index 7) checked, the string becomes 00000010 before it is converted. The
		 * redraw lets the next toggle capture the stored value.
		 */
		private void UpdateWeekList(int Index, boolean isCheck, String repeat) {

			String WeekString = "";
			int ischeck = 0;

			if (isCheck) {
				ischeck = 1;
			} else {
				ischeck = 0;
			}

			if (repeat != null && !repeat.equals("0")) {

				WeekString = StringUtils.setBigIntegerToString(repeat);

			} else {
				WeekString = "00000000";

			}

			if (WeekString.length() < 8) {

				int weeklength = 8 - WeekString.length();

				for (int i = 0; i < weeklength; i++) {
					WeekString = "0" + WeekString;
				}
			}

			StringBuilder sb = new StringBuilder(WeekString);

			if (isCheck) {
				sb.replace(Index - 1, Index, "" + ischeck);
			} else {
				sb.replace(Index - 1, Index, "" + ischeck);
			}
			mTimeGroupList
					.get(groupIndex + "")
					.setSTMRepeat(
							StringUtils.setStringToBigInteger(sb.toString()));

			isChange = true;

			myAdaped.notifyDataSetChanged();

		}

		/**
		 * Holds one row's views so that getView can rebind them to another group on reuse. Repeat
		 * and mTime are the flags and time text last drawn, and DeviceWindow is the last time
		 * popup the row opened.
		 */
		class ViewHolder {
			private TextView group_name;

			private SwitchButton group_switvhBtn;

			private TextView modes_time;
			private String mTime;
			private LinearLayout group_mode_ly;

			private ImageView modes_icon;
			private TextView modes_name;
			private k1SetGroupTimeWheelPopupWindow DeviceWindow;

			private String Repeat;
			
		

			// 星期选择列表

			private CheckBox sun_chBox;
			private CheckBox mon_chBox;
			private CheckBox tue_chBox;
			private CheckBox wed_chBox;
			private CheckBox thu_chBox;
			private CheckBox fri_chBox;
			private CheckBox sat_chBox;
			
			private TextView sun_tv;
			private TextView mon_tv;
			private TextView tue_tv;
			private TextView wed_tv;
			private TextView thu_tv;
			private TextView fri_tv;
			private TextView sat_tv;
			
		

			private RelativeLayout modes_itme_rl;

		

		}
	}

	/**
	 * Any edits are sent first. Then this fragment is popped off the back stack, and the base
	 * class's result is returned.
	 */
	@Override
	public boolean onBack() {

		sendSetSeneTime();
		getFragmentManager().popBackStack();
		return super.onBack();

	}

	/**
	 * Builds one JSON object per group, for ids 0 up to the map size minus one, and hands the
	 * array to the inherited sendSetSceneTimeModes. Null fields are filled so that each object
	 * carries all six keys: the position as id, 0 for time, repeat, enable and scene, and the row
	 * label as name.
	 */
	private void sendSetSeneTime() {

		if (!isChange) {
			return;
		}

		LOG.e("---------sendSetSeneTime-------");

		try {
			JSONArray jsons = new JSONArray();
			for (int i = 0; i < mTimeGroupList.size(); i++) {

				JSONObject json = new JSONObject();

				TimeGroup group = mTimeGroupList.get("" + i);

				String STMId = group.getSTMId(); // id号
				String STMTime = group.getSTMTime(); // 时间
				String STMRepeat = group.getSTMRepeat(); // 重复
				String STMEnable = group.getSTMEnable(); // 启用 1 0
				String STMScene = group.getSTMScene(); // 状态
				String STMName = group.getSTMName(); // 名称

				STMId = STMId == null ? i + "" : STMId;
				STMTime = STMTime == null ? "0" : STMTime;
				STMRepeat = STMRepeat == null ? "0" : STMRepeat;
				STMEnable = STMEnable == null ? "0" : STMEnable;
				STMScene = STMScene == null ? "0" : STMScene;
				STMName = STMName == null ? groupList[i] : STMName;

				json.put("STMId", STMId);
				json.put("STMTime", STMTime);
				json.put("STMRepeat", STMRepeat);
				json.put("STMEnable", STMEnable);
				json.put("STMScene", STMScene);
				json.put("STMName", STMName);
				jsons.put(json);
			}

			sendSetSceneTimeModes(jsons);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Called by the wheel popup. Hour and minute are joined into the form that getView splits
	 * after two characters, so 07 and 30 give 0730.
	 */
	public void onPickCallBack(String hour, String minute) {

		mTimeGroupList.get("" + groupIndex).setSTMTime(hour + minute);

		isChange = true;

		myAdaped.notifyDataSetChanged();

	}

	/**
	 * Sizes the list so that all rows show at once. It measures every row, adds 15 px per row and
	 * then adds one divider between each pair of rows. Six rows of 100 px with 2 px dividers give
	 * 6 × 115 + 5 × 2 = 700 px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null)
			return;

		ListAdapter listAdapter = listView.getAdapter();

		int totalHeight = 0;

		if (listAdapter == null) {
			return;
		}

		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing no reuse view makes getView build a fresh row for each measurement.
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural size.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight() +15;

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so no events reach this fragment after it is
		// destroyed.
		EventBusFactory.getInstance().unregister(this);
	}
	/**
	 * Holds one group's fields as the strings read from the reply. The adapter, the popups and
	 * sendSetSeneTime all read and write these same objects.
	 */
	class TimeGroup {

		private String STMId; // id号
		private String STMTime; // 时间 HHmm
		private String STMRepeat; // 重复
		private String STMEnable; // 启用 1 0
		private String STMScene; // 状态
		private String STMName; // 名称

		public TimeGroup() {
			super();

		}

		public String getSTMId() {
			return STMId;
		}

		public void setSTMId(String sTMId) {
			STMId = sTMId;
		}

		public String getSTMTime() {
			return STMTime;
		}

		public void setSTMTime(String sTMTime) {
			STMTime = sTMTime;
		}

		public String getSTMRepeat() {
			return STMRepeat;
		}

		public void setSTMRepeat(String sTMRepeat) {
			STMRepeat = sTMRepeat;
		}

		public String getSTMEnable() {
			return STMEnable;
		}

		public void setSTMEnable(String sTMEnable) {
			STMEnable = sTMEnable;
		}

		public String getSTMScene() {
			return STMScene;
		}

		public void setSTMScene(String sTMScene) {
			STMScene = sTMScene;
		}

		public String getSTMName() {
			return STMName;
		}

		public void setSTMName(String sTMName) {
			STMName = sTMName;
		}

		@Override
		public String toString() {
			return "TimeGroup [STMId=" + STMId + ", STMTime=" + STMTime
					+ ", STMRepeat=" + STMRepeat + ", STMEnable=" + STMEnable
					+ ", STMScene=" + STMScene + ", STMName=" + STMName + "]";
		}

	}

}
