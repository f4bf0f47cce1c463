/*
 * Lists sensors and then controllers for building an accessory link, one selection at a time. The
 * shared counter ACCESSSENSOR_CTRL_ID drives the flow. At 0, onResume loads k1MgerSensor's
 * associated-sensor list, and a tap stores that sensor in K1MainActivity.access_sensor. At 1,
 * onResume loads the controller list, and a tap stores K1MainActivity.access_ctrl. Each tap
 * advances the counter and opens K1AddAccessoryFragment, while the title-bar back button replaces
 * the content with K1AccessoryLinkageFragment.
 */
package com.selnevik.k1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.database.K1Sensor;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.List;

public class K1ListAccessoryTypeFragment extends K1BaseFragment implements
		View.OnClickListener {
	private static final Log LOG = Log.getLog();
	// 左上角返回键
	private ImageButton actionBack;
	private FragmentManager ftm;

	private View view;
	/**
	 * List currently shown, replaced on each onResume while the counter is 0 or 1. Item clicks
	 * index it by row position, so it has to be the same list the adapter holds.
	 */
	private List<K1Sensor> mAssocSensorList;
	/**
	 * Created the first time onResume gets a non-empty list, then reused. Later lists are handed
	 * to it through updateData.
	 */
	private AssocSensorAdapter adapter;
	private ListView assocSensorCtrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onActivityCreated(Bundle arg0) {

		super.onActivityCreated(arg0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.k1_fragment_list_accessory_type, null);
		initView();
		initActionTitle();
		ftm = getActivity().getSupportFragmentManager();
		return view;
	}

	private void initActionTitle() {
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);
		TextView actioncenter = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		actioncenter.setVisibility(android.view.View.VISIBLE);
		actioncenter.setText(com.module.base.R.string.k1_accessory_linkage_title);
		actionBack.setOnClickListener(this);
		ImageButton IB = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image);
		IB.setVisibility(android.view.View.GONE);
	}

	private void initView() {
		assocSensorCtrl = (ListView) view.findViewById(R.id.assocSensorCtrl);
		assocSensorCtrl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Worked case: starting at 0, a first tap records the sensor and sets the counter
				// to 1. After returning, onResume loads controllers, and a second tap records the
				// controller and sets the counter to 2. At any other value nothing is recorded,
				// but K1AddAccessoryFragment still opens.
				K1Sensor k1Sensor = mAssocSensorList.get(position);
				if(ACCESSSENSOR_CTRL_ID == 0){
					ACCESSSENSOR_CTRL_ID = 1;
					K1MainActivity.access_sensor = k1Sensor;
				}else if(ACCESSSENSOR_CTRL_ID == 1){
					ACCESSSENSOR_CTRL_ID = 2;
					K1MainActivity.access_ctrl = k1Sensor;
				}
				FragmentTransaction ft = ftm.beginTransaction();
				ft.replace(R.id.content_frame, new K1AddAccessoryFragment());
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBack() {
		FragmentTransaction ft = ftm.beginTransaction();
		ft.replace(R.id.content_frame, new K1AccessoryLinkageFragment());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only counter values 0 and 1 reload. At 2 or any other value, the list and the adapter
		// keep whatever the last load left.
		if(ACCESSSENSOR_CTRL_ID == 0){
			mAssocSensorList = k1MgerSensor.getK1AssocSensorlList();
			// With an empty result and no adapter yet, no adapter is created. An existing
			// adapter is updated to the new list.
			if (mAssocSensorList.size() > 0 || adapter != null) {
				if (adapter == null) {
					adapter = new AssocSensorAdapter(
							K1ListAccessoryTypeFragment.this.getActivity(),
							mAssocSensorList);
					assocSensorCtrl.setAdapter(adapter);
				} else {
					adapter.updateData(mAssocSensorList);
					adapter.notifyDataSetChanged();
				}
			}
		}else if(ACCESSSENSOR_CTRL_ID == 1){
			// Same refresh as the sensor branch, fed from the controller list. One adapter serves
			// both branches, so switching branches only swaps its data.
			mAssocSensorList = k1MgerSensor.getK1AssocCtrlList();
			if (mAssocSensorList.size() > 0 || adapter != null) {
				if (adapter == null) {
					adapter = new AssocSensorAdapter(
							K1ListAccessoryTypeFragment.this.getActivity(),
							mAssocSensorList);
					assocSensorCtrl.setAdapter(adapter);
				} else {
					adapter.updateData(mAssocSensorList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Keeps the reference to the list it is given, so getCount and getView read whatever list
	 * updateData last supplied. Row ids are simply positions.
	 */
	private class AssocSensorAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<K1Sensor> mSensorList;

		public AssocSensorAdapter(Context context, List<K1Sensor> SensorList) {
			this.inflater = LayoutInflater.from(context);
			this.mSensorList = SensorList;
		}

		/**
		 * Only swaps the reference. Callers must follow with notifyDataSetChanged, as onResume
		 * does, for the ListView to redraw.
		 */
		public void updateData(List<K1Sensor> SensorList) {
			this.mSensorList = SensorList;
		}

		@Override
		public int getCount() {
			return mSensorList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSensorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder as its tag, so the child lookups run
			// only when a new row is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.k1_adapter_accessensor,
						null);
				holder.mName = (TextView) convertView.findViewById(R.id.k1_access_sensorctrl_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.k1_access_sensorctrl_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			K1Sensor sensor = mSensorList.get(position);
			// The value from getIcon is used as a drawable resource id for the icon's background.
			holder.icon.setBackgroundResource(sensor.getIcon());
			holder.mName.setText(sensor.getUserName());

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView mName;
		}

	}
}
