/*
 * Shows a reduced DB20 settings menu for the share flow, with a single General row. Tapping it
 * opens DB20GeneralFragment in db20_frame with isFromShare set, on the back stack so back returns
 * here. The host's back handling goes through onBack, to fragment 0.
 */
package com.selnevik.db20.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class DB20ShareSettingFragment extends DB20BaseFragment implements View.OnClickListener {
	private static final Log LOG = Log.getLog();
	private FragmentManager ftm;
	private LinearLayout settingLinearGeneral;

	View.OnClickListener onclick1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Inflated against the container without attaching; the fragment manager attaches the view
		// itself.
		view = inflater.inflate(R.layout.db20_frag_share_setting, container, false);
		ftm = getActivity().getSupportFragmentManager();
		showActionTitle();
		initActionTitle();
		showMainBottom();
		
		settingLinearGeneral = (LinearLayout) view.findViewById(R.id.settingLinearGeneral);

		settingLinearGeneral.setOnClickListener(this);
		return view;
	}
	/**
	 * Styles the host's title bar light, with dark text and a black back icon, unlike the main
	 * settings menu; the back arrow ends in DB20Finish.
	 */
	private void initActionTitle() {
		setActionTitle();
		ImageButton menuAndback = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
		RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
		rl.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
		menuAndback.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
		TextView menuAndback_leftName = (TextView) getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
		menuAndback_leftName.setText(com.module.base.R.string.db20_setting);
		menuAndback_leftName.setTextColor(getResources().getColor(R.color.color_1C2229));
		menuAndback_leftName.setVisibility(View.VISIBLE);
		menuAndback.setOnClickListener(this);
		menuAndback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DB20Finish();
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction ftr = ftm.beginTransaction();
		switch (v.getId()) {
		case R.id.settingLinearGeneral:
			DB20GeneralFragment db20GeneralFragment = new DB20GeneralFragment();
			// DB20GeneralFragment gets isFromShare = true here, while the main settings menu opens
			// it with no arguments.
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromShare", true);
			db20GeneralFragment.setArguments(bundle);
			ftr.replace(R.id.db20_frame, db20GeneralFragment);
	        ftr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        ftr.addToBackStack(null);
	        ftr.commit();
			break;

		default:
			break;
		}

	}
	/**
	 * Same back handling as the main settings menu: the host shows fragment 0 and the event is
	 * consumed.
	 */
	public boolean onBack() {
		((DB20MainActivity)getActivity()).startFragment(0);
		return true;
	}
}
