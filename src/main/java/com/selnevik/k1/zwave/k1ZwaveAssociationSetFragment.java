/*
 * Asks for the association group id before the device list is shown. The next button reads the
 * typed text, stops if it is empty, and otherwise opens the device-selection screen. That screen
 * receives the text as the group id, together with the cache and the set/remove mode received from
 * the association menu. The shared action bar shows the association title and a back button, and
 * the right button is hidden.
 */
package com.selnevik.k1.zwave;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

/**
 * ValidFragment is suppressed because the cache and mode come through the constructor.
 */
@SuppressLint("ValidFragment")
public class k1ZwaveAssociationSetFragment extends K1BaseFragment implements View.OnClickListener{
	private final static Log LOG = Log.getLog();
    private View view;
    private ImageButton actionBack;
    /**
     * The mode is 0 for set and 1 for remove, as passed by the association menu. It is forwarded
     * unchanged to the next screen.
     */
    private int type =0;
    private EditText grouidEdit;
    private final K1DeviceListCache mListCache;
    public k1ZwaveAssociationSetFragment(K1DeviceListCache cache ,int type){
    	mListCache = cache;
    	this.type = type;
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

    	// The layout must contain grouid_edt and next_btn, since initView looks both up without
    	// checks.
    	view = inflater.inflate(R.layout.zwave_frag_association_set, null);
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
		title.setText(com.module.base.R.string.k1_zwave_association);
		actionBack.setImageResource(R.drawable.k1_settings_white_back);
		actionBack.setOnClickListener(this);
		ImageButton actionRight = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image);
		actionRight.setVisibility(View.GONE);
	}

	private void initView(){
		grouidEdit = (EditText)view.findViewById(R.id.grouid_edt);
		Button next = (Button)view.findViewById(R.id.next_btn);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = grouidEdit.getText().toString();
				// An empty field leaves the user on this screen. Any other text, for example "1",
				// is forwarded as the group id string without further checks.
				if(id == null || id.isEmpty()){
					return;
				}
				FragmentTransaction ft = getFragmentManager().
	                    beginTransaction();
	            ft.replace(R.id.content_frame, new k1ZwaveAssociationSensorsFragment(id, mListCache, type));
	            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	            // The back-stack entry lets the device screen's onBack, which runs after sending,
	            // return here.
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
		// Pops one back-stack entry, then returns the base class's result.
		getFragmentManager().popBackStack();
		return super.onBack();
	}
}
