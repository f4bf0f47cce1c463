/*
 * Base for settings screens whose back press pops the fragment back stack and reports it handled.
 */
package com.selnevik.pt180.fragment;

public class SettingBaseFragment extends PT180BaseFragment {
    public SettingBaseFragment() {
    }

    @Override
    public boolean onBack() {
        getFragmentManager().popBackStack();
        return true;
    }
}
