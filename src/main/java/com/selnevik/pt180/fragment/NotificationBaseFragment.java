/*
 * Back handling pops the fragment back stack and reports the press as handled.
 */
package com.selnevik.pt180.fragment;

public class NotificationBaseFragment extends PT180BaseFragment {
	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return true;
	}
}
