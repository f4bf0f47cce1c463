/*
 * Shows a screen built from the records layout. Its title bar shows the Z-Wave association text
 * and a close icon. Both tapping that icon and the back action return to the main screen through
 * the inherited startMainFragment, passing "main".
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.selnevik.R;

public class K1AccessoriesFragment extends k1AccessoriesBaseFragment  implements View.OnClickListener{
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

			view = inflater.inflate(R.layout.k1_fragment_records, null);
			itinView();
			initActionTitle();
			return view;
	}
	public void onPickCallBack(String response) {
	}
	private void initActionTitle() {
		// The back icon and title live in the activity's shared title bar, so they are found
		// through getActivity() rather than this fragment's view.
		actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView menuLeftName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		menuLeftName.setVisibility(View.VISIBLE);
		menuLeftName.setTextColor(getResources().getColor(R.color.k1_actionbar_text));
		menuLeftName.setText(com.module.base.R.string.k1_set_z_wave_association);
		
		actionBack.setImageResource(R.drawable.k1_setting_close);
		actionBack.setOnClickListener(this);
	}
	private void itinView() {
		
	}
	@Override
	public boolean onBack() {
		// Back always leads to the main fragment, and returning true reports the back action as
		// handled.
		startMainFragment("main");
		return true;
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The close icon, wired in initActionTitle, is the only view whose taps are acted on here.
		if(viewId == com.module.cloud.R.id.action_menuAndback){
			onBack();
		}
		
	}
	
}
