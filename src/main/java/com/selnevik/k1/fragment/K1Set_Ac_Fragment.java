/*
 * Shows the Z-Wave association screen, but only sets up the activity's title bar with its title
 * and a back button. itinView and onPickCallBack have empty bodies, so the screen's own layout
 * gets no further setup. The title bar's back button and onBack both pop the fragment back stack.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.selnevik.R;

public class K1Set_Ac_Fragment extends K1BaseFragment implements View.OnClickListener {
	private View view;
	private ImageButton actionBack;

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
		view = inflater.inflate(R.layout.k1_fragment_records, null);
		itinView();
		initActionTitle();
		return view;
	}

	private void initActionTitle() {
		actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView centerTitle = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		centerTitle.setVisibility(View.VISIBLE);
		centerTitle.setText(com.module.base.R.string.k1_set_z_wave_association);

		actionBack.setImageResource(R.drawable.k1_settings_white_back);
		actionBack.setOnClickListener(this);
	}

	@Override
	public boolean onBack() {
		// Pops this screen first and then returns whatever the base class's onBack returns.
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	@Override
	public void onClick(View arg) {
		switch (arg.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			getFragmentManager().popBackStack();
			break;
		}
	}

	private void itinView() {

	}

	public void onPickCallBack(String value) {

	}

}
