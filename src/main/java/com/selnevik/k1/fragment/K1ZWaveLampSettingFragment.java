/*
 * Shows the Z-Wave lamp settings layout under the shared action bar. The title is set, the
 * right-hand action button is hidden, and both the back arrow and the back action pop the fragment
 * back stack.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.selnevik.R;

/**
 * Z-Wave lamp SettingFragment
 */
public class K1ZWaveLampSettingFragment extends K1BaseFragment implements View.OnClickListener {

    private View view;

    private ImageButton actionBack;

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
        view = inflater.inflate(R.layout.k1_fragment_z_wave_lamp_setting, null);
        initView();
        // Runs after the view is inflated; it sets the shared title, hooks up the back arrow and
        // hides the right-hand button.
        initActionTitle();
        return view;
    }

    private void initActionTitle() {
        showActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);
        TextView titleName = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        titleName.setVisibility(view.VISIBLE);
        // Uses the same title string resource as the locker settings screen.
        titleName.setText(com.module.base.R.string.tv_add_accessory_lockeri);
        actionBack.setOnClickListener(this);
        ImageButton actionRight = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        actionRight.setVisibility(view.GONE);
    }

    private void initView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow pops the back stack directly and does not go through onBack.
            case com.module.cloud.R.id.action_menuAndback:
                getFragmentManager().popBackStack();
                break;
        }

    }

    @Override
    public boolean onBack() {

        // Pops the back stack before the base class handles the back action.
        getFragmentManager().popBackStack();
        return super.onBack();
    }
}
