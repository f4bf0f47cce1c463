/*
 * Shows the DB20 settings menu: ten rows, each opening its own settings screen in the activity's
 * db20_frame container. Every row goes through the same replace transaction with a fade and a
 * back-stack entry, so popping that entry returns to this menu. The title bar and status bar
 * belong to the host activity and are styled here: the title each time the view is created, the
 * status bar on every resume. Leaving the menu goes through onBack, which asks DB20MainActivity to
 * show fragment 0, or through the title's back arrow, which calls DB20Finish.
 */
package com.selnevik.db20.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

/**
 * Relies on DB20BaseFragment for the title helpers and DB20Finish, and on the host being a
 * DB20MainActivity for onBack.
 */
public class DB20SettingFragment extends DB20BaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private FragmentManager ftm;
    /**
     * One row per settings screen; each is looked up in onCreateView and sends its clicks to
     * onClick, which tells them apart by view id.
     */
    private LinearLayout settingLinearGeneral, settingLinearVoiceMessage,
            settingLinearRingtone, settingLinearPIR, settingLinearNetwork,
            settingLinearTimesyn, settingLinearOthers, setting_notification,
            settingLinearLinkedChime, settingHubSos;

    View.OnClickListener onclick1 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View viewClick;
        // Inflated against the container without attaching, because the fragment manager attaches
        // the returned view itself.
        viewClick = inflater.inflate(R.layout.db20_frag_setting, container,false);
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        initActionTitle();
        showMainBottom();

        settingLinearGeneral = (LinearLayout) viewClick.findViewById(R.id.settingLinearGeneral);
        settingLinearVoiceMessage = (LinearLayout) viewClick.findViewById(R.id.settingLinearVoiceMessage);
        settingLinearRingtone = (LinearLayout) viewClick.findViewById(R.id.settingLinearRingtone);
        settingLinearPIR = (LinearLayout) viewClick.findViewById(R.id.settingLinearPIR);
        settingLinearNetwork = (LinearLayout) viewClick.findViewById(R.id.settingLinearNetwork);
        settingLinearTimesyn = (LinearLayout) viewClick.findViewById(R.id.settingLinearTimesyn);
        settingLinearOthers = (LinearLayout) viewClick.findViewById(R.id.settingLinearOthers);
        setting_notification = (LinearLayout) viewClick.findViewById(R.id.setting_notification);
        settingLinearLinkedChime = (LinearLayout) viewClick.findViewById(R.id.settingLinearLinkedChime);
        settingHubSos = (LinearLayout) viewClick.findViewById(R.id.settingHubSos);

        // All ten rows share this fragment as their listener; each of their ids has its own case
        // in onClick.
        settingHubSos.setOnClickListener(this);
        settingLinearGeneral.setOnClickListener(this);
        settingLinearVoiceMessage.setOnClickListener(this);
        settingLinearNetwork.setOnClickListener(this);
        settingLinearRingtone.setOnClickListener(this);
        settingLinearPIR.setOnClickListener(this);
        settingLinearTimesyn.setOnClickListener(this);
        settingLinearOthers.setOnClickListener(this);
        setting_notification.setOnClickListener(this);
        settingLinearLinkedChime.setOnClickListener(this);
        return viewClick;
    }

    /**
     * Styles the host activity's title bar with a back-arrow icon, a bold white 22 sp settings
     * label and a back click that calls DB20Finish. The views are found through getActivity()
     * because they sit in the activity layout, not in this fragment's.
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById( R.id.db20_action_title_background);
        ImageButton menuAndback = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        menuAndback.setImageResource(R.drawable.pt180_ic_left_back);

        TextView menuAndback_leftName = (TextView) getActivity().findViewById( R.id.db20_action_menuAndback_leftName);
        menuAndback_leftName.setText(com.module.base.R.string.db20_setting);
        menuAndback_leftName.setTextSize(22);
        menuAndback_leftName.setTextColor(getResources().getColor(R.color.color_ffffff));
        menuAndback_leftName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        menuAndback_leftName.setVisibility(View.VISIBLE);
        menuAndback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DB20Finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The status bar is restyled on every resume, so the dark color_1C2229 comes back when a
     * sub-screen that changes it is popped, such as DB20TimeFragment with its light color_f0f0f0.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_1C2229);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(),444451);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Opens the sub-screen for the clicked row. For example, tapping settingLinearTimesyn replaces
     * the content of db20_frame with a new DB20TimeFragment, fades it in and records the step on
     * the back stack, so back returns here.
     */
    @Override
    public void onClick(View v) {
        // A transaction is started for every click; for an id with no case it is simply never
        // committed.
        FragmentTransaction ftr = ftm.beginTransaction();
        switch (v.getId()) {
            case R.id.settingLinearGeneral:
                DB20GeneralFragment db20GeneralFragment = new DB20GeneralFragment();
                ftr.replace(R.id.db20_frame, db20GeneralFragment);
                ftr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The unnamed back-stack entry is what lets a back press restore this menu;
                // without it, back would not return here.
                ftr.addToBackStack(null);
                ftr.commit();
                break;
            case R.id.settingLinearVoiceMessage:
                DB20VoiceMessageFragment db20VoiceMessageFragment = new DB20VoiceMessageFragment();
                ftr.replace(R.id.db20_frame, db20VoiceMessageFragment);
                ftr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ftr.addToBackStack(null);
                ftr.commit();
                break;
            case R.id.settingLinearRingtone:
                DB20RingtongFragment db20RingtongFragment = new DB20RingtongFragment();
                ftr.replace(R.id.db20_frame, db20RingtongFragment);
                ftr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ftr.addToBackStack(null);
                ftr.commit();
                break;
            case R.id.settingLinearPIR:
                DB20MotionSensorFragment db20MotionSensorFragment = new DB20MotionSensorFragment();
                ftr.replace(R.id.db20_frame, db20MotionSensorFragment);
                ftr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ftr.addToBackStack(null);
                ftr.commit();
                break;
            case R.id.settingLinearTimesyn:
                DB20TimeFragment db20TimeFragment = new DB20TimeFragment();
                ftr.replace(R.id.db20_frame, db20TimeFragment);
                ftr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ftr.addToBackStack(null);
                ftr.commit();
                break;
            case R.id.settingLinearNetwork:
                DB20NetWorkFragment db20NetWorkFragment = new DB20NetWorkFragment();
                ftr.replace(R.id.db20_frame, db20NetWorkFragment);
                ftr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ftr.addToBackStack(null);
                ftr.commit();
                break;
            case R.id.settingLinearOthers:
                DB20OtherFragment db20OtherFragment = new DB20OtherFragment();
                ftr.replace(R.id.db20_frame, db20OtherFragment);
                ftr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ftr.addToBackStack(null);
                ftr.commit();
                break;
            case R.id.setting_notification:
                DB20NotificationFragment DB20NotificationFragmentFragment = new DB20NotificationFragment();
                ftr.replace(R.id.db20_frame, DB20NotificationFragmentFragment);
                ftr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ftr.addToBackStack(null);
                ftr.commit();
                break;
            case R.id.settingLinearLinkedChime:
                DB20LinkedChimeFragment db20LinkedChimeFragment = new DB20LinkedChimeFragment();
                ftr.replace(R.id.db20_frame, db20LinkedChimeFragment);
                ftr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ftr.addToBackStack(null);
                ftr.commit();
                break;
            case R.id.settingHubSos:
                DB20HubSosFragment db20HubSosFragment = new DB20HubSosFragment();
                ftr.replace(R.id.db20_frame, db20HubSosFragment);
                ftr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ftr.addToBackStack(null);
                ftr.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Handles back for this screen by asking the host to show fragment 0, and returns true to mark
     * the event as consumed; the cast fails if the host is not a DB20MainActivity.
     */
    public boolean onBack() {
        ((DB20MainActivity)getActivity()).startFragment(0);
        return true;
    }
}
