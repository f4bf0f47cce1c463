/*
 * Offers the two association actions, set and remove, as rows. Each row opens the same group-id
 * entry screen and passes the shared device cache plus a mode: 0 for set, 1 for remove. That mode
 * is carried on through the following screens and decides whether the final confirmation adds or
 * deletes associations. The shared action-bar title and back button are reset here, and the right
 * button is hidden.
 */
package com.selnevik.k1.zwave;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

/**
 * Lint's ValidFragment check is suppressed because the cache is passed through the constructor.
 */
@SuppressLint("ValidFragment")
public class k1ZwaveAssociationFragment extends K1BaseFragment implements View.OnClickListener{
	private final static Log LOG = Log.getLog();
    private View view;
    private ImageButton actionBack;
    private final K1DeviceListCache mDeviceListCache;
    public k1ZwaveAssociationFragment(K1DeviceListCache listCache){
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

    	view = inflater.inflate(R.layout.zwave_frag_association_set_remove, null);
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
		// These views are looked up in the host activity, not in this fragment's layout, so a host
		// without them fails here.
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);
		TextView title = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setText(com.module.base.R.string.k1_zwave_association);
		actionBack.setImageResource(R.drawable.k1_settings_white_back);
		actionBack.setOnClickListener(this);
		ImageButton actionRight = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image);
		actionRight.setVisibility(View.GONE);
	}

	private void initView(){
		RelativeLayout set = (RelativeLayout)view.findViewById(R.id.assoc_set_rlt);
		RelativeLayout remove = (RelativeLayout)view.findViewById(R.id.assoc_remove_rlt);
		// The set row passes mode 0 to the next screen.
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().
	                    beginTransaction();
	            ft.replace(R.id.content_frame, new k1ZwaveAssociationSetFragment(mDeviceListCache,0));
	            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	            // The back-stack entry lets the next screen's onBack pop back to this menu.
	            ft.addToBackStack(null);
	            ft.commit();
			}
		});
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().
	                    beginTransaction();
	            // The remove row opens the same screen with mode 1. Downstream, every non-zero
	            // mode is handled as removal.
	            ft.replace(R.id.content_frame, new k1ZwaveAssociationSetFragment(mDeviceListCache,1));
	            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	            ft.addToBackStack(null);
	            ft.commit();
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
		// Only the shared back button is routed here. The rows use their own listeners.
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
		// Pops one back-stack entry before returning the base class's result.
		getFragmentManager().popBackStack();
		return super.onBack();
	}
}
