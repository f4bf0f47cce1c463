/*
 * Lists the other known Z-Wave devices with checkboxes so the user can pick association members
 * for one group of the current device. The list is built from k1MgerSensor.getZwaveList(), leaving
 * out the current device. Each entry's own flag records whether it is checked. The adapter draws
 * checkboxes from those flags and the item-click handler writes them. The OK button in the shared
 * action bar then sends an add or a delete for each flagged device, using the group id and mode
 * handed over by the group-id screen, and goes back.
 */
package com.selnevik.k1.zwave;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ValidFragment is suppressed because group id, cache and mode arrive through the constructor.
 */
@SuppressLint("ValidFragment")
public class k1ZwaveAssociationSensorsFragment extends K1BaseFragment implements View.OnClickListener{
	private final static Log LOG = Log.getLog();
    private View view;
    private ImageButton actionBack;
    private MyAdapter mAdapter;
    private int mtype;
    /**
     * The adapter, the item-click handler and the OK handler all read this list. It holds the same
     * entry objects as the source list, so setmFlags on an entry changes that shared object.
     */
    private List<K1DeviceListCache> mTmpZwaveList = new ArrayList<K1DeviceListCache>();
    private final K1DeviceListCache mDeviceListCache;
    private final String mGrouId;
    private final String mDeviceId;
    /**
     * The device id is read from listCache here, so a null cache fails at construction.
     */
    public k1ZwaveAssociationSensorsFragment(String groupId,K1DeviceListCache listCache,int type){
    	mGrouId = groupId;
        mDeviceId = listCache.getmDeviceId();
        mtype = type;
        mDeviceListCache = listCache;
    }
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	view = inflater.inflate(R.layout.zwave_frag_association, null);
        initView();
        showActionTitle();
        initActionTitle();
        return view;
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    }
    
    private void initActionTitle() {
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);
		TextView title = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		// Unlike the other screens, this one uses a close icon and tints the title and back icon
		// with the action-bar text colour.
		title.setTextColor(getResources().getColor(R.color.k1_actionbar_text));
		title.setText(com.module.base.R.string.k1_zwave_association);
		actionBack.setImageResource(R.drawable.k1_setting_close);
		actionBack.setColorFilter(getResources().getColor(R.color.k1_actionbar_text));
		actionBack.setOnClickListener(this);
		
		ImageButton actionRight = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image);
		// The right button is made visible here because the earlier screens hide it. It acts as
		// the confirm button.
		actionRight.setVisibility(View.VISIBLE);
		actionRight.setImageResource(R.drawable.k1_a_ok);
		actionRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int i;
				// Example: three entries with entries 0 and 2 flagged and mtype 0 lead to two
				// sendAssocAdd calls with (mDeviceId, mGrouId, that entry's id). Unflagged entries
				// send nothing.
				for(i=0; i<mTmpZwaveList.size(); i++ ){
					if(mTmpZwaveList.get(i).getmFlags()){
						String assMeber = mTmpZwaveList.get(i).getmDeviceId() ;
						// Only mode 0 adds. Mode 1 from the remove row, and any other value,
						// deletes.
						if(mtype ==0){
							sendAssocAdd(mDeviceId, mGrouId, assMeber);
						}else{
							sendAssocDel(mDeviceId, mGrouId, assMeber);
						}
					}
				}
				// Leaves the screen after the loop even when nothing was flagged and no request
				// was sent.
				onBack(); 
			}
		});
	}
	private void initView(){
		ListView lv = (ListView) view.findViewById(R.id.zwave_lw);
		List<K1DeviceListCache> tmpList = k1MgerSensor.getZwaveList();
		// A null source list is treated as empty, so the screen shows no rows.
		if(tmpList == null){tmpList = new ArrayList<K1DeviceListCache>(); }
		mTmpZwaveList.clear();
		for(int i= 0; i< tmpList.size(); i++){
			// The flag is cleared before the skip check, so every source entry starts unchecked,
			// including the current device, and checks from an earlier visit are not carried over.
			tmpList.get(i).setmFlags(false);
			// Compares by device id, so the current device's cache must hold a non-null id.
			if(mDeviceListCache.getmDeviceId().equals(tmpList.get(i).getmDeviceId())){
				continue;
			}
			mTmpZwaveList.add(tmpList.get(i));
		}
		
		mAdapter = new MyAdapter(mTmpZwaveList, getContext());
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The holder is the tag set in getView. Its checkbox is toggled and its new state
				// is copied into the entry's flag, and that flag is what getView and the OK
				// handler read.
				MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
				holder.checkbox.toggle();
				String tmpDeviceId = mTmpZwaveList.get(position).getmDeviceId() ;
				if (holder.checkbox.isChecked()) {
					mTmpZwaveList.get(position).setmFlags(true);
				} else {
					 mTmpZwaveList.get(position).setmFlags(false);
				}
			}
		});
	}
	
	/**
	 * Shows a yes/no reminder dialog; both buttons only dismiss it.
	 */
	private void delVideo( final int type) {
		 final Dialog dialog = new Dialog(this.getActivity(),R.style.dialog);
   	     dialog.show();
   	     Window window = dialog.getWindow();
   	     window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
   	     window.setContentView(R.layout.zwave_dialog);
   		 Button btn_cancel =(Button)  dialog.findViewById(com.module.base.R.id.btn_cancel) ; 
   		 Button btn_ok = (Button) dialog.findViewById(com.module.base.R.id.btn_ok);
   		 TextView  title_name_tv = (TextView) dialog.findViewById(R.id.title_name_tv);
   		 TextView  title_msg_tv = (TextView) dialog.findViewById(R.id.title_msg_tv);
   		 btn_ok.setText(com.module.base.R.string.selnevik_yes);
   		 btn_cancel.setText(com.module.base.R.string.selnevik_no);
   		 title_name_tv.setText(this.getString(R.string.selnevik_reminder));

   		 btn_cancel.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				 dialog.dismiss();
   			}
   		 });
   		btn_ok.setBackgroundResource(com.module.cloud.R.drawable.pt180_btn_share_white_selector);
   		btn_ok.setTextColor(getResources().getColor(R.color.toggle_offColor));
   		btn_cancel.setBackgroundResource(R.drawable.pt180_btn_wifi_yellow_selector);
   		btn_cancel.setTextColor(getResources().getColor(R.color.K1_wifiselection_eye));
   		 
   		 btn_ok.setOnClickListener(new View.OnClickListener() {
   			@Override
	 		public void onClick(View v) {
   				 dialog.dismiss();
	 		}
	  	 });
			
	}

	
	@Override
	public void onStop() {
		super.onStop();
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	EventBusFactory.getInstance().unregister(this);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback: {
			onBack();
		}break;
		default:
			break;
			
		}
	}
	@Override
	public boolean onBack(){
		getFragmentManager().popBackStack();
		return super.onBack();
	}
	
	
	
	
	/**
	 * Binds entries to rows with a name and a checkbox, hiding the row's arrow.
	 */
	public class MyAdapter extends BaseAdapter {
		private boolean isShowCheck = false;
		private Context context;
		private List<K1DeviceListCache> list;
		private LayoutInflater inflater = null;

		public MyAdapter(List<K1DeviceListCache> list, Context context) {
			this.context = context;
			// A null list becomes an empty one, so getCount returns 0 instead of failing.
			this.list = list != null ? list : new ArrayList<K1DeviceListCache>();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			// Only a new row is inflated and given a holder. Recycled rows reuse the holder stored
			// in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.zwave_ass_item, null);
				holder.name = (TextView) view.findViewById(R.id.zwave_name);
				holder.checkbox = (CheckBox) view.findViewById(R.id.zwave_Checkbox);
				holder.nextarrow = (ImageView) view.findViewById(R.id.zwave_nextarrow);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.checkbox.setVisibility(View.VISIBLE);
			// The checkbox is reset from the entry's flag on every bind, so a recycled row never
			// keeps another entry's check state.
			holder.checkbox.setChecked(list.get(position).getmFlags());
			holder.name.setText(list.get(position).getmDevName());
			holder.nextarrow.setVisibility(View.GONE);
			return view;
		}

		public final class ViewHolder {
			public TextView name;
			public CheckBox checkbox;
			public ImageView nextarrow;
		}

		/**
		 * Only the adapter's list is replaced. The fragment's handlers keep indexing mTmpZwaveList
		 * by position, so the two must hold the same entries in the same order.
		 */
		public void updateMyAdapterData(List<K1DeviceListCache> new_list) {
			this.list = new_list;
			this.notifyDataSetChanged();
		}
	}
}
