/*
 * Shows alarm records for the cached device id (gid) and lets the user narrow them by a year-month
 * wheel. The alarm list, file-info map, count, range and paging offset are held by the
 * AlarmManager from SelnevikManager, so they outlast this fragment's views. onResume reuses them
 * when both list and count are non-empty; otherwise it clears them and posts a GetTotalCountEvent
 * for the full range, which onEvent turns into a Gson-serialized count request. An ALarmEvent on
 * the main thread then rebinds the adapter and toggles the progress spinner and the over-200
 * warning. The bus registration in onCreate and unregistration in onDestroy bound when these
 * events arrive.
 */
package com.selnevik.pt180.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.AlarmManager;
import com.base.database.SelnevikManager;
import com.base.event.ALarmEvent;
import com.base.event.EventMessage;
import com.base.event.GetTotalCountEvent;
import com.base.utils.EventBusFactory;
import com.google.gson.Gson;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.view.NotificationWheelPopupWindow;
import com.selnevik.selnevik.R;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public
class NotificationFragment extends NotificationBaseFragment  implements
        FastListView.FreshOrLoadListener {

	private static final Log LOG = Log.getLog();


	private FastListView mListView;
	private com.selnevik.custom.view.NotificationWheelPopupWindow menuWindow;
	private TextView nametitle;
	private ImageButton actionTime;
	private View customView;
	/**
	 * Assigned only in onResume; onPickCallBack and getHistoryAlarmList call it and so depend on a
	 * resume having happened first.
	 */
	private AlarmManager mDreamcatcherManager;
	/**
	 * Same reference the manager returns and the adapter is given, so sorting inside the adapter
	 * reorders this list too.
	 */
	private ArrayList<AlarmManager.AlarmInfo> alarmInfoList;
	private HashMap<String, AlarmManager.FileInfo> alarmFileInfoMap;
	private AccountAdapter mAccountAdapter;
	private String startTime;
	private String endTime;
	/**
	 * Total record count from the manager; 0 means nothing to show and anything above 200 shows
	 * the warning banner.
	 */
	private int AlarmCount = 0;

	/**
	 * Paging offset restored from the manager in onResume; load_data steps it down by 10 at a
	 * time.
	 */
	private int startIndex;
	private FragmentManager ftm;
	private ArrayList<Long> alarmIds = new ArrayList<Long>();
	private String gid;
	private Handler mHandler = new Handler();
	private RelativeLayout progressBar;
	private RelativeLayout warning_prompt_rl;
	private ImageButton warning_prompt_btn;
	/**
	 * Last wheel position picked; picking the ALL entry at index 0 leaves it unchanged, so the
	 * wheel reopens at the previous month.
	 */
	private int yearMonthIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before onResume posts its GetTotalCountEvent, so that event is received here.
		EventBusFactory.getInstance().register(this);
		// Device id sent as devId in every request bean and used as the prefix of the memory-cache
		// key.
		gid = getCache().getGid();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		customView = inflater.inflate(R.layout.pt180_fragment_notification,
				null);
		ftm = getActivity().getSupportFragmentManager();
		showActionTitle();
		showMainBottom();
		initActionTitle();
		initView();
		return customView;
	}

	private void initActionTitle() {
		// The title-bar widgets belong to the activity layout, not customView, so they are looked
		// up through getActivity.
		setActionTitle();
		RelativeLayout action_title_background = (RelativeLayout) getActivity()
				.findViewById(com.module.cloud.R.id.action_title_background);
		action_title_background.setBackgroundColor(getResources().getColor(
				R.color.color_f0f0f0));

		ImageButton imgBtLeft = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);

		nametitle = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
		nametitle.setTextColor(getResources().getColor(R.color.color_1C2229));
		nametitle.setOnClickListener(this);
		nametitle.setVisibility(View.VISIBLE);
		imgBtLeft.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
		imgBtLeft.setOnClickListener(this);

		actionTime = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image);
		actionTime.setImageResource(R.drawable.pt180_replay_time);
		actionTime.setOnClickListener(this);
		// A view keeps only its last click listener, so this wheel-opening listener replaces the
		// one set just above.
		actionTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The wheel opens at the last chosen year-month index. That index reports back
				// through onPickCallBack.
				menuWindow = new com.selnevik.custom.view.NotificationWheelPopupWindow(
						getActivity(), yearMonthIndex, NotificationFragment.this);
				menuWindow.showAtLocation((View) getActivity().findViewById(
						com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		// Replaces the listener set earlier on imgBtLeft; the back arrow ends up calling
		// pt180Finish.
		imgBtLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pt180Finish();
			}
		});
	}

	private void initView() {
		LOG.e("alarmInfoL--initView");
		mListView = (FastListView) customView.findViewById(R.id.listview);
		progressBar = (RelativeLayout)customView.findViewById(com.module.cloud.R.id.progressBar);
		warning_prompt_rl = (RelativeLayout)customView.findViewById(com.module.cloud.R.id.warning_prompt_rl);
		warning_prompt_btn = (ImageButton)customView.findViewById(com.module.cloud.R.id.cloes_btn);
		warning_prompt_btn.setColorFilter(getResources().getColor(com.module.base.R.color.black));
		warning_prompt_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warning_prompt_rl.setVisibility(View.GONE);
			}
		});
		// Returning false leaves the long press unconsumed.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				return false;
			}

		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int arg2, long arg3) {
				// arg2 indexes alarmInfoList directly; the adapter sorts that same list in
				// getView, so the row tapped matches the entry read.
				String key = alarmInfoList.get(arg2)
						.getAlarmId();
				// Requires a file-info entry for every listed alarm id; a missing key makes get
				// return null.
				final String fileInfo = alarmFileInfoMap.get(key)
						.getFileName();
				LOG.i("fileInfo="+ fileInfo);
				LOG.i("fileInfo1="+ arg2);
				LOG.i("fileInfo1="+ AlarmCount);
				ftm.beginTransaction();
				// Position is shown 1-based, e.g. the third row of 40 alarms gives "3/40".
				int n = arg2 + 1;
				String NoStr = n + "/" + AlarmCount;
			}
		});
		mListView.setFreshOrLoadListener(this);
	}

	@Override
	public void onNeedFresh() {
		// Delays the refresh by 1000 ms through mHandler, on the thread that created the fragment.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				freshData();
			}
		}, 1000);

	}

	@Override
	public void onNeedLoad() {

		mHandler.postDelayed(new Runnable() {
			public void run() {
				load_data();
			}
		}, 1000);

	}

	public void freshData() {
		warning_prompt_rl.setVisibility(View.GONE);
		// Creates the adapter on first use; later calls hand it the current list and redraw.
		if (mAccountAdapter == null) {
			mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);
			mListView.setAdapter(mAccountAdapter);
		} else {
			mAccountAdapter.update(alarmInfoList);
			mAccountAdapter.notifyDataSetChanged();
		}
		progressBar.setVisibility(View.VISIBLE);
		// The list stays hidden until ALarmEvent makes it visible again.
		mListView.setVisibility(View.GONE);
		mListView.noticeFreshDone(true, false);
		// Resets to the full range, from the fixed start to now, e.g. end "2015-03-07 14:05:09".
		startTime = "2014-01-01 00:00:01";
		Date date = new Date();
		endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		EventBusFactory.getInstance().postDelayed(new GetTotalCountEvent(startTime,endTime), 0);
	}

	public void load_data() {
		mListView.noticeLoadDone(true, false);
		// Steps the offset down while it is above 10: 25 becomes 15, then 5, then stays at 5.
		if (startIndex > 10) {
			startIndex -= 10;
			new Thread() {
				public void run() {
				};
			}.start();
		}
	}

	public void onPickCallBack(String yearMonth, int index) {
		// Only the ALL entry at index 0 selects the full range; any other pick is parsed as a
		// month.
		if (yearMonth.equals("ALL") && index == 0) {
			startTime = "2014-01-01 00:00:01";
			Date date = new Date();
			endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		} else {
			yearMonthIndex = index;
			// yearMonth is read as "yyyyMM". For "201503" the range runs from "2015-03-01 00:00:00"
			// to "2015-03-d 23:59:59", where d is the last day from DateUtils.getDays.
			String y = yearMonth.substring(0, 4);
	    	String m = yearMonth.substring(4, 6);
	    	// Last day of that month, used as the end date.
	    	int d = DateUtils.getDays(Integer.valueOf(y), Integer.valueOf(m));
			startTime = y + "-" + m + "-01 00:00:00";
			endTime= y + "-" + m + "-" + d + " 23:59:59";
		}
		// Old results and ids are dropped before the new count request, so the list is rebuilt
		// from the new range only.
		mDreamcatcherManager.clearAlarmInfoList();
		alarmIds.clear();
		mDreamcatcherManager.clearAlarmFileInfoMap();
		progressBar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		EventBusFactory.getInstance().postDelayed(new GetTotalCountEvent(startTime,endTime), 0);
	}

	public void onResume() {
		super.onResume();
		
		mDreamcatcherManager =  SelnevikManager.getAlarmManager(getActivity());
		alarmInfoList = mDreamcatcherManager.getAlarmInfoList();
		alarmFileInfoMap = mDreamcatcherManager.getAlarmFileInfoMap();
		AlarmCount = mDreamcatcherManager.getCount();
		// Cached data is reused only when the list has entries and the count is positive;
		// otherwise state is reset and a full-range count is requested.
		if(alarmInfoList.size() > 0 && AlarmCount > 0){
			endTime = mDreamcatcherManager.getEndTime();
			startTime = mDreamcatcherManager.getStartTime();
			startIndex = mDreamcatcherManager.getStartIndex();
			if (mAccountAdapter == null) {
				mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);
				mListView.setAdapter(mAccountAdapter);
			} else {
				// Hands the adapter the manager's list again and re-attaches it so the rows
				// rebind.
				mListView.invalidate();
				mAccountAdapter.update(alarmInfoList);
				mListView.setAdapter(mAccountAdapter);
			}	
			if(AlarmCount > 200){
				warning_prompt_rl.setVisibility(View.VISIBLE);
			}else{
				warning_prompt_rl.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.GONE);	
		}else{
			mDreamcatcherManager.clearAlarmFileInfoMap();
			mDreamcatcherManager.clearAlarmInfoList();
			// Keeps the stored count in step with the emptied list.
			mDreamcatcherManager.setCount(0);
			startTime = "2014-01-01 00:00:01";
			Date date = new Date();
			endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
			EventBusFactory.getInstance().postDelayed(new GetTotalCountEvent(startTime,endTime), 0);
		}
	}

	/**
	 * EventMessage posts reach this handler and are ignored.
	 */
	public void onEvent(EventMessage message) {

	}

	public void onEvent(GetTotalCountEvent message){
		// Turns the posted range into a count request for this device.
		getHistoryAlarmCount(message.getStartTime(),message.getEndTime());
	}

	protected void getHistoryAlarmList(String startTime, String endTime,
			int limit, int startIndex) {
		// Stores the range and offset in the manager, which onResume reads back via getStartTime,
		// getEndTime and getStartIndex.
		mDreamcatcherManager.setAlarmTime(startTime, endTime, startIndex);
		LOG.i("AlarmList startTime = " + startTime);
		LOG.i("AlarmList endTime = " + endTime);
		LOG.i("AlarmList limit = " + limit);
		LOG.i("AlarmList startIndex = " + startIndex);
		ReqAlarmListBean reqBean = new ReqAlarmListBean();
		reqBean.devId = gid;
		reqBean.startTime = startTime;
		reqBean.endTime = endTime;
		reqBean.id =1;
		reqBean.limit = limit;
		reqBean.startIndex =startIndex;
		Gson gson =new Gson();
		gson.toJson(reqBean);
	}

	/**
	 * Builds {"id":1,"alarmIdList":[...]} with ids in list order; an empty list gives an empty
	 * array.
	 */
	public void getHistoryAlarmListItemInfos(ArrayList<Long> alarmIdList) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", 1);
			JSONArray idList = new JSONArray();
			for (int i = 0; i < alarmIdList.size(); i++) {
				idList.put(alarmIdList.get(i));
			}
			jsonObj.put("alarmIdList", idList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LOG.e("jsonObj.toString()：" + jsonObj.toString());
	}

	public void getHistoryAlarmCount(String startTime, String endTime) {
		ReqBean reqBean = new ReqBean();
		reqBean.devId = gid;
		reqBean.startTime = startTime;
		reqBean.endTime = endTime;
		reqBean.id =1;
		Gson gson =new Gson();
		gson.toJson(reqBean);
	}
 
	/**
	 * Three cases: count 0 hides spinner and banner; count positive with an empty list keeps the
	 * spinner showing; otherwise the list is bound and shown.
	 */
	public void onEventMainThread(ALarmEvent event){
		if(AlarmCount == 0){
			progressBar.setVisibility(View.GONE);
			warning_prompt_rl.setVisibility(View.GONE);
			mAccountAdapter.notifyDataSetChanged();
			return;
		}
		if(alarmInfoList.size() <= 0 && AlarmCount > 0){
			progressBar.setVisibility(View.VISIBLE);
			mAccountAdapter.notifyDataSetChanged();
			return;
		}
		
		if (mAccountAdapter == null) {
			mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);
			mListView.setAdapter(mAccountAdapter);
		} else {
			mAccountAdapter.update(alarmInfoList);
			mAccountAdapter.notifyDataSetChanged();
		}
		if(AlarmCount > 200){
			warning_prompt_rl.setVisibility(View.VISIBLE);
		}else{
			warning_prompt_rl.setVisibility(View.GONE);
		}
		progressBar.setVisibility(View.GONE);
		// Shows the list again after freshData or onPickCallBack hid it.
		mListView.setVisibility(View.VISIBLE);
		mAccountAdapter.notifyDataSetChanged();
		mMemoryCache.get(gid + "wireless_signal");
	}

	/**
	 * Holds a reference to the caller's list rather than a copy, so update and sorting act on the
	 * manager's own list.
	 */
	private class AccountAdapter extends BaseAdapter {

		/**
		 * One holder field reused by every getView call; it is reset at the start of each.
		 */
		private ViewHolder vh = null;
		private LayoutInflater mInflater;
		private ArrayList<AlarmManager.AlarmInfo> mList = new ArrayList<AlarmManager.AlarmInfo>();

		public AccountAdapter(Context context,
				ArrayList<AlarmManager.AlarmInfo> list) {
			this.mList = list;
			mInflater = LayoutInflater.from(context);
		}

		public void update(ArrayList<AlarmManager.AlarmInfo> list) {
			this.mList = list;
		}

		class ViewHolder {

			TextView data;
			TextView time;

		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.pt180_item_notification, null);
				vh.data = (TextView) convertView.findViewById(R.id.date_text);
				vh.time = (TextView) convertView.findViewById(R.id.time_text);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Sorts the whole list newest first on every row drawn; because it is the same list as
			// alarmInfoList, click positions agree with what is shown.
			sortClass sen = new sortClass();
			if (mList != null && mList.size() != 0){
				Collections.sort(mList, sen);
			}
			
			// Expected shape is "yyyy-MM-dd HH:mm:ss" followed by a '.', e.g. "2015-03-07
			// 14:05:09.123".
			final String date = mList.get(position).getAlarmTime();
			String strTimeFormat = mApp.getCache().getDeviceTime(mApp.getCache().getGid());
			String dataTxt = null;
			// date order follows the device's time-format setting
			switch(strTimeFormat){
			case "0":
				// "0" gives "2015/03/07", "1" gives "03/07/2015", and "2" or any other value gives
				// "07/03/2015".
				dataTxt = date.substring(0,4)
				+ "/" + date.substring(5, 7)
				+ "/" + date.substring(8, 10);
				break;
			case "1":
				dataTxt = date.substring(5, 7)
				+ "/" + date.substring(8, 10)
				+ "/" + date.substring(0, 4);
				break;
			case "2": 
				dataTxt = date.substring(8, 10)
				+ "/" + date.substring(5, 7)
				+ "/" + date.substring(0, 4);
				break;
			default:
				dataTxt = date.substring(8, 10)
				+ "/" + date.substring(5, 7)
				+ "/" + date.substring(0, 4);
				break;
			}
			// Time is the 8 characters before the first '.', giving "14:05:09"; a time with no '.'
			// makes indexOf return -1 and the substring fail.
			int n = date.indexOf(".");
			int nn = n - 8;
			String strTime = date.substring(nn, n);
			vh.data.setText(dataTxt);
			vh.time.setText(strTime);
			return convertView;
		}

	}

	/**
	 * Orders by alarm time string, descending; for fixed-width "yyyy-MM-dd HH:mm:ss" text, string
	 * order equals time order, so "2015-03-07" sorts before "2015-02-28".
	 */
	public class sortClass implements Comparator {
		public int compare(Object o1, Object o2) {
			AlarmManager.AlarmInfo s1 = (AlarmManager.AlarmInfo) o1;
			AlarmManager.AlarmInfo s2 = (AlarmManager.AlarmInfo) o2;
			return s2.getAlarmTime().compareTo(s1.getAlarmTime());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops bus delivery once the fragment is destroyed, matching the registration in
		// onCreate.
		EventBusFactory.getInstance().unregister(this);
	}

	@Override
	public boolean onBack() {
		((PT180MainActivity) getActivity()).startFragment(0);
		// Returning true reports the back press as handled after switching to fragment 0.
		return true;
	}
	
	/**
	 * Gson writes these public fields under their own names, so renaming one changes the request
	 * JSON.
	 */
	class ReqAlarmListBean {
		public  String devId;
		public  String startTime;
		public  String endTime;
		public  int id;
		public  int limit;
		public  int startIndex;
	}
	/**
	 * Count request: the same fields as the list request without limit and startIndex.
	 */
	class ReqBean{
		public  String devId;
		public  String startTime;
		public  String endTime;
		public  int id;
	}
}
