/*
 * Shows the Z-Wave password management screen with two rows: one opens the change-password screen
 * and the other opens the forgotten-password screen. onCreateView inflates the layout and wires
 * the rows, then shows and fills the activity's shared action bar with a title and a back button.
 * The fragment registers with the event bus in onCreate and unregisters in onDestroy, so the two
 * calls stay paired over its life. Back, from the action bar button, pops the fragment back stack.
 */
package com.selnevik.k1.zwave;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class K1ZwaveNetworkManPwdFragment extends K1BaseFragment implements
        View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private View view;
    private ImageButton actionBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
        // Issued once per fragment creation, before any view exists.
        sendGetAlarmDelay();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.k1zwave_manage_pwd, null);
        initView();
        showActionTitle();
        initActionTitle();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initActionTitle() {
        // These views belong to the activity, not this fragment. Every screen that reuses the
        // action bar has to reset its title, icon, listener and right-hand button in the same way.
        actionBack = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);
        TextView title = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setText(com.module.base.R.string.k1_setting_z_wave_pwd);
        actionBack.setImageResource(R.drawable.k1_settings_white_back);
        actionBack.setOnClickListener(this);
        ((ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image)).setVisibility(View.GONE);
    }

    private void initView() {
        RelativeLayout l1 = (RelativeLayout) view.findViewById(R.id.management_change_pwd_rl);
        RelativeLayout l2 = (RelativeLayout) view.findViewById(R.id.management_forgot_rl);

        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace swaps out whatever occupies content_frame, and addToBackStack lets a
                // back press bring this screen back.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                k1ZwaveChangePwdFragment mFragment = new k1ZwaveChangePwdFragment();
                ft.replace(R.id.content_frame, mFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                k1ZwaveForgotPwdFragment mFragment = new k1ZwaveForgotPwdFragment();
                ft.replace(R.id.content_frame, mFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {

        // Only the action bar back button is routed here; the two rows have their own listeners.
        if (v.getId() == com.module.cloud.R.id.action_menuAndback) {
            onBack();
        }
    }

    @Override
    public boolean onBack() {
        // The pop is requested before the base class's onBack runs, and that method's result is
        // returned.
        getFragmentManager().popBackStack();
        return super.onBack();
    }

}
