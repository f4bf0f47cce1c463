/*
 * Handles back by popping the fragment back stack and returning true to report it as consumed.
 */
package com.selnevik.k1.fragment;

public class k1SettingBaseFragment extends K1BaseFragment {
    @Override
    public boolean onBack() {
        getFragmentManager().popBackStack();
        return true;
    }
}
