/*
 * Shows firmware update progress on a full-screen page while the device downloads and installs new
 * firmware. One handler drives two self-reposting runnables: one fades an image in and out, the
 * other advances a timed progress count and, later on, asks for the device list again. Event-bus
 * callbacks read the cached download percentage and in-progress flag to tell the download phase
 * from the install phase and to detect the end of the install. On success the count runs quickly
 * to 100; if it reaches 95 first, a timeout dialog appears, and either dialog's OK button finishes
 * the host activity. A static flag in DB20MainActivity is raised while this page exists and
 * lowered in onDestroy.
 */
package com.selnevik.db20.fragment;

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

import com.base.database.Account;
import com.base.event.GetDeviceList;
import com.base.event.ResponseMessageEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.view.RoundProgressBar;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class DB20FirmwareUpdateFragment extends DB20SettingBaseFragment {

    private View view;

    private FragmentManager ftm;
    private ImageButton actionok;

    private int progress = 0;

    private TextView menu_tv;
    private RelativeLayout group;

    /**
     * what codes for the handler: LEARN_Finish shows the success dialog, UPDATE_FAILED the timeout
     * dialog.
     */
    private static final int LEARN_Finish = 6, UPDATE_FAILED = 10;

    private TextView insta_tv;

    private String old_Fw;
    private String currentGid;
    /**
     * Gates ResponseMessageEvent handling; set in onResume, cleared once the success run reaches
     * 100.
     */
    private boolean isCheck;

    private String mdownloading;
    private String minstalling;

    private String inprogress;

    private ImageView mImageView;

    private int indexMax;
    private RoundProgressBar roundProgressBar;
    private boolean isInstall = false;
    private boolean isOnline = false;
    private final static Log LOG = Log.getLog();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the screen on for the length of the update; the flag goes on the host activity's
        // window.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        view = inflater.inflate(R.layout.db20_frag_firmwareupdate, null);
        ftm = getActivity().getSupportFragmentManager();

        initActionTitle();
        hideMainBottom();
        initView();
        DB20MainActivity.isUpdating = true;

        return view;
    }

    private void initActionTitle() {
        hideActionTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Snapshot of the cached firmware version before the update, compared in onResume.
        old_Fw = mMemoryCache.get(getCache().getGid() + "fw_version");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing before posting stops a repeated resume from running two animation loops at
        // once.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);

        mdownloading = getResources().getString(com.module.base.R.string.pt180_set_other_update_downloading);
        minstalling = getResources().getString(com.module.base.R.string.pt180_set_other_update_installing);
        Account account = MainApplication.AccountManager.getAccount(currentGid);
        String fw_version = mMemoryCache.get(currentGid + "fw_version");

        // A changed version means the device moved to new firmware while the page was away.
        if (fw_version != null && old_Fw != null && !fw_version.equals(old_Fw)) {//固件版本已变化
            if (Integer.valueOf(account.getOnline()) == 1 && isInstall) {
                isOnline = true;
            }
        }

        // Same remove-then-post guard for the progress loop; progress keeps its value, so the
        // count resumes where it stopped.
        handler.removeCallbacks(runnable2);
        handler.postDelayed(runnable2, 500);
        isCheck = true;
    }

    public void onEventMainThread(ResponseMessageEvent event) {
        if (isCheck == true) {
            updateViewDevice();
        }
    }

    public void onEventMainThread(ViewUpdatePageEvent event) {
        Account account = event.getAccount();

        if (account.getGid().equals(currentGid)) {
            if (Integer.valueOf(account.getOnline()) == 1 && isInstall) {
                isOnline = true;
            }
        }
    }

    private void updateViewDevice() {
        String dl_percentage = mMemoryCache.get(currentGid + "fw_dl_percentage");
        inprogress = mMemoryCache.get(currentGid + "fw_dl_inprogress");
        // Reads the phase only while inprogress is "1": e.g. "57" means still downloading, and
        // "100" or more means installing.
        if (dl_percentage != null && dl_percentage.length() != 0) {
            if (inprogress != null && inprogress.equals("1")) {
                if (Integer.valueOf(dl_percentage) < 100) {
                    isInstall = false;
                } else {
                    isInstall = true;
                }
            }
        }
        Account account = MainApplication.AccountManager.getAccount(gid);
        LOG.e("updateView......ac online ==.........." + account.getOnline());
        // Install is finished when the device is online, no longer reports a download in progress,
        // shows percentage "0", and an install phase was seen before.
        if (Integer.valueOf(account.getOnline()) == 1 && "0".equals(inprogress) && isInstall) {
            if ("0".equals(dl_percentage)) {
                indexMax = 100;
                installSuccess = true;
                handler.removeCallbacks(runnable2);
                // Restarts the progress loop after 1 s in its fast finishing mode.
                handler.postDelayed(runnable2, 1000);
            }
        }
    }

    private int temp_progress = 0;
    private boolean installSuccess = false;
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            // Timed mode: steps 1–49 wait 1 s, 50–79 wait 2 s and poll, 80–94 wait 10 s and poll,
            // so without success the timeout comes after about 49 + 60 + 150 seconds.
            if (!installSuccess) {
                progress++;
                if (progress < 50) {
                    handler.postDelayed(runnable2, 1000);
                } else if (progress < 80) {
                    sendGetDeviceInfo();
                    handler.postDelayed(runnable2, 2000);
                } else {
                    if (progress < 95) {
                        handler.postDelayed(runnable2, 10000);
                        sendGetDeviceInfo();
                    } else {
                        // At 95 the loop stops reposting and the timeout dialog is queued 500 ms
                        // later.
                        insta_tv.setText("failed");
                        handler.sendEmptyMessageDelayed(UPDATE_FAILED, 500);
                    }
                }

                if (progress >= 95) {
                    insta_tv.setText("failed");
                } else if (isInstall) {
                    insta_tv.setText(minstalling + "...");
                } else {
                    insta_tv.setText(mdownloading + "...");
                }
                roundProgressBar.setProgress(progress);
            } else {
                // Captures the count at which success arrived, so the remaining steps share 3 s:
                // success at 40 gives 3000 / 60 = 50 ms for each of the 60 steps.
                if (temp_progress == 0) {
                    temp_progress = progress;
                }
                Log.e("temp", "progress = " + progress + ",,temp = " + temp_progress);
                handler.postDelayed(runnable2, 3000 / (100 - temp_progress));
                progress++;
                roundProgressBar.setProgress(progress);
                // Reaching 100 stops the loop, and clearing isCheck makes later events ignored, so
                // the success dialog is queued only once.
                if (progress == 100 && isCheck == true) {
                    handler.removeCallbacks(runnable2);
                    roundProgressBar.setProgress(100);
                    isCheck = false;
                    handler.sendEmptyMessageDelayed(LEARN_Finish, 200);
                }
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mImageView = (ImageView) view.findViewById(R.id.imageView1);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mImageView,
                    "alpha", 1f, 0f, 1f);
            animator.setDuration(3000);
            animator.start();
            // Reposts at the animation's 3 s length, so the fade repeats until the callbacks are
            // removed.
            handler.postDelayed(this, 3000);
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_FAILED:
                    showBuild(getString(com.module.base.R.string.db20_set_wifi_timeout), false);
                    break;
                case LEARN_Finish:
                    // Resets the count before showing the success dialog.
                    progress = 0;
                    String msg1 = getString(com.module.base.R.string.pt180_set_other_update_success);
                    showBuild(msg1, true);
                    break;
            }
        }
    };

    private void initView() {
        insta_tv = (TextView) view.findViewById(com.module.wdb80.R.id.textView3);

        roundProgressBar = (RoundProgressBar) view.findViewById(com.module.wdb80.R.id.roundProgressBar);
        roundProgressBar.setOnClickListener(this);
        roundProgressBar.setProgress(progress);

        insta_tv.setText("Connecting...");
        currentGid = getCache().getGid();
    }

    /**
     * Posts a device-list request on the event bus, using the username and password from the
     * application cache.
     */
    private void sendGetDeviceInfo() {
        String id = mApp.getCache().getUsername();
        String token = mApp.getCache().getPassword();
        GetDeviceList event2 = new GetDeviceList(getActivity(), id, token);
        EventBusFactory.postEvent(event2);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Full-screen result dialog with both spinners hidden; OK closes it and finishes the host
     * activity 500 ms later, asking for the device list first on success.
     */
    private void showBuild(String showMsg, final boolean success) {
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);

        ProgressBar bar1 = (ProgressBar) build.findViewById(com.module.base.R.id.step3_progressBar);
        ProgressBar bar2 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        bar1.setVisibility(View.GONE);
        bar2.setVisibility(View.GONE);

        TextView reminder = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView title = (TextView) build.findViewById(com.module.wdb80.R.id.login_center);
        reminder.setText(R.string.selnevik_reminder);
        title.setVisibility(View.VISIBLE);
        title.setText(showMsg);

        Button cancel = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        cancel.setText(R.string.selnevik_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                if (success) {
                    sendGetDeviceInfo();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().finish();
                        }
                    }, 500);
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops both runnables and any queued result message, so nothing touches views or shows
        // dialogs after destroy.
        handler.removeCallbacksAndMessages(null);
        // The update screen is gone, so later update prompts may show again.
        DB20MainActivity.isUpdating = false;
        super.onDestroy();

    }
}
