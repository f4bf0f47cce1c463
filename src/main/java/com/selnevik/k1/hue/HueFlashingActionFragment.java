/*
 * Lets the user pick either a flashing duration or a fade effect, depending on the "mode"
 * argument. The choice is written into the shared mApp.k1HueSettingBean, then the fragment pops
 * itself. onCreate reads the mode, and onCreateView takes over the activity's shared title bar and
 * shows one of two option groups with the current value ticked. Each option tap updates the bean
 * and goes back, leaving the value in that shared bean.
 */
package com.selnevik.k1.hue;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.k1.fragment.k1SettingBaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class HueFlashingActionFragment extends k1SettingBaseFragment implements
        OnClickListener {
    private static final Log LOG = Log.getLog();

    private View view;
    private FragmentManager ftm;
    private ImageButton actionBack;

    private LinearLayout action_rlt, flashing_rlt;
    private RelativeLayout fade_in_rlt, fade_out_rlt, minute_1_rlt,
            minute_3_rlt, minute_5_rlt;
    private ImageView fade_in_iv, fade_out_iv, minute_1_iv, minute_3_iv,
            minute_5_iv;
    private int hueID;

    private String hueMode;

    private TextView titleName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hueID = mApp.K1HueBean.getHueID();
        // Callers must pass a "mode" string in the arguments, because itinView calls equals on it.
        hueMode = getArguments().getString("mode");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.hue_fashing_action_fragment, null);
        ftm = getActivity().getSupportFragmentManager();

        initActionTitle();
        itinView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks the title bar views up in the activity's layout, not this fragment's view, so these
     * changes stay on the shared bar. The back image is routed to this fragment's onClick and the
     * right-hand image is hidden.
     */
    private void initActionTitle() {
        RelativeLayout actionTitle;
        actionTitle = (RelativeLayout) getActivity().findViewById(
                com.module.cloud.R.id.action_title_background);

        actionBack = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);

        titleName = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        actionBack.setImageResource(R.drawable.k1_settings_white_back);
        actionBack.setOnClickListener(this);
        ImageButton actionRight = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        actionRight.setVisibility(View.GONE);

    }

    private void itinView() {
        action_rlt = (LinearLayout) view.findViewById(R.id.action_rlt);
        flashing_rlt = (LinearLayout) view.findViewById(R.id.flashing_rlt);
        minute_1_rlt = (RelativeLayout) view.findViewById(R.id.hue_1_minute_rl);
        minute_3_rlt = (RelativeLayout) view.findViewById(R.id.hue_3_minute_rl);
        minute_5_rlt = (RelativeLayout) view.findViewById(R.id.hue_5_minute_rl);
        fade_in_rlt = (RelativeLayout) view.findViewById(R.id.hue_fade_in_rl);
        fade_out_rlt = (RelativeLayout) view.findViewById(R.id.hue_fade_out_rl);
        minute_1_rlt.setOnClickListener(this);
        minute_3_rlt.setOnClickListener(this);
        minute_5_rlt.setOnClickListener(this);
        fade_in_rlt.setOnClickListener(this);
        fade_out_rlt.setOnClickListener(this);
        minute_1_iv = (ImageView) view.findViewById(R.id.minute1_select_iv);
        minute_3_iv = (ImageView) view.findViewById(R.id.minute3_select_iv);
        minute_5_iv = (ImageView) view.findViewById(R.id.minute5_select_iv);
        fade_in_iv = (ImageView) view.findViewById(R.id.fade_in_select_iv);
        fade_out_iv = (ImageView) view.findViewById(R.id.fade_out_select_iv);
        // Used only in the fade branch below.
        int hue_effect = mApp.k1HueSettingBean.getHueEffect();

        // mode "10" shows the flashing duration options
        if (hueMode.equals("10")) {
            action_rlt.setVisibility(View.GONE);
            flashing_rlt.setVisibility(View.VISIBLE);
            titleName.setText(com.module.base.R.string.selnevik_hue_flashint);

            int hue_duration = mApp.k1HueSettingBean.getHueDuration();
            // Durations 5 and 3 tick their own rows; any other value ticks 1 minute, for example 4
            // or 0.
            if (hue_duration == 5) {
                minute_5_iv.setVisibility(View.VISIBLE);
            } else if (hue_duration == 3) {
                minute_3_iv.setVisibility(View.VISIBLE);
            } else {
                minute_1_iv.setVisibility(View.VISIBLE);
            }

        } else {
            action_rlt.setVisibility(View.VISIBLE);
            flashing_rlt.setVisibility(View.GONE);
            titleName.setText(com.module.base.R.string.selnevik_hue_action);
            // Effect 2 ticks fade in and 3 ticks fade out. Any other value, such as 1, ticks
            // nothing.
            if (hue_effect == 2) {
                fade_in_iv.setVisibility(View.VISIBLE);
            } else if (hue_effect == 3) {
                fade_out_iv.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The id is that of the title bar's back button set up in initActionTitle.
            case R.id.action_menuAndback:
                ftm.popBackStack();
                break;
            case R.id.hue_1_minute_rl:
                // A duration is saved only while the effect is 1. With effect 2, for example,
                // tapping a duration leaves it unchanged and just goes back. The 3 and 5 minute
                // rows below follow the same rule.
                int hue_mode_1 = mApp.k1HueSettingBean.getHueEffect();
                if (hue_mode_1 == 1) {
                    mApp.k1HueSettingBean.setHueDuration(1);
                }

                ftm.popBackStack();
                break;
            case R.id.hue_3_minute_rl:

                int hue_mode_2 = mApp.k1HueSettingBean.getHueEffect();
                if (hue_mode_2 == 1) {
                    mApp.k1HueSettingBean.setHueDuration(3);
                }

                ftm.popBackStack();
                break;
            case R.id.hue_5_minute_rl:
                int hue_mode_m5 = mApp.k1HueSettingBean.getHueEffect();
                if (hue_mode_m5 == 1) {
                    mApp.k1HueSettingBean.setHueDuration(5);
                }

                ftm.popBackStack();
                break;
            case R.id.hue_fade_in_rl:
                // Changing the effect to 2 or 3 means later duration taps no longer save until the
                // effect is set back to 1 elsewhere.
                mApp.k1HueSettingBean.setHueEffect(2);

                ftm.popBackStack();
                break;
            case R.id.hue_fade_out_rl:
                mApp.k1HueSettingBean.setHueEffect(3);

                ftm.popBackStack();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
