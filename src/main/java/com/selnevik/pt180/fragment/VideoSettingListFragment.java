/*
 * Lets the user pick the camera mount: ceiling ("0") or wall/desk ("1"). onCreate opens a native
 * connection if the account is known but not P2P-connected. initView marks the current choice from
 * the memory cache or, failing that, from the stored setting. A tap stores the mode, updates the
 * check marks, opens the matching detail fragment and sends the mount to the device through
 * NativeAgent. onBack either returns to live video or pops the back stack.
 */
package com.selnevik.pt180.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.jninative.NativeAgent;
import com.selnevik.MainApplication;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class VideoSettingListFragment extends SettingBaseFragment{
	private static final Log LOG = Log.getLog();
	private View view; 
	private FragmentManager ftm;
	private EditText deviceUsername;
	private String nickName;
    private String gid;
    private ImageView ceil_imgv,walldesk_imgv;
	private RelativeLayout videoceiling,walldesk;
	private String mtimeZone;

    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	gid = getCache().getGid();
    	Account account = MainApplication.AccountManager.getAccount(gid);
    	// Skips the connect call when the account is unknown or already connected over P2P.
    	if(account != null && !account.isP2PConnect())
    		NativeAgent.getInstance().onConnect(gid, 0);
	}

   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.pt180_fragment_videosetlist, null);
		 ftm = getActivity().getSupportFragmentManager();

		initActionTitle();
    	initView();
		return view;
	}
	private void initActionTitle() {
		setActionTitle();
		RelativeLayout action_title_background = (RelativeLayout)getActivity().findViewById(com.module.cloud.R.id.action_title_background);
		action_title_background.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
		ImageButton action_menuAndback = (ImageButton)getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView action_menuAndback_leftName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
		action_menuAndback_leftName.setText(com.module.base.R.string.pt180_set_videosetting);
		action_menuAndback_leftName.setTextColor(getResources().getColor(R.color.color_1C2229));
		action_menuAndback_leftName.setOnClickListener(this);
		action_menuAndback_leftName.setVisibility(View.VISIBLE);
		action_menuAndback.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
		action_menuAndback.setOnClickListener(this);

	}
    private void initView() {

    	videoceiling = (RelativeLayout) view.findViewById(R.id.pt180_set_videoceiling);
    	walldesk = (RelativeLayout) view.findViewById(R.id.pt180_set_walldesk);
    	ceil_imgv = (ImageView) view.findViewById(R.id.pt180_videoset_ceil_imgv);
    	walldesk_imgv = (ImageView) view.findViewById(R.id.pt180_videoset_walldesk_imgv);
    	videoceiling.setOnClickListener(this);
    	walldesk.setOnClickListener(this);
    	String mountType = mMemoryCache.get(gid+"mount_type");
    	// The value cached from the device takes priority; the stored setting is used only when
    	// that entry is missing or empty.
    	if(mountType == null || mountType.length() < 1)
    		mountType = mApp.getCache().getVideSetMode(gid);
    	updateView(mountType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback_leftName:
			// The title bar outlives this screen: a tap that reaches it once it is gone does nothing.
			if (!isAdded()) {
				break;
			}
		// A leftName tap falls through to here while the fragment is attached, so both title
		// controls go back.
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		case R.id.pt180_set_videoceiling:
			// Order: persist the mode, repaint, navigate, then send the mount type to the device.
			mApp.getCache().setVideSetMode("0");
			updateView("0");
			startVideoSet(0);
			NativeAgent.avMountSet(0);
			break;
		case R.id.pt180_set_walldesk:
			mApp.getCache().setVideSetMode("1");
			updateView("1");
			startVideoSet(1);
			NativeAgent.avMountSet(1);
			break;
		default:
			break;
		}
	}

	private void updateView(String mountType) {
		// Any value other than "1" shows ceiling as selected, matching the "0" stored for ceiling.
		if (mountType.equals("1")) {
    		ceil_imgv.setImageResource(R.drawable.ic_new_pt180_video_nosel);
    		walldesk_imgv.setImageResource(R.drawable.ic_new_pt180_video_seled);
		}else{
    		ceil_imgv.setImageResource(R.drawable.ic_new_pt180_video_seled);
    		walldesk_imgv.setImageResource(R.drawable.ic_new_pt180_video_nosel);
		}
	}

	private void startVideoSet(int mode) {
		// Both branches add to the back stack, so going back from the detail screen returns to
		// this list.
		if (mode == 1) {
			VideoWallDeskFragment fragment = new VideoWallDeskFragment();
			FragmentTransaction t = ftm.beginTransaction();
			t.replace(R.id.content_frame, fragment);
			t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			t.addToBackStack(null);
			t.commit();
		}else{
			VideoSettingFragment fragment = new VideoSettingFragment();
			FragmentTransaction t = ftm.beginTransaction();
			t.replace(R.id.content_frame, fragment);
			t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			t.addToBackStack(null);
			t.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onBack() {
		// When APsetCamera is set, back replaces the content with live video under
		// "LiveVideoFragmentTag" and clears the flag without popping the stack; otherwise the
		// previous entry is popped.
		if( mApp.APsetCamera){
			NewLiveVideoFragment fragment = new NewLiveVideoFragment();
			ftm.beginTransaction().replace(R.id.content_frame, fragment, "LiveVideoFragmentTag").commit();	
			mApp.APsetCamera = false;
		}else {
			ftm.popBackStack();
		}
		// Returns true on both paths.
		return true;
	}
}
