/*
 * Shows a dialog without a title bar. Its OK button closes the dialog and replaces content_frame
 * with the water detector settings fragment, adding that step to the back stack so Back returns
 * from it.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.selnevik.selnevik.R;

public class K1AccessoriesDialogBaseFragment extends DialogFragment implements
		View.OnClickListener {

	private View view;
	private LinearLayout ok;

	/** 创建DiaLog需要重写的方法 **/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title feature has to be requested before the dialog's content is set, so it comes
		// ahead of inflating the layout.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.k1_pop_fragment_accessories_guide,
				container, false);
		initView();
		return view;
	}

	private void initView() {
		ok = (LinearLayout) view.findViewById(R.id.btn_pop_accessory_ok);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_pop_accessory_ok) {
			dismiss();

			// The activity's fragment manager is used so the settings screen fills the activity's
			// content_frame rather than the dialog.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

			K1WaterDetectorSettingFragment k1WaterDetectorSettingFragment = new K1WaterDetectorSettingFragment();
			ft.replace(R.id.content_frame, k1WaterDetectorSettingFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
		}

	}
}
