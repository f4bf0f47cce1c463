/*
 * Shows the Z-Wave settings menu as six rows in the fragment's layout. Four of the rows open
 * another screen by swapping the activity's content_frame for a new fragment and adding that
 * change to the back stack, so pressing back returns here. The rows set_otw and set_mode have
 * listeners but fall through to the default case and do nothing. The back button in the activity's
 * title bar pops the back stack.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.selnevik.R;

public class K1SetZ_WaveFragment extends K1BaseFragment implements View.OnClickListener {
	private View view;
	private FragmentManager ftm;
	private RelativeLayout mNwi_rl, mNwe_rl, mConfig_rl, mAssociation_rl, mOtw_rl, mMode_rl;
	private ImageButton actionBack;
	private TextView menuLeftName;// 左菜单按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.k1_fragment_set_z_wave, null);
		itinView();
		initActionTitle();
		// The manager is stored after inflation and used by onClick to start transactions.
		ftm = getActivity().getSupportFragmentManager();
		return view;
	}

	private void initActionTitle() {
		RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
		actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView centerTitle = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		centerTitle.setVisibility(View.VISIBLE);
		centerTitle.setText(com.module.base.R.string.k1_setting_z_wave);

		actionBack.setImageResource(R.drawable.k1_settings_white_back);
		actionBack.setOnClickListener(this);
		ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		// This screen has no right-side action, so the shared title bar's right button is hidden.
		actionRightEdit.setVisibility(View.GONE);
	}

	private void itinView() {
		mNwi_rl = (RelativeLayout) view.findViewById(R.id.set_nwi);
		mNwe_rl = (RelativeLayout) view.findViewById(R.id.set_nwe);
		mConfig_rl = (RelativeLayout) view.findViewById(R.id.set_config);
		mAssociation_rl = (RelativeLayout) view.findViewById(R.id.set_ass);
		mOtw_rl = (RelativeLayout) view.findViewById(R.id.set_otw);
		mMode_rl = (RelativeLayout) view.findViewById(R.id.set_mode);

		mNwi_rl.setOnClickListener(this);
		mNwe_rl.setOnClickListener(this);
		mConfig_rl.setOnClickListener(this);
		mAssociation_rl.setOnClickListener(this);
		mOtw_rl.setOnClickListener(this);
		mMode_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A transaction is started on every click, but it is committed only in the cases that open
		// a new screen; in the back and default cases it is simply left unused.
		FragmentTransaction ft = ftm.beginTransaction();
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:// 返回关闭
			getFragmentManager().popBackStack();
			break;
		// set_nwi and set_nwe both open the same guide fragment.
		case R.id.set_nwi:

			ft.replace(R.id.content_frame, new K1AccessoriesZWaveLinkageGuideFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// addToBackStack(null) makes the back stack pop return to this menu instead of leaving
			// it.
			ft.addToBackStack(null);
			ft.commit();

			break;
		case R.id.set_nwe:
			ft.replace(R.id.content_frame, new K1AccessoriesZWaveLinkageGuideFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.set_config:// 组态
			ft.replace(R.id.content_frame, new K1ConfigFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.set_ass:// 联动
			ft.replace(R.id.content_frame, new K1Set_Ac_Fragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;

		// The set_otw and set_mode rows end up here.
		default:
			break;
		}
	}

}
