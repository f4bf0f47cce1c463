package com.selnevik.fragment;

/**
 * Base of the side menu and account screens; back leaves the screen.
 */
public class AccountBaseFragment extends SelnevikBaseFragment {

	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return true;
	}
}
