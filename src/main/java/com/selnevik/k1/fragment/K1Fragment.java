package com.selnevik.k1.fragment;

import android.support.v4.app.Fragment;

import com.selnevik.activity.K1MainActivity;
import com.base.interfaces.OnFragmentBackListener;

/**
 * Root of the K1 screens. Each screen, once shown, registers itself with its K1MainActivity as the
 * back listener, so the hardware back key reaches the screen in front. Subclasses pop the back
 * stack (or go elsewhere) in their own onBack and then return super.onBack(); this default only
 * reports the back key as handled, so the activity does not move the task to the background.
 */
public class K1Fragment extends Fragment implements OnFragmentBackListener {

	@Override
	public void onResume() {
		super.onResume();
		// Some K1 screens are also hosted by other activities; only K1MainActivity routes back here.
		if (getActivity() instanceof K1MainActivity) {
			((K1MainActivity) getActivity()).setOnFragmentBackListener(this);
		}
	}

	@Override
	public boolean onBack() {
		return true;
	}

	/**
	 * Result hook for pickers and dialogs that report a single value; screens that use one
	 * override it.
	 */
	public void onPickCallBack(String value) {
	}
}
