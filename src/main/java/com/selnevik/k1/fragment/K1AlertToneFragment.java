/*
 * Lets the user pick one of six alert tones for the device, previews the choice, and saves it when
 * leaving. Six rows map to positions 0 to 5: showImageByPosition marks the row and records
 * prompt_index, the click handler stores the matching localized label in tone, and playMusic
 * rebuilds a MediaPlayer for that index. Position 0 plays the system default notification sound,
 * and positions 1 to 5 play raw resources. On back, a changed label is sent with the other push
 * settings through sendPushEmailTone, and prompt_index is cached for the device gid.
 */
package com.selnevik.k1.fragment;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.selnevik.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class K1AlertToneFragment extends k1SettingBaseFragment implements View.OnClickListener {
    private View view;
    /**
     * Check-mark images in row order: star, wave, hello, silk, warning, woof. An index into this
     * list is the same index used for prompt_value and prompt_index.
     */
    private List<ImageView> iv_list = new ArrayList<ImageView>();
    private List<String> email_list = new ArrayList<String>();
    private ImageView star_iv;
    private ImageView wave_iv ,hello_iv,silk_iv,warning_iv,woof_iv;
    private RelativeLayout hello_rl, silk_rl,star_rl,warning_rl,wave_rl ,woof_rl;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    /**
     * Playback volume applied to both channels, a tenth of full scale.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Raw sounds for positions 1 to 5. Position p plays sound[p - 1], because position 0 uses the
     * system default.
     */
    private static Integer[] sound = new Integer[]{R.raw.classic,R.raw.bleep,R.raw.flow,R.raw.warningalarm,R.raw.woof};
    /**
     * Label of the chosen tone, compared against and sent as the localized text from prompt_value.
     */
    private String tone;
    /**
     * Position last passed to showImageByPosition. It selects the sound to preview and is cached
     * on back.
     */
    private int prompt_index;
    private String[] prompt_value;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.k1_fragment_set_alerttone, null);
        initView();
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 初始化actionbar 右侧的图片为不可见
    private void initActionTitle() {
        ImageButton action_menuAndback = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView action_center_tx = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        action_center_tx.setVisibility(View.VISIBLE);
        action_center_tx.setText(com.module.base.R.string.k1_set_prompt);
        action_menuAndback.setImageResource(R.drawable.k1_settings_white_back);
        action_menuAndback.setOnClickListener(this);

        ImageButton acticon_right_right_image = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        acticon_right_right_image.setImageResource(R.drawable.selnevik_pt180_ic_ok);
        acticon_right_right_image.setColorFilter(getResources().getColor(com.module.base.R.color.white));
        acticon_right_right_image.setVisibility(View.GONE);
        acticon_right_right_image.setOnClickListener(this);
    }

    private void initView() {
        star_rl = (RelativeLayout) view.findViewById(R.id.star_rl);
        star_iv = (ImageView) view.findViewById(R.id.star_iv);
        wave_rl = (RelativeLayout) view.findViewById(R.id.wave_rl);
        wave_iv = (ImageView) view.findViewById(R.id.wave_iv);
        hello_rl = (RelativeLayout) view.findViewById(R.id.hello_rl);
        hello_iv = (ImageView) view.findViewById(R.id.hello_iv);
        silk_rl = (RelativeLayout) view.findViewById(R.id.silk_rl);
        silk_iv = (ImageView) view.findViewById(R.id.silk_iv);
        warning_rl = (RelativeLayout) view.findViewById(R.id.warning_rl);
        warning_iv = (ImageView) view.findViewById(R.id.warning_iv);
        woof_iv = (ImageView) view.findViewById(R.id.woof_iv);
        woof_rl = (RelativeLayout) view.findViewById(R.id.woof_rl);

        star_rl.setOnClickListener(this);
        wave_rl.setOnClickListener(this);
        hello_rl.setOnClickListener(this);
        silk_rl.setOnClickListener(this);
        warning_rl.setOnClickListener(this);
        woof_rl.setOnClickListener(this);

        iv_list.add(star_iv);
        iv_list.add(wave_iv);
        iv_list.add(hello_iv);
        iv_list.add(silk_iv);
        iv_list.add(warning_iv);
        iv_list.add(woof_iv);


        // Labels follow the same order as iv_list, so a label's index doubles as its row position.
        prompt_value = new String[]{getString(com.module.base.R.string.pt180_set_Default), getString(com.module.base.R.string.pt180_set_classic),
                getString(com.module.base.R.string.pt180_set_bleep),getString(com.module.base.R.string.pt180_set_flow),getString(com.module.base.R.string.pt180_set_warning),getString(com.module.base.R.string.pt180_set_woof)};
        tone = mApp.pBean.getTone();

        // An empty saved tone falls back to the default label. A saved label matching none of the
        // six, such as text in another language, leaves the check marks as laid out and
        // prompt_index at 0.
        if(tone == null || tone.length() == 0){
            tone = prompt_value[0];
            showImageByPosition(0);
        }else{
            if (tone.equals(prompt_value[0])){
                showImageByPosition(0);
            }else if (tone.equals(prompt_value[1])){
                showImageByPosition(1);
            }else if (tone.equals(prompt_value[2])){
                showImageByPosition(2);
            }else if (tone.equals(prompt_value[3])){
                showImageByPosition(3);
            }else if (tone.equals(prompt_value[4])){
                showImageByPosition(4);
            }else if (tone.equals(prompt_value[5])){
                showImageByPosition(5);
            }
        }
    }

    @Override
    public boolean onBack() {
        // The request is sent only when nothing was saved or the chosen label differs from the
        // saved one, with the other push flags passed through unchanged. The index is cached
        // either way, and true is returned without calling the base onBack.
        String alertTone;
        alertTone = mApp.pBean.getTone();
        String id = mApp.pBean.getGid();
        String pushEmail = mApp.pBean.getEmailEn();
        String pushSms = mApp.pBean.getSmshEn();
        String appPush = mApp.pBean.getNotifyEn();
        if(alertTone == null || !alertTone.equals(tone)){
            sendPushEmailTone(id,tone,appPush,pushEmail,pushSms);
        }
        mApp.getCache().setPusMsgRingtone(id, prompt_index +"");
        getFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.module.cloud.R.id.action_menuAndback:
                // The back button goes through onBack so the save logic runs.
                onBack();
                break;
            case R.id.star_rl:
                showImageByPosition(0);
                // The row is marked first because playMusic reads the prompt_index that
                // showImageByPosition sets.
                tone = prompt_value[0];
                playMusic();
                break;
            case R.id.wave_rl:
                showImageByPosition(1);
                tone = prompt_value[1];
                playMusic();
                break;
            case R.id.hello_rl:
                showImageByPosition(2);
                tone = prompt_value[2];
                playMusic();
                break;
            case R.id.silk_rl:
                showImageByPosition(3);
                tone = prompt_value[3];
                playMusic();
                break;
            case R.id.warning_rl:
                showImageByPosition(4);
                tone = prompt_value[4];
                playMusic();
                break;
            case R.id.woof_rl:
                showImageByPosition(5);
                tone = prompt_value[5];
                playMusic();
                break;
        }
    }

    /**
     * Any previous player is stopped and released first, so each tap builds a fresh player for the
     * current prompt_index.
     */
    private void playMusic() {
        if (mediaPlayer != null) {
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        initBeepSound(prompt_index);
    }

    /**
     * @param position iv_list's position
     * @return iv_list's position
     */
    private int showImageByPosition(int position) {
        // Setting the index here keeps prompt_index in step with the visible check mark for every
        // caller.
        prompt_index = position;
        for (ImageView imageView : iv_list) {
            imageView.setVisibility(View.INVISIBLE);
        }
        iv_list.get(position).setVisibility(View.VISIBLE);
        return position;
    }

    @Override
    public void onStop() {
        // Releasing here stops a preview from playing once the screen is no longer visible.
        if (mediaPlayer != null) {
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }

    /**
     * Nothing plays unless the ringer is in normal mode; in silent or vibrate mode no player is
     * created. The player is prepared synchronously and started at once. An IOException while
     * loading releases it and leaves mediaPlayer null, so the final check skips start.
     */
    private void initBeepSound(int pos) {
        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        if (playBeep && mediaPlayer == null) {
            // The hardware volume keys then adjust the music stream that the preview uses.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            try {//判断当前的声音选项是不是默认值，如果不是就获取本地声音路径
                if (pos == 0) {
                    mediaPlayer.setDataSource(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } else {//将raw资源文件描述符赋值给mediaPlayer来播放
                    // Example: pos 3 (silk row) opens sound[2], the flow resource. The descriptor
                    // is closed in finally, after setDataSource has taken its offset and length.
                    AssetFileDescriptor file = getResources().openRawResourceFd(sound[pos - 1]);
                    try {
                        mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                    } finally {
                        file.close();
                    }
                }


                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    private void stopSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * When the beep has finished playing, rewind it.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
}
