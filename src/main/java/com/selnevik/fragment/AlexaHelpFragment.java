/*
 * Plays a bundled help video full screen and, when it ends, shows an overlay with a replay
 * control. Tapping the skills text switches to a second raw video and swaps that text for a finish
 * button, which opens the device list through startDevicesListFragment. The title bar is hidden on
 * creation and the activity's content frame is repainted; onBack shows the title bar again and
 * pops the back stack. videoPath holds the clip last chosen, so replay repeats whichever video is
 * current.
 */
package com.selnevik.fragment;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.custom.fullvideoview.FullVideoView;
import com.selnevik.selnevik.R;

public class AlexaHelpFragment extends SelnevikBaseFragment {

    private View view;
    private FullVideoView videoView;
    /**
     * Path used by replay; it starts as the control clip and becomes the skills clip once the
     * skills text is tapped.
     */
    private String videoPath;
    private Button selnevik_alexa_finish, alexaHelp;
    private TextView cloudTime, selnevik_alexa_skills, cloudExpDay;
    private FrameLayout contentframe;
    private RelativeLayout selnevik_play_end_rlt;
    private FragmentManager ftm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ftm = getActivity().getSupportFragmentManager();
        // Fragment callbacks run onCreateView before onActivityCreated, so onCreateView builds the
        // same URI itself and this field is ready by the time replay can be tapped.
        videoPath = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + com.module.base.R.raw.alexa_skill_control).toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.view = inflater
                .inflate(R.layout.selnevik_frag_amazonalexa_help, null);
        initActionTitle();
        // The shared title bar is hidden while the video plays; onBack is the path that shows it
        // again.
        hideActionTitle();
        initView();

        videoView = (FullVideoView) view.findViewById(R.id.alexa_videoView);
        String uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + com.module.base.R.raw.alexa_skill_control).toString();
        videoView.setVideoPath(uri);

        // The end-of-video overlay appears only on completion and is hidden again when either clip
        // restarts.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                selnevik_play_end_rlt.setVisibility(View.VISIBLE);
            }
        });
        videoView.seekTo(0);
        videoView.requestFocus();
        videoView.start();

        return this.view;
    }

    private void initActionTitle() {

        // Repaints the activity's content frame, not this fragment's layout, so the background
        // stays after this screen is popped.
        contentframe = (FrameLayout) getActivity().findViewById(
                R.id.content_frame);
        Drawable left_drawable = getResources()
                .getDrawable(R.drawable.pt180_main_background);
        contentframe.setBackgroundDrawable(left_drawable);
    }

    private void initView() {
        ImageView amazon_back = (ImageView) this.view.findViewById(R.id.selnevik_alexa_back);
        ImageView amazon_back2 = (ImageView) this.view.findViewById(R.id.selnevik_alexa_back2);
        ImageView selnevik_replay_imgv = (ImageView) this.view.findViewById(R.id.selnevik_replay_imgv);
        selnevik_play_end_rlt = (RelativeLayout) this.view.findViewById(R.id.selnevik_play_end_rlt);
        selnevik_alexa_skills = (TextView) this.view.findViewById(R.id.selnevik_alexa_skills);
        selnevik_alexa_finish = (Button) this.view.findViewById(R.id.selnevik_alexa_finish);
        selnevik_alexa_finish.setOnClickListener(this);
        amazon_back.setOnClickListener(this);
        selnevik_alexa_skills.setOnClickListener(this);
        amazon_back2.setOnClickListener(this);
        selnevik_replay_imgv.setOnClickListener(this);
        selnevik_play_end_rlt.setOnClickListener(this);

        TextView selnevik_alexa_skills = (TextView) view.findViewById(R.id.selnevik_alexa_skills);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selnevik_replay_imgv:
                // Reloads the path before seeking, so replay restarts whichever clip was last
                // selected.
                videoView.setVideoPath(videoPath);

                videoView.seekTo(0);
                videoView.requestFocus();
                videoView.start();
                selnevik_play_end_rlt.setVisibility(View.GONE);
                break;
            case R.id.selnevik_alexa_skills:
                // Stores the new path so that a later replay repeats this clip; the finish button
                // only becomes visible from this point.
                videoPath = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + com.module.base.R.raw.alexa_skills_enable).toString();
                videoView.setVideoPath(videoPath);
                videoView.seekTo(0);
                videoView.requestFocus();
                videoView.start();
                selnevik_alexa_finish.setVisibility(View.VISIBLE);
                selnevik_alexa_skills.setVisibility(View.GONE);
                selnevik_play_end_rlt.setVisibility(View.GONE);
                break;
            case R.id.selnevik_alexa_finish:
                startDevicesListFragment();
                break;
            case R.id.selnevik_alexa_back:
                onBack();
                break;
            case R.id.selnevik_alexa_back2:
                onBack();
                break;
        }
    }

    /**
     * Restores the title bar hidden in onCreateView and pops the back stack, always reporting the
     * back press as handled.
     */
    @Override
    public boolean onBack() {
        showActionTitle();
        ftm.popBackStack();
        return true;
    }
}
