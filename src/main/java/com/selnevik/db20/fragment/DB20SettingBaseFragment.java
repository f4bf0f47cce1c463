package com.selnevik.db20.fragment;

/**
 * Base of the DB20 settings sub-screens, which are opened from the settings menu on the back
 * stack. Back goes up one level and always consumes the key.
 */
public class DB20SettingBaseFragment extends DB20BaseFragment {

	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return true;
	}
}
