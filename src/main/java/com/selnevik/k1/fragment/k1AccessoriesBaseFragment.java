package com.selnevik.k1.fragment;

/**
 * Base of the accessory screens (adding, pairing guides, help pages). Back leaves the screen by
 * popping the back stack.
 */
public class k1AccessoriesBaseFragment extends K1BaseFragment {
    @Override
    public boolean onBack() {
        getFragmentManager().popBackStack();
        return true;
    }
}
