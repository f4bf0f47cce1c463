/*
 * Shows the auth home layout and turns the shared action bar into a bare back button: the right
 * image and title are hidden, and the back icon is tinted. Both the action-bar back button and the
 * back key call K1Finish before the base class handles the event.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.selnevik.R;

public class K1AuthFragment extends K1BaseFragment implements View.OnClickListener {
	private View view;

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
		setActionTitle();
		view = inflater.inflate(R.layout.selnevik_auth_home, null);
		// initActionTitle runs after the base setActionTitle, so its visibility and icon settings
		// win for any of the same views.
		initActionTitle();
		return view;
	}

	private void initActionTitle() {
		ImageButton action_menuAndback = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		ImageButton acticon_right_right_image = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		TextView action_center_tx = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		acticon_right_right_image.setVisibility(View.GONE);
		action_center_tx.setVisibility(View.GONE);
		action_menuAndback.setImageResource(R.drawable. k1_home_white_back);
		action_menuAndback.setColorFilter(getResources().getColor(R.color.k1_actionbar_text));
		action_menuAndback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.module.cloud.R.id.action_menuAndback:
				K1Finish();
				break;
		}
		// Every click, including the back button after K1Finish, is also passed to the base
		// onClick.
		super.onClick(v);
	}

	@Override
	public boolean onBack() {
		K1Finish();
		return super.onBack();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
