package com.selnevik.db20.fragment;

import android.support.v4.app.Fragment;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.contract.OnFragmentBackListener;

/**
 * Root of the DB20 screens. The screen that comes to the front (resumed, or shown again after
 * being hidden) becomes the back listener of DB20MainActivity, so the back key reaches its
 * onBack(). The default onBack() does not consume the key.
 */
public class DB20Fragment extends Fragment implements OnFragmentBackListener {

	@Override
	public void onResume() {
		super.onResume();
		registerBackListener();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			registerBackListener();
		}
	}

	private void registerBackListener() {
		if (getActivity() instanceof DB20MainActivity) {
			((DB20MainActivity) getActivity()).setOnFragmentBackListener(this);
		}
	}

	@Override
	public boolean onBack() {
		return false;
	}
}
