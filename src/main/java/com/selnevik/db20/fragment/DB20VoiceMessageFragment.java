/*
 * Shows the voice message settings page inside the hosting activity. onCreateView inflates the
 * page and calls hideMainBottom and showActionTitle. initActionTitle then restyles the title bar,
 * which belongs to the activity layout and not to this fragment. Back, by arrow or by key through
 * DB20SettingBaseFragment, pops one entry off the back stack.
 */
package com.selnevik.db20.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.selnevik.selnevik.R;

/**
 * Voice message screen of the doorbell settings (Settings > Voice message). It shows the title bar
 * with the back arrow, which returns to the settings menu, and the voice message label.
 */
public class DB20VoiceMessageFragment extends DB20SettingBaseFragment implements View.OnClickListener {

    private View view;
    private FragmentManager ftm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.db20_frag_voice_message, null);
        ftm = getActivity().getSupportFragmentManager();
        hideMainBottom();
        showActionTitle();
        initActionTitle();
        TextView message = (TextView) view.findViewById(R.id.db20_voice_message_tv);
        message.setText(com.module.base.R.string.db20_voicemsg);
        return view;
    }

    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
        setActionTitle();
        // These views are looked up in the activity, not in view, because the title bar is part of
        // the activity layout. The icon, colours and listener set here stay on it until something
        // else changes them.
        ImageButton back = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        RelativeLayout background = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        background.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        back.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        TextView title = (TextView) getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
        title.setText(com.module.base.R.string.db20_set_voice_message);
        title.setTextColor(getResources().getColor(R.color.color_1C2229));
        title.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.db20_action_menuAndback) {
            // Pops the activity's back stack, as onBack in DB20SettingBaseFragment does, so the
            // arrow and the back key lead to the same screen.
            ftm.popBackStack();
        }
    }
}
