/*
 * Archive screen with records and album entries; it also sets the activity's shared title bar and
 * status bar. The records and album rows each replace content_frame with a new fragment, using a
 * fade and a back-stack entry. The back arrow and the title label both leave this screen. On the
 * IS_PT180_H variant the host activity is asked for fragment 0; otherwise pt180Finish runs.
 */
package com.selnevik.pt180.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.utils.StatusBarUtils;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class ArchiveFragment extends PT180BaseFragment {

	private View view;
	private FragmentManager ftm;
	private RelativeLayout mRecords;
	private RelativeLayout mAlbum;
	private String gid;
	private Dialog build;
	private RelativeLayout mSelnevikCloud;
	private ImageButton actionWifi;
	private static final Log LOG = Log.getLog();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pt180_fragment_archive, null);
		// Transactions use the activity's support manager, so the new fragments go into the
		// activity's content_frame rather than into this view.
		ftm = getActivity().getSupportFragmentManager();
		gid = getCache().getGid();
		initActionTitle();
		initView();
		hideMainBottom();
		return view;
	}

	private void initActionTitle() {
		// The title views belong to the activity, so this screen resets their colors, text, icon
		// and listeners. It also hides the right-hand Wifi button.
		setActionTitle();
		RelativeLayout title = (RelativeLayout) getActivity().findViewById(
				R.id.action_title_background);
		title.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
		ImageButton back = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		TextView leftName = (TextView) getActivity().findViewById(R.id.action_menuAndback_leftName);
		leftName.setTextColor(getResources().getColor(R.color.color_1C2229));
		leftName.setOnClickListener(this);
		leftName.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		leftName.setText(R.string.pt180_archive);

		actionWifi = (ImageButton) getActivity().findViewById(R.id.action_right_left_image2);
		actionWifi.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onEvent(EventMessage message){

	}

	private void initView() {
		// Makes the status bar transparent and tints it to match the title background.
		StatusBarUtils.INSTANCE.setTransparent(getActivity());
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
		mRecords = (RelativeLayout) view.findViewById(R.id.records);
		mRecords.setOnClickListener(this);
		mAlbum = (RelativeLayout) view.findViewById(R.id.album);
		mAlbum.setOnClickListener(this);
		mSelnevikCloud = (RelativeLayout) view.findViewById(R.id.set_selnevik_cloud);
		mSelnevikCloud.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction transaction = ftm.beginTransaction();
		switch (v.getId()) {
		case R.id.action_menuAndback_leftName:
			// The title bar outlives this screen: a tap that reaches it once it is gone does nothing.
			if (!isAdded()) {
				break;
			}
		// The label case above falls through to here while the fragment is still added.
		case R.id.action_menuAndback:
			if (PT180MainActivity.IS_PT180_H) {
				((PT180MainActivity) getActivity()).startFragment(0);
			} else {
				pt180Finish();
			}
			break;
		case R.id.records:
			// replace removes this screen's view, and addToBackStack(null) lets a back press bring
			// it back.
			transaction.replace(R.id.content_frame, new NewPlayBackFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.album:
			transaction.replace(R.id.content_frame, new AlbumFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * The system back action always asks the host activity for fragment 0, whichever variant is
	 * running, and returns true.
	 */
	@Override
	public boolean onBack() {
		((PT180MainActivity) getActivity()).startFragment(0);
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
