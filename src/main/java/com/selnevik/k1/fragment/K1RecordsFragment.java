/*
 * Shows a device's alarm records in a pull-to-refresh list and offers a date picker for records of
 * one day. Requests go out through base-class senders on resume, on refresh and on a
 * ViewUpdatePageEvent. Results come back in batches as k1RecordsEvent through the event bus.
 * onEvent parses each JSON item into a K1RecordsInfo, gathers the items in mPendingInfos sorted
 * newest first, and when a batch has endFlag 1 publishes a copy to mRecordsInfos on the UI thread,
 * where the adapter reads it. Picking a date sends a ranged request and replaces the screen with
 * K1ScreenRecordsFragment, passing a date label.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1RecordsInfo;
import com.base.event.EventMessage;
import com.base.event.ViewUpdatePageEvent;
import com.base.event.k1RecordsEvent;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.k1.custom.widget.K1RecordWheelPopupWindow;
import com.selnevik.selnevik.R;
import com.base.database.DateUtils;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class K1RecordsFragment extends K1BaseFragment implements View.OnClickListener {
	private static final Log LOG = Log.getLog();

	private View view;
	private FragmentManager ftm;
	/**
	 * Backs the adapter. It is replaced as a whole only inside the UI-thread runnable posted when
	 * a batch arrives with endFlag 1.
	 */
	private ArrayList<K1RecordsInfo> mRecordsInfos = new ArrayList<K1RecordsInfo>();
	/**
	 * Gathers parsed records across the batches of one response. It is cleared when a batch with
	 * currentPage 1 arrives.
	 */
	private ArrayList<K1RecordsInfo> mPendingInfos = new ArrayList<K1RecordsInfo>();
	private mAdapter mRecordsadapter;
	private PullToRefreshListView recordsListView;
	private ListView mRecordlist_lv;
	private ProgressBar mRecordPbar;
	//default = null 
	private String deviceIDNotif = null;
	
	
	private TextView menuLeftName;
	private ImageButton actionBack;
	private ImageButton actionRightEdit;
	private RelativeLayout mTitlt_rl;
	/**
	 * True from onResume until onStop, so update events that arrive while the screen is not shown
	 * are ignored.
	 */
	private boolean isShowFemt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy, so events are delivered for the fragment's whole
		// lifetime and not only while it is shown.
		EventBusFactory.getInstance().register(this);
		
		if (getArguments() != null) {
			deviceIDNotif = getArguments().getString("notificationDeviceID");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.k1_fragment_records_pulltorefresh, null);

		initView();
		initActionTitle();
		ftm = getActivity().getSupportFragmentManager();

		return view;
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(ViewUpdatePageEvent event) {
		if (!isShowFemt) {
			return;
		}
		// only reload when the update belongs to the notified device
		if (deviceIDNotif == null || !deviceIDNotif.equals(event.getAccount().getGid())) {
			return;
		}
			
		// A reload is sent only when nothing is listed yet, with a count of 20 and the fix length
		// last stored by onResume or a refresh.
		if (mRecordsInfos == null || mRecordsInfos.size() <= 0) 
		{
			sendGetAllAlarmReocrds(20, SystemUy.getFixLenth);
		}
	}
	
	@Override
	public void onResume() {
		isShowFemt = true;
		// The value from the base-class getFixLenth(5) is stored in a static shared through
		// SystemUy before the request goes out, and the same value is passed with it.
		SystemUy.getFixLenth = getFixLenth(5);
		// Every resume sends a fresh request, so returning from the date screen reloads the full
		// list.
		sendGetAllAlarmReocrds(20, SystemUy.getFixLenth);
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		isShowFemt = false;
	}

	private void initActionTitle() {
		StatusBarUtils.INSTANCE.setTransparent(getActivity());
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), com.selnevik.selnevik.R.color.color_1C2229);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 444451);
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
		actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		actionRightEdit = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		TextView name = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		name.setVisibility(View.VISIBLE);
		name.setText(com.module.base.R.string.k1_record);

		actionRightEdit.setVisibility(View.VISIBLE);
		actionBack.setImageResource(R.drawable.k1_settings_white_back);

		actionRightEdit.setImageResource(R.drawable.pt180_replay_time);
		actionRightEdit.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		actionRightEdit.setOnClickListener(this);
	}

	private void initView() {

		recordsListView = (PullToRefreshListView) view.findViewById(R.id.PullToRefresh_lv);
		mRecordlist_lv = recordsListView.getRefreshableView();
		mRecordPbar = (ProgressBar) view.findViewById(R.id.k1_record_pbar);

		mRecordsadapter = new mAdapter();
		mRecordlist_lv.setAdapter(mRecordsadapter);

		mRecordPbar.setVisibility(View.VISIBLE);
		// The spinner shows and the list stays hidden until the first batch with endFlag 1 is
		// published.
		mRecordlist_lv.setVisibility(View.GONE);

		recordsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 1: pulled down, 2: pulled up
				if (recordsListView.getRefreshType() == 1) {
					SystemUy.getFixLenth = getFixLenth(5);
					sendGetAllAlarmReocrds(20, SystemUy.getFixLenth);
				} else if (recordsListView.getRefreshType() == 2) {
					SystemUy.getFixLenth = getFixLenth(5);
					// Unlike a pull-down, a pull-up passes -1 in place of the count of 20.
					sendGetAllAlarmReocrds(-1, SystemUy.getFixLenth);
				}
			}

		});
	}

	@Override
	public boolean onBack() {
		// Back always returns to the main fragment and reports the event as handled.
		startMainFragment("main");
		return true;
	}

	// The date picker's callback.

	@SuppressWarnings("deprecation")
	public void onPickCallBack(String date, String day, String month, String year) {
		SystemUy.getFixLenth3 = getFixLenth(5);

		// The start and end times of the picked day are both turned into stamps, so the request
		// covers that whole day.
		String startTime = DateUtils.dateToStamp(date + " 00:00");
		String endTime = DateUtils.dateToStamp(date + " 24:00");

		String str1 = day + " / " + month + " / " + year;
		String timeZoneStr = mApp.getCache().getDeviceTime(mApp.getCache().getGid());
		
		// The device's date-format code chooses the label order; with day D, month M and year Y,
		// "1" gives "M / Y / D", "2" gives "Y / M / D", and any other value gives "D / M / Y".
		if (timeZoneStr.equals("1")) {
			str1 = month + " / " + year + " / " + day;
		} else if (timeZoneStr.equals("2")) {
			str1 = year + " / " + month + " / " + day;
		} else {
			str1 = day + " / " + month + " / " + year;
		}
		
		// Integer.valueOf throws NumberFormatException if a stamp is not a plain decimal int.
		sendGetAlarmReocrds(Integer.valueOf(startTime), Integer.valueOf(endTime), SystemUy.getFixLenth);

		K1ScreenRecordsFragment ft1 = new K1ScreenRecordsFragment();
		Bundle bl = new Bundle();
		bl.putString("TimeDate", str1);
		ft1.setArguments(bl);
		// The transaction is added to the back stack, so Back returns to this list, and onResume
		// then sends a new full request.
		FragmentTransaction transaction = ftm.beginTransaction();
		transaction.replace(R.id.content_frame, ft1);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.module.cloud.R.id.action_menuAndback) {
			onBack();
		} else if (id == com.module.cloud.R.id.action_right_right_image) {
			// The popup is given this fragment, and that is how a picked date can reach
			// onPickCallBack.
			K1RecordWheelPopupWindow popupWindow = new K1RecordWheelPopupWindow(getActivity(), this);
			popupWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Handles one batch of a records response and throws JSONException if an item is not valid
	 * JSON. UI changes are posted with runOnUiThread instead of being made directly.
	 */
	public void onEvent(k1RecordsEvent event) throws JSONException {

		int endFlag = event.getEndFlag();
		int currentPage = event.getCurrentPage();
		JSONArray jsonArrayResult = event.getJsonArrayResult();

		LOG.e("-----mRecordsInfos------" + jsonArrayResult);

		// With endFlag 0 or 1, this means a new response starts at page 1. For example, batches
		// for pages 1, 2 and 3 with endFlags 0, 0 and 1 clear the list on page 1, add to it on
		// page 2, and publish everything on page 3.
		if ((endFlag == 1 && currentPage == 1) || (endFlag == 0 && currentPage == 1)) {
			mPendingInfos.clear();
		}

		int array_length = jsonArrayResult.length();

		for (int i = 0; i < array_length; i++) {

			// Each element is read as text and parsed again into its own JSONObject.
			String itemObj = jsonArrayResult.getString(i);

			JSONObject jsonObject = new JSONObject(itemObj);
			Iterator<?> iterator = jsonObject.keys();

			K1RecordsInfo recordsInfo = new K1RecordsInfo(getResources().getStringArray(R.array.itemevent_list), getActivity());
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String itemStr = jsonObject.getString(key);
				key = key == null ? "" : key;
				itemStr = itemStr == null ? "" : itemStr;

				// Keys other than the five handled ones are ignored, and any field that is missing
				// keeps the value K1RecordsInfo gives it.
				if (key.equals("RecordId")) {

					recordsInfo.setRecordId(itemStr);
				}
				else if(key.equals("timeStamp"))
				{
					recordsInfo.setTime(itemStr);
				}else if (key.equals("alarmType")) {

					recordsInfo.setAlarmType(itemStr);
				} else if (key.equals("itemName")) {

					recordsInfo.setItemName(itemStr);
				} else if (key.equals("itemEvent")) {

					recordsInfo.setItemEvent(itemStr);
				}	
			}

			// Items whose getTimeInt() string is five characters or shorter are dropped and never
			// reach the list.
			if (recordsInfo.getTimeInt().length() > 5) {
				recordsInfo.setAlarmNameView();
				mPendingInfos.add(recordsInfo);
			}
		}
		// The list is sorted after every batch, so it is already ordered newest first when a final
		// batch publishes it.
		Collections.sort(mPendingInfos, comparator);
		// 此次接口返回数据完成后（分批次返回），更新UI
		if (endFlag == 1) {

			// The copy is taken so the runnable publishes the list as it stands now, even if a
			// later batch changes mPendingInfos before the runnable runs.
			final ArrayList<K1RecordsInfo> snapshot = new ArrayList<K1RecordsInfo>(mPendingInfos);
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mRecordsInfos.clear();
					mRecordsInfos.addAll(snapshot);
					recordsListView.onRefreshComplete();
					mRecordsadapter.notifyDataSetChanged();
					mRecordPbar.setVisibility(View.GONE);
					mRecordlist_lv.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	// newest records first
	Comparator<K1RecordsInfo> comparator = new Comparator<K1RecordsInfo>() {
		// Compares the getTimeInt strings in reverse order; for digit strings of equal length this
		// puts the larger value first, so "1200" sorts before "1100".
		@Override
		public int compare(K1RecordsInfo first, K1RecordsInfo second) {
			return second.getTimeInt().compareTo(first.getTimeInt());
		}
	};

	class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRecordsInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecordsInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			K1RecordsInfo event;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.k1_records_list_itme, null);
				holder.name_tv = (TextView) convertView.findViewById(R.id.name2_tv);
				holder.title_tv = (TextView) convertView.findViewById(R.id.title2_tv);
				holder.time_tv = (TextView) convertView.findViewById(R.id.time2_tv);
				holder.records_itme_rl = (RelativeLayout) convertView.findViewById(R.id.records_rl);
				holder.records2_itme_rl = (RelativeLayout) convertView.findViewById(R.id.records2_rl);
				holder.title_divier = convertView.findViewById(R.id.title_divier);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both layouts are set on every bind because rows are recycled and may come from a
			// different state.
			holder.records_itme_rl.setVisibility(View.GONE);
			holder.records2_itme_rl.setVisibility(View.VISIBLE);

			event = mRecordsInfos.get(position);

			holder.name_tv.setText(event.getTimeYMD());
			holder.time_tv.setText(event.getTimeHMS());

			holder.title_tv.setText(event.getAlarmNameView());
			
			// show the date divider only where the day changes
			if (position > 0) 
			{
				K1RecordsInfo beforeEvent = mRecordsInfos.get(position - 1);
				if (!event.getTimeYMD().equals(beforeEvent.getTimeYMD()))
					holder.title_divier.setVisibility(View.VISIBLE);
				else holder.title_divier.setVisibility(View.GONE);
			}
			else
				holder.title_divier.setVisibility(View.VISIBLE);
			
			// An alarm type of "1" gets one colour and every other type gets the door-open colour;
			// the colour is set on every bind because rows are recycled.
			if(event.getAlarmType().equals("1"))
			{
				holder.title_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
			}
			else
			{
				holder.title_tv.setTextColor(getResources().getColor(R.color.access_door_open));
			}
			return convertView;
		}

		class ViewHolder {
			private RelativeLayout records_itme_rl;
			private RelativeLayout records2_itme_rl;
			private TextView name_tv;
			private TextView title_tv;
			private TextView time_tv;
			private View title_divier;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBusFactory.getInstance().unregister(this);
	}

	@Override
	public void onEvent(EventMessage event) {

	}

}
