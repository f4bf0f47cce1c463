/*
 * Shows a list of recorded alarm events that arrive in pages through an event bus. Each page's
 * JSON items become record objects, which are filtered, merged into one list, sorted newest first
 * and shown through the inner adapter. The fragment registers for events in onCreate and
 * unregisters in onDestroy, so callbacks reach it only in between. The screen starts with a
 * progress bar and a hidden list, and the list appears once a page flagged as the last one
 * arrives. The title bar widgets belong to the host activity and are set up again each time the
 * view is created.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.base.event.k1RecordsEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * K1记录列表
 */
public class K1ScreenRecordsFragment extends K1BaseFragment implements View.OnClickListener {
	private View view;
	private FragmentManager ftm;
	private ListView mRecordlist_lv;
	private mAdapter mRecordsadapter;
	private ProgressBar mRecordPbar;
	private TextView no_records_tv;// 暂无记录

	private RelativeLayout mTitlt_rl;
	private ImageButton actionBack;
	private ImageButton actionRightEdit;// 右菜单按钮
	private TextView menuLeftName;// 左菜单按钮

	// 记录存储
	private ArrayList<K1RecordsInfo> mRecordsInfos = new ArrayList<K1RecordsInfo>();
	private static final Log LOG = Log.getLog();

	/**
	 * Orders by getTimeInt() with s2 first, so larger values come first. The comparison is on
	 * strings, so it matches numeric order only when the values have the same number of
	 * characters; for example "900" sorts above "1000".
	 */
	Comparator<K1RecordsInfo> comparator = new Comparator<K1RecordsInfo>() {

		public int compare(K1RecordsInfo s1, K1RecordsInfo s2) {
			return (s2.getTimeInt().compareTo(s1.getTimeInt()));// 时间从大到小排序
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for the onEvent callbacks below to be delivered; it is paired with the unregister
		// call in onDestroy.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.k1_fragment_records, null);
		// Must follow the inflate call, because initView looks its widgets up inside the
		// just-inflated view.
		initView();
		initActionTitle();
		ftm = getActivity().getSupportFragmentManager();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initActionTitle() {
		// These widgets are in the activity's layout rather than this fragment's, so they are
		// found through getActivity().
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
		actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		actionRightEdit = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		TextView centerTitle = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		centerTitle.setVisibility(View.VISIBLE);
		Bundle args = getArguments();
		// getArguments() is null when the caller set no bundle, so whoever opens this screen must
		// pass a "TimeDate" string for the title.
		centerTitle.setText(args.getString("TimeDate"));
		actionRightEdit.setVisibility(View.VISIBLE);

		actionBack.setImageResource(R.drawable.k1_settings_white_back);
		actionRightEdit.setImageResource(R.drawable.pt180_replay_time);
		// The last visibility call wins, so the right button ends up hidden even though it still
		// gets an icon and a listener.
		actionRightEdit.setVisibility(View.GONE);
		actionBack.setOnClickListener(this);
		actionRightEdit.setOnClickListener(this);
	}

	private void initView() {
		mRecordlist_lv = (ListView) view.findViewById(R.id.list_record);
		mRecordPbar = (ProgressBar) view.findViewById(R.id.k1_record_pbar);
		mRecordsadapter = new mAdapter();
		mRecordlist_lv.setAdapter(mRecordsadapter);
		// This is the loading state; it lasts until onEvent receives a page whose endFlag is 1.
		mRecordPbar.setVisibility(View.VISIBLE);
		mRecordlist_lv.setVisibility(View.GONE);
		no_records_tv = (TextView) view.findViewById(R.id.no_records_tv);
	}

	/**
	 * Reads mRecordsInfos directly, so changes to that list appear only after notifyDataSetChanged
	 * is called.
	 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated once and then recycled; the holder stored as the tag saves
			// repeating the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.k1_records_list_itme, null);
				holder.name_tv = (TextView) convertView.findViewById(R.id.name2_tv);
				holder.title_tv = (TextView) convertView.findViewById(R.id.title2_tv);
				holder.time_tv = (TextView) convertView.findViewById(R.id.time2_tv);
				holder.records_itme_rl = (RelativeLayout) convertView.findViewById(R.id.records_rl);
				holder.records2_itme_rl = (RelativeLayout) convertView.findViewById(R.id.records2_rl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the second row layout is ever shown; the first is hidden on every bind,
			// including on recycled rows.
			holder.records_itme_rl.setVisibility(View.GONE);
			holder.records2_itme_rl.setVisibility(View.VISIBLE);
			K1RecordsInfo k1list = mRecordsInfos.get(position);
			holder.name_tv.setText(k1list.getTimeYMD());
			holder.time_tv.setText(k1list.getTimeHMS());
			holder.title_tv.setText(k1list.getAlarmNameView());
			// Alarm type "1" gets one text colour and every other value gets the second one.
			if (k1list.getAlarmType().equals("1")) {
				holder.title_tv.setTextColor(K1ScreenRecordsFragment.this.getResources().getColor(com.module.base.R.color.k1_set_text));
			} else {
				holder.title_tv.setTextColor(K1ScreenRecordsFragment.this.getResources().getColor(R.color.k1_ac_text2));
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			private TextView name_tv;
			private TextView time_tv;
			private TextView title_tv;
			private RelativeLayout records_itme_rl;
			private RelativeLayout records2_itme_rl;
		}
	}

	@Override
	public boolean onBack() {
		// Pops the activity's back stack and returns true to report that the back press was
		// handled.
		ftm.popBackStack();
		return true;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == com.module.cloud.R.id.action_menuAndback) {
			onBack();
		}
	}

	// 记录回调
	public void onEvent(final k1RecordsEvent event) throws JSONException {

		final int endFlag = event.getEndFlag();
		final int currentPage = event.getCurrentPage();
		final JSONArray jsonArrayLocalResult = event.getJsonArrayResult();
		// Both branches reduce to currentPage == 1, so page 1 always starts a fresh list and later
		// pages append. For example, pages 1, 2 and 3 with 10 valid items each end with 30
		// records.
		if (((endFlag == 1) && (currentPage == 1)) || ((endFlag == 0) && (currentPage == 1))) {
			mRecordsInfos.clear();
		}

		for (int i = 0; i < jsonArrayLocalResult.length(); i++) {
			// Each element is read as a string and parsed again into its own JSONObject.
			JSONObject jsonobject = new JSONObject(jsonArrayLocalResult.getString(i));
			final Iterator it = jsonobject.keys();
			K1RecordsInfo info = new K1RecordsInfo(getResources().getStringArray(R.array.itemevent_list), getActivity());// 初始化
			while (it.hasNext()) {
				String key = it.next().toString();
				String value = jsonobject.getString(key);

				// These guards turn a null key or value into an empty string before the
				// comparisons below.
				key = key == null ? "" : key;
				value = value == null ? "" : value;
				// Keys not matched below are ignored.
				if (key.equals("RecordId")) {// 录制ID
					info.setRecordId(value);

				} else if (key.equals("timeStamp")) {// 录制时间
					info.setTime(value);

				} else if (key.equals("alarmType")) {// 警告类型
					info.setAlarmType(value);

				} else if (key.equals("itemName")) {// 外设名称
					info.setItemName(value);

				} else if (key.equals("itemEvent")) {// 外设事件名称
					info.setItemEvent(value);

				}
			}

			// Records whose time string has five or fewer characters are dropped and never shown.
			if (info.getTimeInt().length() > 5) {
				info.setAlarmNameView();// 更新外设事件名称
				mRecordsInfos.add(info);
			}

		}

		// The whole list is sorted again after every page, so appended pages merge into one
		// newest-first order.
		Collections.sort(mRecordsInfos, comparator);// 根据日期大小排序

		// Pages before the last one only add to the list; the adapter refresh and the switch from
		// progress bar to list happen only on the final page. The UI updates are posted with
		// runOnUiThread because views may only be changed on the UI thread.
		if (endFlag == 1) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mRecordsadapter.notifyDataSetChanged();
					mRecordPbar.setVisibility(View.GONE);
					mRecordlist_lv.setVisibility(View.VISIBLE);

				}
			});

		}

		// This runs for every page, so the empty-state text follows the list's current size even
		// before the last page arrives.
		getActivity().runOnUiThread(new Runnable() {// 没有记录
			@Override
			public void run() {
				if (((mRecordsInfos == null) || (mRecordsInfos.size() == 0))) {
					no_records_tv.setVisibility(View.VISIBLE);
				} else {
					no_records_tv.setVisibility(View.GONE);
				}

			}
		});

	}

	@Override
	public void onEvent(EventMessage event) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBusFactory.getInstance().unregister(this);
	}

}
