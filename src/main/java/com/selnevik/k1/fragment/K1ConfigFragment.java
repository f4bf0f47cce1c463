/*
 * Lists the accessory types that can be configured as text labels in a ListView. Tapping a row
 * replaces content_frame with a k1SetConfigFragment, puts it on the back stack and passes the
 * row's label as the "guideName" argument. The title-bar back button and onBack both pop the back
 * stack.
 */
package com.selnevik.k1.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.selnevik.R;

import java.util.ArrayList;
import java.util.List;

public class K1ConfigFragment extends K1BaseFragment implements
		View.OnClickListener{
	private View view;
	private ImageButton actionBack;
	private RelativeLayout mTitlt_rl;
	private FragmentManager ftm;

	/**
	 * Cleared and refilled on each onCreateView, so a row's position always matches the order of
	 * the add calls.
	 */
	private List<String> configList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.k1_fragment_records, null);
		// itinView runs before ftm is assigned, which works only because the row click listener
		// reads ftm later, at click time.
		itinView();
		initActionTitle();
		ftm = getActivity().getSupportFragmentManager();
		return view;
	}

	/**
	 * The title views belong to the activity layout, so they are found through getActivity().
	 */
	private void initActionTitle() {
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(
				com.module.cloud.R.id.action_title_background);
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);
		TextView titleName = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setText(com.module.base.R.string.k1_set_z_wave_config);
		actionBack.setOnClickListener(this);
	}
	
	/**
	 * Builds eleven labels in a fixed order and attaches the adapter and row click handler.
	 */
	private void itinView(){
		// the view is rebuilt when returning from the back stack
		configList.clear();

		configList.add(getString(com.module.base.R.string.k1_contact));
		configList.add(getString(com.module.base.R.string.k1_pir));
		configList.add(getString(com.module.base.R.string.k1_siren));
		configList.add(getString(com.module.base.R.string.k1_rfid));
		configList.add(getString(com.module.base.R.string.k1_temp));
		configList.add(getString(com.module.base.R.string.k1_keypad));
		configList.add(getString(com.module.base.R.string.k1_flood));
		configList.add(getString(com.module.base.R.string.k1_smoke));
		configList.add(getString(com.module.base.R.string.tv_add_accessory_lockeri));
		configList.add(getString(com.module.base.R.string.tv_add_accessory_socketi));
		configList.add(getString(com.module.base.R.string.tv_add_accessory_lampi));

		ListView listView = (ListView) view.findViewById(R.id.list_record);
		listView.setAdapter(new mAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FragmentTransaction fm = ftm.beginTransaction();
				k1SetConfigFragment nextFragment = new k1SetConfigFragment();
				Bundle bundle = new Bundle();
				// The receiving fragment gets the localized label text itself, not the row
				// position.
				bundle.putString("guideName", configList.get(position));
				nextFragment.setArguments(bundle);
				fm.replace(R.id.content_frame, nextFragment);
				fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fm.addToBackStack(null);
				fm.commit();
			}
		});
	}

	/**
	 * Adapter listing the accessory types that can be configured.
	 */
	class mAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return configList.size();
		}

		@Override
		public Object getItem(int position) {
			return configList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is offered, and keeps the looked-up child
			// views in a ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.k1_config_list_itme,
						null);
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.icon_iv = (ImageView) convertView
						.findViewById(R.id.ac_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String device = configList.get(position);
			holder.name_tv.setText(device);
			return convertView;
		}

		class ViewHolder {
			private TextView name_tv;
			private ImageView icon_iv;
		}
	}


	@Override
	public boolean onBack() {
		// Pops the back stack before calling super.onBack.
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	@Override
	public void onPickCallBack(String action) {
		
	}

	@Override
	public void onClick(View arg0) {
		// The title-bar back button pops the stack directly, without calling onBack.
		if(arg0.getId() == com.module.cloud.R.id.action_menuAndback){
			getFragmentManager().popBackStack();
		}
	}


}
