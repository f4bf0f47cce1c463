/*
 * Runs the doorbell ringtone screen. It shows the cached ring index as a tune name, offers a
 * RingtongWheel popup to pick another, plays previews through a SoundPool, and sends the confirmed
 * index with sendSetRingIndex. onCreateView sets up the title bar and views and builds the
 * SoundPool, and onResume turns the cached gid + "ring_index" into the label and index. The wheel
 * calls back twice: onPositionCallBack stops the current preview and plays the tune at a position,
 * and onPickCallBack confirms a choice. The last stream id sits in static i, which is stopped in
 * onStop, and the pool is released in onDestroy.
 */
package com.selnevik.db20.fragment;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.RecvIOCtrlRESP;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.view.RingtongWheel;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

/**
 * 铃声选择
 */
public class DB20RingtongFragment extends DB20SettingBaseFragment {
    private static final Log LOG = Log.getLog();
    private View view;
    private TextView ringingshow;
    private FragmentManager ftm;
    private SwitchButton remoteUnlockBtn;
    private RelativeLayout actionCenterName;
    private RingtongWheel menuWindow;
    /**
     * Starting position for the wheel. It is 0 until showImage sets it from the cache.
     */
    private int index = 0;
    private SoundPool soundPool;
    /**
     * Static, so every instance shares it. It holds the stream id returned by the last play call
     * and starts at 1.
     */
    public static int i = 1;
    /**
     * Raw resource id chosen by getBoFangNum. For a position outside 0..3 it keeps its previous
     * value.
     */
    int temp = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.db20_frag_ringtone, null);
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        hideMainBottom();
        findViews();
        // The pool allows one playing stream and plays on the music stream.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getBellIndel();

    }

    /**
     * initActionBar
     */
    private void initActionTitle() {
        setActionTitle();
        ImageButton myimagebtn = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);

        RelativeLayout background = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        background.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));

        myimagebtn.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        TextView mytext = (TextView) getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
        mytext.setText(com.module.base.R.string.db20_ringtone);
        mytext.setTextColor(getResources().getColor(R.color.color_1C2229));
        mytext.setVisibility(View.VISIBLE);
        myimagebtn.setOnClickListener(this);
    }

    private void findViews() {
        actionCenterName = (RelativeLayout) view.findViewById(R.id.ringingRelat);
        ringingshow = (TextView) view.findViewById(R.id.ringingshow);
        remoteUnlockBtn = (SwitchButton) view.findViewById(R.id.remoteUnlockBtn);
        actionCenterName.setOnClickListener(this);
        remoteUnlockBtn
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ringingRelat:
                // The wheel opens at index, and it reports positions and the final pick through
                // onPositionCallBack and onPickCallBack.
                menuWindow = new RingtongWheel(getActivity(), this, index);
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            case R.id.db20_action_menuAndback:
                ftm.popBackStack();
                break;

            default:
                break;
        }
    }

    protected void showImage(int position) {

        // index is recorded even for positions outside 0..3, where the label is left unchanged.
        // The tune names are fixed in code, e.g. 2 shows "Vision in sleep".
        index = position;
        switch (position) {
            case 0:
                ringingshow.setText("Seasons");
                break;
            case 1:
                ringingshow.setText("The Mapmaker");
                break;
            case 2:
                ringingshow.setText("Vision in sleep");
                break;
            case 3:
                ringingshow.setText("Wolves");
                break;
        }
    }

    /**
     * 播放声音
     */
    public void getBoFangNum(int position) {
        switch (position) {

            case 0:
                temp = com.module.base.R.raw.sound1;
                break;
            case 1:
                temp = com.module.base.R.raw.sound2;
                break;
            case 2:
                temp = com.module.base.R.raw.sound3;
                break;
            case 3:
                temp = com.module.base.R.raw.sound3;
                break;
        }
        //加载声音资源
        soundPool.load(getActivity(), temp, 1);
        //异步需要等待加载完成后才能播放音乐
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool arg0, int soundID, int arg2) {
                //播放
                if (arg2 == 0) {
                    i = arg0.play(soundID, (float) 0.8, (float) 0.8, 16, 0, 1);
                }
            }
        });

    }

    /**
     * 播放停止
     */
    public void getStop() {
        soundPool.stop(i);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the preview when the screen leaves the foreground, so sound doesn't keep playing.
        getStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released last. After this the pool can no longer load or play.
        soundPool.release();
    }

    /**
     * The label takes the wheel's text directly, and index is not changed here. The wheel
     * therefore opens at the old position until showImage runs again.
     */
    public void onPickCallBack(int index, String str) {
        ringingshow.setText(str);
        setBellIndel(index);
    }


    public void onPositionCallBack(int index) {
        // The running preview is stopped before the next one loads, so two tunes don't overlap.
        getStop();
        getBoFangNum(index);
    }

    private void getBellIndel() {
        // For example, "2" calls showImage(2). An empty or missing value leaves the label and
        // index as they were, and non-numeric text makes parseInt throw.
        String ring = mMemoryCache.get(gid + "ring_index");
        if (!TextUtils.isEmpty(ring)) showImage(Integer.parseInt(ring));
    }

    private void setBellIndel(int index) {
        sendSetRingIndex(index);
    }

    @Override
    public void onEventMainThread(RecvIOCtrlRESP resp) {
    }
}
