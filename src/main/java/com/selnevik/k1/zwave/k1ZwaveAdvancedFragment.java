/*
 * Shows the Z-Wave advanced-settings screen with two rows, association and configuration, and an
 * info label beside each. A row tap swaps the host's content_frame for the matching next screen
 * and records the swap on the back stack. An info label opens a full-screen tips dialog instead.
 * On view creation the fragment takes over the host activity's shared action-bar views (title,
 * back button, right button). It registers with the event bus in onCreate and unregisters in
 * onDestroy.
 */
package com.selnevik.k1.zwave;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

/**
 * Lint's ValidFragment check is silenced because the device cache comes in through a constructor
 * argument rather than a no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class k1ZwaveAdvancedFragment extends K1BaseFragment implements View.OnClickListener{
	private final static Log LOG = Log.getLog();
    private View view;
    private ImageButton actionBack;
    private View k2_zwave_assoc;
    private View k2_zwave_config;
    private final K1DeviceListCache mDeviceListCache;
    public k1ZwaveAdvancedFragment(K1DeviceListCache listCache){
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

    	// The layout is inflated with no parent, so its root layout params are not resolved
    	// against a container.
    	view = inflater.inflate(R.layout.zwave_frag_advanced, null);
        // initView needs the view field set on the line above, and it must run before the method
        // returns the view.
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
		// These ids belong to the host activity's action bar, not this fragment's layout. The bar
		// is shared by all these screens, so each screen resets the title, back icon and right
		// button when its view is created.
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);
		TextView title = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setText(com.module.base.R.string.k1_zwave_advanced);
		actionBack.setImageResource(R.drawable.k1_settings_white_back);
		actionBack.setOnClickListener(this);
		ImageButton actionRight = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image);
		actionRight.setVisibility(View.GONE);
	}

	private void initView(){
		RelativeLayout assorl = (RelativeLayout)view.findViewById(R.id.association_rl);
		RelativeLayout configrl = (RelativeLayout)view.findViewById(R.id.configuration_rl);
		k2_zwave_assoc = view.findViewById(R.id.k2_zwave_assoc_tv);
		k2_zwave_config = view.findViewById(R.id.k2_zwave_config_tv);
		k2_zwave_assoc.setOnClickListener(this);
		k2_zwave_config.setOnClickListener(this);
		assorl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replacing content_frame destroys this view, and the back-stack entry lets
				// onBack's popBackStack bring it back.
				FragmentTransaction ft = getFragmentManager().
	                    beginTransaction();
	            // The association screen gets the whole cache, while the configuration screen
	            // below gets only the device id from it.
	            ft.replace(R.id.content_frame, new k1ZwaveAssociationFragment(mDeviceListCache));
	            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	            ft.addToBackStack(null);
	            ft.commit();
			}
		});
		configrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().
	                    beginTransaction();
	            ft.replace(R.id.content_frame, new k1ZwaveConfigurationFragment(mDeviceListCache.getmDeviceId()));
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
		// The back button and both info labels share this listener, so the case is chosen by the
		// clicked view's id.
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback: {
			onBack();
		}break;
		case R.id.k2_zwave_assoc_tv:{
			// Type 2 selects the association tip texts and type 1 the configuration texts. Any
			// other value leaves the texts as the layout defines them.
			showBuild(2);
		}break;
		case R.id.k2_zwave_config_tv:{
			showBuild(1);
		}break;
		default:
			break;
		}
    }

	private void showBuild(int type){
		 // The dialog is shown before its content is set, and the window is then stretched to fill
		 // the screen.
		 final Dialog dialog = new Dialog(this.getActivity(),R.style.dialog);
   	     dialog.show();
   	     Window window = dialog.getWindow();
   	     window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
   	     window.setContentView(R.layout.zwave_dialog_tips);

   		TextView  title_name_tv = (TextView) dialog.findViewById(R.id.title_name_tv);
   		TextView  title_msg_tv = (TextView) dialog.findViewById(R.id.title_msg_tv);
   		TextView  title_msg_tv2 = (TextView) dialog.findViewById(R.id.title_msg_tv2);
   		RelativeLayout k2_zwave_ass_advanc_rlt =(RelativeLayout)dialog.findViewById(com.module.base.R.id.k2_zwave_ass_advanc_rlt) ; 
   		TextView k2_zwave_ass_msg_tips =(TextView)dialog.findViewById(com.module.base.R.id.k2_zwave_ass_msg_tips) ; 
   		TextView k2_zwave_ass_msg2 =(TextView)dialog.findViewById(com.module.base.R.id.k2_zwave_ass_msg2) ; 
   		LinearLayout k2_zwave_ass_advanc_dialog_llt =(LinearLayout)dialog.findViewById(com.module.base.R.id.k2_zwave_ass_advanc_dialog_llt) ; 
   		ImageView k2_zwave_dialog_cancle =(ImageView)dialog.findViewById(com.module.base.R.id.k2_zwave_dialog_cancle) ; 

   		// The tips layout holds two sections. The two-button section is hidden and the tip section
   		// is shown.
   		k2_zwave_ass_advanc_dialog_llt.setVisibility(View.GONE);
   		k2_zwave_ass_advanc_rlt.setVisibility(View.VISIBLE);
   		if(type ==1){
   			k2_zwave_ass_msg_tips.setText(com.module.base.R.string.k2_setting_z_wave_advance_tips);
   			k2_zwave_ass_msg2.setText(com.module.base.R.string.k2_setting_z_wave_advance_msg);
   		}else if(type ==2){
   			k2_zwave_ass_msg_tips.setText(com.module.base.R.string.k2_setting_ass_tips);
   			k2_zwave_ass_msg2.setText(com.module.base.R.string.k2_setting_zwave_ass_msg);
   		}
   		// The cancel image is the only control wired here, and it just dismisses the dialog.
   		k2_zwave_dialog_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	@Override
	public boolean onBack(){
		// Pops the newest back-stack entry, then returns whatever the base class's onBack returns.
		getFragmentManager().popBackStack();
		return super.onBack();
	}
}
