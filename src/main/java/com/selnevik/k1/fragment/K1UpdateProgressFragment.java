/*
 * Shows firmware update progress for the current account's device as a round progress bar and a
 * pulsing image, driven by stage and result strings kept in mMemoryCache under the current gid.
 * While isCheck is true, each ResponseMessageEvent makes updateViewDevice choose a target
 * (indexMax) and a step delay. runnable2 then moves progress one point per tick toward that
 * target. When progress reaches 100, a LEARN_Finish message reaches the handler, which opens the
 * success dialog from showBuild; its OK button calls K1Finish. isCheck is set in onResume and
 * cleared in onStop or once the dialog is triggered, and onDestroy drops all pending callbacks and
 * messages.
 */
package com.selnevik.k1.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.custom.view.RoundProgressBar;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class K1UpdateProgressFragment extends K1BaseFragment {
    private RelativeLayout group;
    private View view;

    private TextView menu_tv;
    private FragmentManager ftm;
    private ImageButton actionok;

    /**
     * Percent shown on the bar, from 0 to 100; only runnable2 raises it, by one point per tick.
     */
    private int progress = 0;

    private ImageView mImageView;

    private TextView insta_tv;
    private RoundProgressBar roundProgressBar;

    /**
     * Gates event handling and also makes sure the finish dialog is requested only once.
     */
    private boolean isCheck;

    /**
     * Message code that the handler maps to showBuild.
     */
    private static final int LEARN_Finish = 6;

    private static final Log LOG = Log.getLog();
    private String currentGid;
    private boolean isStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.k1_fragment_update_progress, null);
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        isCheck = true;
        isStatus = false;
        initView();
        return view;

    }

    private void initActionTitle() {
        hideActionTitle();// 隐藏工具栏
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the update runs.
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        EventBusFactory.getInstance().register(this);
    }

    /**
     * The value runnable2 climbs toward; delay below is its tick length in milliseconds.
     */
    private int indexMax;
    private String mdownloading;
    private String minstalling;

    private long delay;
    private Dialog build;

    @Override
    public void onResume() {
        super.onResume();

        isCheck = true;
        // Read again on each resume; every cache key below is built from this gid.
        currentGid = getCache().getGid();
        mdownloading = getResources().getString(
                com.module.base.R.string.pt180_set_other_update_downloading);
        minstalling = getResources().getString(
                com.module.base.R.string.pt180_set_other_update_installing);

        String stage = null;
        int index = 0;

        // Stage strings have the form n/total, and only the part before the slash is parsed; when
        // a stage is present, runnable2 restarts after 1 s and continues toward the current
        // indexMax.
        stage = mMemoryCache.get(currentGid + "stage");
        if (stage != null && stage.length() != 0) {
            int last = stage.indexOf("/");
            stage = stage.substring(0, last);
            index = Integer.valueOf(stage);
            insta_tv.setText(mdownloading + "...");
            insta_tv.setText(mdownloading + "...");
            roundProgressBar.setProgress(progress);
            handler.removeCallbacks(runnable2);
            handler.postDelayed(runnable2, 1000);
        }

        // Removing before posting keeps repeated resumes from starting two pulse loops side by
        // side.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    // Animation版本
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Fades the image out and back in over 3000 ms and reposts itself every 3000 ms, so
            // the pulse repeats until onDestroy removes it.
            mImageView = (ImageView) view.findViewById(R.id.imageView1);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mImageView,
                    "alpha", 1.0f, 0.0f, 1.0f);
            animator.setDuration(3000);
            animator.start();
            handler.postDelayed(this, 3000);
        }
    };

    private void initView() {
        indexMax = 0;
        // The bar starts at 0 whenever the view is created; progress is a field, so it keeps its
        // value across pause and resume.
        progress = 0; // 控制器初始化的时候都默认没有升级...
        insta_tv = (TextView) view.findViewById(com.module.wdb80.R.id.textView3);

        roundProgressBar = (RoundProgressBar) view
                .findViewById(com.module.wdb80.R.id.roundProgressBar);
        roundProgressBar.setOnClickListener(this);
        roundProgressBar.setProgress(progress);

        // Placeholder text shown until the first stage arrives.
        insta_tv.setText(this
                .getString(com.module.base.R.string.db20_set_wifi_config_conn));
    }

    /**
     * Delivered on the main thread by the event bus registered in onCreate; ignored once isCheck
     * is false.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        if (isCheck) {
            updateViewDevice();
        }
    }

    private boolean isInstall;

    /**
     * Turns the cached stage and result into a target and a tick rate, then restarts runnable2.
     */
    private void updateViewDevice() {
        String stage = null;
        String result = null;
        int index = 0;

        stage = mMemoryCache.get(currentGid + "stage");
        LOG.e("DDD-stage k1--::" + stage);

        if (stage != null && stage.length() != 0) {
            int last = stage.indexOf("/");
            index = Integer.valueOf(stage.substring(0, last));
            // Before stage 12 the target is three points per stage with 1 s ticks: stage 5/12
            // gives indexMax 15, so the bar creeps from its current value up to 15.
            if (index < 12) { // stage步数
                insta_tv.setText(mdownloading + "...");
                indexMax = index * 3;
                delay = 1000;
                handler.removeCallbacks(runnable2);
                handler.postDelayed(runnable2, 0);
                isInstall = false;
            }

            // Stage 12 means installing: the target is 100 with 2 s ticks, so from 33 that is 67
            // ticks, about 134 s.
            if (index == 12) {
                insta_tv.setText(minstalling + "...");
                indexMax = 100;
                delay = 2000;
                isInstall = true;
                handler.removeCallbacks(runnable2);
                handler.postDelayed(runnable2, 0);
            }
            LOG.e("DDD-index k1--::" + index);
        }

        // When the account is online and the stage is exactly 12/12, ticks drop to 100 ms and the
        // result key is not read.
        if ((MainApplication.AccountManager.getAccount(currentGid).getOnline() == 1)
                && ("12/12".equals(stage))) {
            indexMax = 100;
            delay = 100;

            LOG.i("---------LEARN_Finish--1-----");
            handler.removeCallbacks(runnable2);
            handler.postDelayed(runnable2, delay);
            isInstall = true;
            return;// 在线
        }
        result = mMemoryCache.get(currentGid + "result");

        // A result of finish also drives the bar to 100, at 1 s per tick.
        if (result != null) {
            if (result.equals("finish")) {
                indexMax = 100;
                delay = 1000;
                handler.removeCallbacks(runnable2);
                handler.postDelayed(runnable2, delay);
            }
        }
    }

    /**
     * Dismisses any earlier dialog before building the full-screen success dialog; touching
     * outside does not cancel it, so the OK button is the way out.
     */
    private void showBuild() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();// 显示对话框
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);

        TextView login_tv = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView tv1 = (TextView) build.findViewById(com.module.wdb80.R.id.login_center);
        tv1.setVisibility(View.VISIBLE);
        login_tv.setText(R.string.selnevik_reminder);
        ProgressBar pb = (ProgressBar) build
                .findViewById(com.module.base.R.id.step3_progressBar);
        ProgressBar pb1 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        pb.setVisibility(View.GONE);
        pb1.setVisibility(View.GONE);

        tv1.setText(com.module.base.R.string.k1_set_other_update_success);
        Button button = (Button) build
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        button.setText(R.string.selnevik_ok);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                build.dismiss();
                // 重新登录
                K1Finish();
            }
        });
    }

    /**
     * Created on the thread that builds the fragment, so LEARN_Finish and both runnables run on
     * that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case LEARN_Finish:
                    LOG.i("---------LEARN_Finish----2---");
                    showBuild();
                    break;

                default:
                    break;
            }
        }

    };

    // 更新进度
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            // Each run adds one point and reposts while below the target; once the target is
            // reached the loop stops until updateViewDevice or onResume posts it again.
            if (progress < indexMax) {
                if (progress < indexMax) {
                    progress++;
                    roundProgressBar.setProgress(progress);
                    // Both branches repost with the same delay; in install mode the target stays
                    // pinned at 100.
                    if (isInstall) {
                        indexMax = 100;
                        handler.postDelayed(runnable2, delay);
                    } else {
                        handler.postDelayed(runnable2, delay);
                    }
                }
            }
            // isCheck is cleared before sending, so the dialog fires once and later events no
            // longer restart the bar. If 100 was reached while stopped, isCheck was false;
            // onResume then sets it and reposts runnable2 after 1 s, which sends LEARN_Finish.
            if (progress == 100 && isCheck) {
                isCheck = false;
                roundProgressBar.setProgress(100);
                LOG.i("---------LEARN_Finish--1-----");
                handler.sendEmptyMessage(LEARN_Finish);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events and the finish dialog stay off while stopped until onResume sets isCheck again.
        isCheck = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending ticks, pulses and the finish message, so none of them touches the view or
        // opens a dialog after destruction.
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(runnable2);
        handler.removeMessages(LEARN_Finish);
        EventBusFactory.getInstance().unregister(this);

    }

}
