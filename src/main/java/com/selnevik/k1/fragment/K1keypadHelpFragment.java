/*
 * Shows the keypad help layout with the activity's action title hidden; a back image in the layout
 * pops the activity's fragment back stack.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnevik.selnevik.R;

public class K1keypadHelpFragment extends k1AccessoriesBaseFragment {

	private View view;
	private FragmentManager ftm;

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
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.k1_fragment_keypad_help, null);
		// Hides the shared action title, so the layout's own back image is the way to leave this
		// screen on touch.
		hideActionTitle();
		// Uses the activity's fragment manager, which the back image's click handler pops.
		ftm = getActivity().getSupportFragmentManager();
		ImageView back_iv = (ImageView) view.findViewById(R.id.back_iv);
		back_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ftm.popBackStack();
			}
		});
		return view;
	}

}
