/*
 * Runs a step-by-step device pairing guide inside one fragment: onClick maps each next and
 * previous button to a step number, and initIndex swaps the title, text, button bars and view
 * animations for that step. Three Runnables on the shared handler repost themselves every 1500 ms
 * to fade a device image, and animation listeners hand that loop from one Runnable to the next as
 * steps change. Once the user is sent to the system Wi-Fi picker, isSetAp is set and onResume
 * starts SET_AP_WIFI messages that re-check the SSID once a second. initView then shows the
 * success bar, or after ten failed checks the retry bar and an error dialog. The user leaves
 * through the last button to k1ToneGenFragment, or through back.
 */
package com.selnevik.k1.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.module.base.R;
import com.selnevik.activity.MainActivity;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;

import java.util.List;

/**
 * Guided setup screen. It animates instruction steps 0 to 4 with initIndex, sends the user to the
 * system Wi-Fi picker, then polls until the phone is on a network whose SSID starts with "selnevik
 * K1" or "selnevik K2". After that it moves on to k1ToneGenFragment.
 */
public class K1DistributionNetworkFragment extends SelnevikBaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout; every findViewById in initFindById reads from it, so it must be
     * set before that call.
     */
    private View view;
    /**
     * Holds "k1" until onCreateView replaces it with the "deviceMode" argument; any other value is
     * handled as the K2 branch wherever text, images or the SSID prefix are chosen.
     */
    private String mDeviceMode = "k1";
    private Button next_btn;
    private Button next_btn1;
    private Button next_btn2;
    private Button next_btn2_2;
    private Button prev_btn;
    private Button prev_btn2;
    private Button prev_btn2_2;
    private Button prev_btn3_2;
    private Button prev_btn3_3;
    private RelativeLayout index_rv;
    private ImageView k1_main;
    private ImageView k1_main_center;
    private ImageView k1_powersupply_iv;
    private ImageView k1_pen;
    private ImageView k1_pen2;
    /**
     * Slides the device group in step 4; built in initFindById from the screen size in pixels, so
     * screenWidth and screenHeight must be read first.
     */
    private TranslateAnimation animation;
    private TranslateAnimation animation1;
    private TranslateAnimation animation2;
    /**
     * Display size in pixels, read once in onCreateView and used only to size animation and
     * animation1.
     */
    private int screenWidth;
    private int screenHeight;
    private TextView content_text;
    private RelativeLayout k1_back_2;
    private RelativeLayout k1_back;
    private TranslateAnimation mTranslateanimation_top;
    private TranslateAnimation mTranslateanimation_top2;
    private TranslateAnimation mTranslateanimation_top1_1;
    private TranslateAnimation mTranslateanimation_top1_2;
    private TranslateAnimation mTranslateanimation_top2_1;
    private TranslateAnimation mTranslateanimation_top2_2;
    private TranslateAnimation mTranslateanimation_left;
    private TranslateAnimation mTranslateanimation_right;
    private ImageView k1_main2;
    private ImageView k1_main_center2;
    private ScaleAnimation uPmScaleanimation;
    private RelativeLayout phone_back;
    private ImageView phone_center;
    private ImageView bottom_arrow;
    private ImageView top_arrow;
    private Button next_btn3;
    private Button prev_btn3;
    private TextView top_titile_center;
    private LinearLayout bottm_btn_1;
    private LinearLayout bottm_btn_2;
    private LinearLayout bottm_btn_2_2;
    private LinearLayout bottm_btn_3;
    private LinearLayout bottm_btn_3_2;
    private LinearLayout bottm_btn_3_3;
    private ProgressBar progressBar_connecting;
    private ImageView title_back;
    /**
     * Reassigned on every SSID check, once in each check method; if the lookup throws, the last
     * value obtained stays in place.
     */
    private WifiManager wifiManager;
    private Button next_btn3_2;
    private Button next_btn3_3;
    /**
     * Turns on once the user has been sent to the Wi-Fi picker or asked to retry; initView ignores
     * AP and the SSID until it is true, and onResume uses it to restart polling.
     */
    private boolean isSetAp;
    private FragmentManager ftm;
    /**
     * Set to true by initView when it finds the phone on the device network; nothing in this class
     * reads it back.
     */
    private boolean isAp;

    /**
     * Listener for the step 4 move-and-shrink set: on start it switches the bottom bar and text to
     * the Wi-Fi picker prompt and moves the blinking loop to the second device image, on end it
     * reveals the arrow.
     */
    private Animation.AnimationListener oneAnimationListener3 = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // The step 3 bar is replaced here rather than in initIndex, so the picker button
            // appears as the step 4 animation begins.
            bottm_btn_2_2.setVisibility(View.GONE);
            bottm_btn_3.setVisibility(View.VISIBLE);
            if (mDeviceMode.equals("k1")) {
                content_text.setText(R.string.k1_network_index3);
            } else {
                content_text.setText(R.string.k2_network_index3);
            }
            // Stops the loop fading k1_main_center and starts runnable3 almost at once, so only
            // the image shown in step 4 keeps blinking.
            handler.removeCallbacks(runnable2);
            handler.postDelayed(runnable3, 10);

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // The arrow stays hidden until the group has finished moving, then swings from 43
            // degrees back to 0 over 500 ms.
            bottom_arrow.setVisibility(View.VISIBLE);

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(bottom_arrow, "rotation", 43f, 0f);
            animator2.setDuration(500);
            animator2.start();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Ends the step 2 pen animation chain: it swaps both device images to the step 2 art and
     * replaces the runnable loop with runnable2.
     */
    private Animation.AnimationListener oneAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            k1_main.setImageResource(com.selnevik.selnevik.R.drawable.k1_ap_products05);
            k1_main_center.setImageResource(com.selnevik.selnevik.R.drawable.k1_ap_products04);

            // Removing runnable before posting runnable2 keeps a single fade loop on
            // k1_main_center; both repost themselves, so skipping the removal would leave two
            // loops running.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable2, 1000);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Second link of the step 2 chain: after animation1 has slid the pen in, this starts the short
     * animation2 nudge on the same view, whose end is handled by oneAnimationListener.
     */
    private Animation.AnimationListener oneAnimationListener2 = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {


            // The listener is attached before animation2 starts so that its end reaches
            // oneAnimationListener.
            animation2.setAnimationListener(oneAnimationListener);
            k1_pen2.setAnimation(animation2);
            animation2.startNow();

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Fade loop for step 1: each run reposts itself 1500 ms ahead and fades k1_main_center from
     * opaque to clear over the same 1500 ms, so the image appears to blink until the callback is
     * removed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before starting the animator keeps the period at 1500 ms; only
            // handler.removeCallbacks(runnable) or onDestroy ends the loop.
            handler.postDelayed(this, 1500);

            ObjectAnimator animator = ObjectAnimator.ofFloat(k1_main_center, "alpha", 1f, 0f);
            animator.setDuration(1500);
            animator.start();
        }
    };

    /**
     * Same 1500 ms fade loop on k1_main_center as runnable, kept as a separate object so step 2
     * can start and stop it without touching the step 1 loop.
     */
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1500);

            ObjectAnimator animator = ObjectAnimator.ofFloat(k1_main_center, "alpha", 1f, 0f);
            animator.setDuration(1500);
            animator.start();
        }
    };

    /**
     * Step 4 fade loop; it fades k1_main_center2, the device image inside the moved group, on the
     * same 1500 ms period.
     */
    Runnable runnable3 = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1500);

            ObjectAnimator animator = ObjectAnimator.ofFloat(k1_main_center2, "alpha", 1f, 0f);
            animator.setDuration(1500);
            animator.start();
        }
    };
    /**
     * Poll attempt counter for SET_AP_WIFI: -1 means polling is off and queued messages are
     * ignored, while 1 to 10 count the checks made since polling last started.
     */
    private int count = -1;
    /**
     * Result of polling as read by initView: 0 means no result yet, 1 means the device network was
     * found, 2 means all ten checks failed.
     */
    private int AP = 0;
    /**
     * Handler created on the main thread, so messages and the fade Runnables run there and may
     * touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_AP_WIFI:
                    // A message that arrives after onDestroy, or before polling was ever started,
                    // sees count at -1 and is dropped.
                    if(count == -1 ){
                        return;
                    }
                    // Found: AP 1 makes initView show the final bar, and removing any queued
                    // SET_AP_WIFI ends polling.
                    if (CheckCurrentSSID()) {

                        AP = 1;
                        initView();
                        handler.removeMessages(SET_AP_WIFI);
                    } else {
                        // Example: polling starts with count 1; checks at 1 to 9 fail and step
                        // count up to 10, so the check at 10 is the tenth and last, about ten
                        // seconds after the start.
                        if (count < 10) {
                            count ++;
                            handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
                        } else {
                            // After ten misses AP becomes 2, initView shows the retry bar and red
                            // failure text, and the dialog offers to reopen the picker; no further
                            // message is queued.
                            AP = 2;
                            initView();
                            showK1Build();
                        }
                    }
                    break;

            }

        }
    };
    /**
     * The what value of the SSID polling message; the handler recognises only this one.
     */
    private static final int SET_AP_WIFI = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets polling state so a new instance starts with no picker visit and no result.
        isSetAp = false;
        AP=0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's views are looked up only through this field.
        view = inflater.inflate(com.selnevik.selnevik.R.layout.k1_distribution_network, null);
        Bundle bundle = this.getArguments();
        // The fragment must be created with arguments holding "deviceMode"; every later
        // mDeviceMode.equals call relies on that value not being null.
        mDeviceMode = bundle.getString("deviceMode");
        // Read before initFindById because animation and animation1 are sized from these pixel
        // values.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        initFindById();
        // On this first call isSetAp is still false, so initView only styles the status bar.
        initView();
        ftm = getActivity().getSupportFragmentManager();


        return view;
    }

    /**
     * Binds every view and click listener, hides the bars and overlays that later steps reveal,
     * builds all animations once, and ends by showing step 0.
     */
    private void initFindById() {
        title_back = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.top_back);
        title_back.setOnClickListener(this);
        top_titile_center = (TextView) view.findViewById(com.selnevik.selnevik.R.id.indext_tv);

        index_rv = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.index_rv);
        k1_main = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.k1_main);
        k1_pen = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.k1_pen);
        k1_pen2 = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.k1_pen2);
        k1_powersupply_iv = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.powersupply_iv);
        next_btn = (Button) view.findViewById(com.selnevik.selnevik.R.id.next_btn);
        content_text = (TextView) view.findViewById(com.selnevik.selnevik.R.id.index_text1);
        prev_btn = (Button) view.findViewById(com.selnevik.selnevik.R.id.prev_btn1);
        next_btn1 = (Button) view.findViewById(com.selnevik.selnevik.R.id.next_btn1);
        bottm_btn_1 = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.bottm_btn_1);
        k1_main_center = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.k1_main_center);
        bottm_btn_2 = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.bottm_btn_2);
        prev_btn2 = (Button) view.findViewById(com.selnevik.selnevik.R.id.prev_btn2);
        next_btn2 = (Button) view.findViewById(com.selnevik.selnevik.R.id.next_btn2);
        bottm_btn_2_2 = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.bottm_btn_2_2);
        prev_btn2_2 = (Button) view.findViewById(com.selnevik.selnevik.R.id.prev_btn2_2);
        next_btn2_2 = (Button) view.findViewById(com.selnevik.selnevik.R.id.next_btn2_2);
        phone_back = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.phone_back);
        k1_back_2 = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.relativeLayout2);
        k1_back = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.k1_back);
        k1_main2 = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.k1_main2);
        k1_main_center2 = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.k1_main_center2);
        phone_center = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.phone_center);
        bottom_arrow = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.bottom_arrow);
        top_arrow = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.top_arrow);
        bottm_btn_3 = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.bottm_btn3);
        next_btn3 = (Button) view.findViewById(com.selnevik.selnevik.R.id.next_btn3);
        prev_btn3 = (Button) view.findViewById(com.selnevik.selnevik.R.id.prev_btn3);
        // The progress bar comes from another module's resource ids; it stays hidden until the
        // user heads to the picker or asks to retry.
        progressBar_connecting = (ProgressBar) view.findViewById(com.module.wdb80.R.id.progressBar_connecting);
        bottm_btn_3_2 = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.bottm_btn4);
        bottm_btn_3_3 = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.bottm_btn5);
        prev_btn3_2 = (Button) view.findViewById(com.selnevik.selnevik.R.id.prev_btn4);
        prev_btn3_3 = (Button) view.findViewById(com.selnevik.selnevik.R.id.prev_btn5);
        next_btn3_2 = (Button) view.findViewById(com.selnevik.selnevik.R.id.next_btn4);
        next_btn3_3 = (Button) view.findViewById(com.selnevik.selnevik.R.id.next_btn5);

        // Only next_btn among the bottom controls stays visible at the start; the other bars are
        // hidden here or by the layout and shown by later steps.
        progressBar_connecting.setVisibility(View.GONE);

        bottom_arrow.setVisibility(View.GONE);
        top_arrow.setVisibility(View.GONE);
        next_btn.setOnClickListener(this);
        bottm_btn_1.setVisibility(View.GONE);
        prev_btn.setOnClickListener(this);
        next_btn1.setOnClickListener(this);
        prev_btn2.setOnClickListener(this);
        next_btn2.setOnClickListener(this);
        prev_btn3.setOnClickListener(this);
        next_btn3.setOnClickListener(this);

        k1_pen2.setVisibility(View.GONE);

        bottm_btn_2_2.setVisibility(View.GONE);
        next_btn2_2.setOnClickListener(this);
        prev_btn2_2.setOnClickListener(this);
        prev_btn3_2.setOnClickListener(this);
        prev_btn3_3.setOnClickListener(this);
        next_btn3_2.setOnClickListener(this);
        next_btn3_3.setOnClickListener(this);

        // The phone image shown in step 4 is picked once here from the device mode.
        if (mDeviceMode.equals("k1")) {
            phone_center.setImageResource(com.selnevik.selnevik.R.drawable.k1_ap_phone01);
        } else {
            phone_center.setImageResource(com.selnevik.selnevik.R.drawable.k2_ap_phone01);
        }


        // Slides its view from 80% to 5% of the parent width over 500 ms, with no vertical move.
        mTranslateanimation_right = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.80f,
                Animation.RELATIVE_TO_PARENT, 0.05f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mTranslateanimation_right.setDuration(500);
        mTranslateanimation_right
                .setRepeatMode(Animation.REVERSE);

        mTranslateanimation_left = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.80f,
                Animation.RELATIVE_TO_PARENT, 0.05f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mTranslateanimation_left.setDuration(1000);
        mTranslateanimation_left
                .setRepeatMode(Animation.REVERSE);

        // Slides its view up from 80% of the parent height to its own place over 700 ms.
        mTranslateanimation_top = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_PARENT, 0.80f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        mTranslateanimation_top.setDuration(700);
        mTranslateanimation_top
                .setRepeatMode(Animation.REVERSE);

        // The top2, top1_1 and top2_1 animations slide text up from 20% of the parent height, and
        // top1_2 and top2_2 from 10%, each over 500 ms, so step text rises into place.
        mTranslateanimation_top2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_PARENT, 0.200f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        mTranslateanimation_top2.setDuration(500);
        mTranslateanimation_top2
                .setRepeatMode(Animation.REVERSE);

        mTranslateanimation_top1_2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_PARENT, 0.100f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        mTranslateanimation_top1_2.setDuration(500);
        mTranslateanimation_top1_2
                .setRepeatMode(Animation.REVERSE);

        mTranslateanimation_top1_1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_PARENT, 0.200f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        mTranslateanimation_top1_1.setDuration(500);
        mTranslateanimation_top1_1
                .setRepeatMode(Animation.REVERSE);


        mTranslateanimation_top2_2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_PARENT, 0.100f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        mTranslateanimation_top2_2.setDuration(500);
        mTranslateanimation_top2_2
                .setRepeatMode(Animation.REVERSE);

        mTranslateanimation_top2_1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_SELF, 0.00f,
                Animation.RELATIVE_TO_PARENT, 0.200f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        mTranslateanimation_top2_1.setDuration(500);
        mTranslateanimation_top2_1
                .setRepeatMode(Animation.REVERSE);

        // Shrinks to 80% on both axes over 1000 ms; used with animation in the step 4 set.
        uPmScaleanimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, -1, 0.5f, -1, 0.5f);
        uPmScaleanimation.setDuration(1000);
        //动画结束后保持最终状态
        uPmScaleanimation.setFillAfter(true);

        // Example: on a 1080 by 1920 display the group moves about 469.6 px right and about 64 px
        // up over 1000 ms.
        animation = new TranslateAnimation(0,
                screenWidth / 2.3f, 0, -screenHeight / 30f);
        animation.setDuration(1000);

        // Starts the pen about 200 px left and about 246.2 px up on a 1080 by 1920 display and
        // brings it to its place over 1000 ms.
        animation1 = new TranslateAnimation(-screenWidth / 5.4f, 0, -screenHeight / 7.8f, 0);
        animation1.setDuration(1000);

        // Moves the pen 6 px left and 6 px down over 800 ms, the small nudge that
        // oneAnimationListener2 plays after the pen arrives.
        animation2 = new TranslateAnimation(0, -6, 0, 6);
        animation2.setDuration(800);
        animation2.setRepeatMode(Animation.REVERSE);

        // Needs every view and animation above, so it must come last in this method.
        initIndex(0);
    }

    /**
     * Redraws the connection part of the screen from isSetAp, AP and a fresh SSID check; it is
     * called at create time and from the polling handler.
     */
    private void initView() {

        // The status bar styling runs on every call, before the isSetAp early return.
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), com.selnevik.selnevik.R.color.k1_add_access_bg);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);

        // Before the user has been sent to the picker there is no connection result to show.
        if(!isSetAp){
            return;
        }
        // Polling found the network: only the final bar stays, with the arrow and the
        // select-the-network text.
        if (AP == 1) {
            top_arrow.setVisibility(View.VISIBLE);
            next_btn.setVisibility(View.GONE);
            bottm_btn_1.setVisibility(View.GONE);
            bottm_btn_2.setVisibility(View.GONE);
            bottm_btn_2_2.setVisibility(View.GONE);
            bottm_btn_3_3.setVisibility(View.VISIBLE);
            bottm_btn_3.setVisibility(View.GONE);
            progressBar_connecting.setVisibility(View.GONE);

            content_text.setText(getString(R.string.k1_network_conn_select));
        }

        // A second, independent SSID check that shows the same final bar, so the success layout
        // appears even when AP is still 0.
        if (CheckCurrentSSID()) {
            isAp = true;
            next_btn.setVisibility(View.GONE);
            top_arrow.setVisibility(View.VISIBLE);
            bottm_btn_3_3.setVisibility(View.VISIBLE);
            bottm_btn_1.setVisibility(View.GONE);
            bottm_btn_2.setVisibility(View.GONE);
            bottm_btn_2_2.setVisibility(View.GONE);
            bottm_btn_3.setVisibility(View.GONE);
            progressBar_connecting.setVisibility(View.GONE);

            content_text.setText(getString(R.string.k1_network_conn_select));
        }
        // Ten checks failed: the retry bar replaces the picker bar and the text shows the failure
        // message in red followed by the explanation.
        if (AP == 2) {
            bottm_btn_3_2.setVisibility(View.VISIBLE);
            bottm_btn_3.setVisibility(View.GONE);
            progressBar_connecting.setVisibility(View.GONE);

            // Html.fromHtml is needed so the font tag colours only the first string.
            content_text.setText(Html.fromHtml("<font color=\"#ff0000\">" + getString(R.string.k1_network_conn_failed) + "</font>"+getString(R.string.k1_network_conn_failed2)));
        }

    }

    /**
     * Shows one guide step from 0 to 4; the title reads "1/4", "1/4", "2/4", "2/4" and "3/4" for
     * those steps, and each case sets text and animations but leaves some bar visibility to the
     * calling button.
     */
    private void initIndex(int index) {
        switch (index) {
            // Step 0: text with a grey tip line, the power supply slides in, and when it lands the
            // device image starts blinking.
            case 0:
                top_titile_center.setText("1/4");
                content_text.setText(Html.fromHtml(getString(R.string.k1_network_index1) + "<br /><font color=\"#A1A5B3\" size = \"12\">" + getString(R.string.k1_network_index1_tips) +"</font>"));
                next_btn.setVisibility(View.VISIBLE);

                // Cancelling before setAnimation and startNow lets the same animation object
                // replay when the user returns to this step.
                mTranslateanimation_top2.cancel();
                content_text.setAnimation(mTranslateanimation_top2);
                mTranslateanimation_top2.startNow();

                mTranslateanimation_left.cancel();
                k1_powersupply_iv.setAnimation(mTranslateanimation_left);
                mTranslateanimation_left.setFillAfter(true);
                mTranslateanimation_left.startNow();

                // The listener is re-created on every visit to step 0 and replaces the previous
                // one on the shared animation.
                mTranslateanimation_left.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        k1_powersupply_iv.setImageResource(com.selnevik.selnevik.R.drawable.k1_ap_battery01);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        k1_powersupply_iv.setImageResource(com.selnevik.selnevik.R.drawable.k1_ap_battery02);

                        mTranslateanimation_top.startNow();

                        // Starts the step 1 fade loop 500 ms after the power supply lands, and
                        // makes the blinking image visible for it.
                        handler.postDelayed(runnable, 500);
                        k1_main_center.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            // Step 1: setAnimation keeps only the last animation set, so the text ends up with
            // mTranslateanimation_top1_2, rising from 10% of the parent height.
            case 1:
                top_titile_center.setText("1/4");

                mTranslateanimation_top2.cancel();

                mTranslateanimation_top1_1.cancel();
                content_text.setAnimation(mTranslateanimation_top1_1);
                mTranslateanimation_top1_1.startNow();

                mTranslateanimation_top1_2.cancel();
                content_text.setAnimation(mTranslateanimation_top1_2);
                next_btn.setVisibility(View.GONE);
                bottm_btn_1.setVisibility(View.VISIBLE);
                content_text.setText(R.string.k1_network_index1_2);
                mTranslateanimation_top1_2.startNow();

                break;
            // Step 2: the text rises again, bar 2 replaces bar 1, and the pen chain begins.
            case 2:
                top_titile_center.setText("2/4");
                mTranslateanimation_top2_1.cancel();
                content_text.setAnimation(mTranslateanimation_top2_1);
                mTranslateanimation_top2_1.startNow();

                mTranslateanimation_top2_2.cancel();
                content_text.setAnimation(mTranslateanimation_top2_2);
                bottm_btn_1.setVisibility(View.GONE);
                bottm_btn_2.setVisibility(View.VISIBLE);
                content_text.setText(R.string.k1_network_index2_1);
                mTranslateanimation_top2_2.startNow();

                // The pen is turned to -43 degrees at once with a zero-length animator, then slid
                // in by animation1, whose end leads through oneAnimationListener2 and
                // oneAnimationListener.
                animation2.cancel();
                k1_pen2.setVisibility(View.VISIBLE);
                k1_pen.setVisibility(View.GONE);
                ObjectAnimator animator4 = ObjectAnimator.ofFloat(k1_pen2, "rotation", 0f, -43f);
                animator4.setDuration(0);
                animator4.start();

                // animation1 is cancelled and its listener set again so that re-entering step 2
                // restarts the chain from its beginning.
                animation1.cancel();
                animation1.setAnimationListener(oneAnimationListener2);
                k1_pen2.startAnimation(animation1);

                break;
            // Step 3 only changes the bars and text; the fade loop started in step 2 keeps
            // running.
            case 3:
                top_titile_center.setText("2/4");

                bottm_btn_1.setVisibility(View.GONE);
                bottm_btn_2.setVisibility(View.GONE);
                bottm_btn_2_2.setVisibility(View.VISIBLE);
                content_text.setText(R.string.k1_network_index2_2);

                break;
            // Step 4: the phone view replaces the device view and the device group moves and
            // shrinks together, with the set's listener doing the rest.
            case 4:
                top_titile_center.setText("3/4");
                phone_back.setVisibility(View.VISIBLE);
                k1_back.setVisibility(View.GONE);
                animation.cancel();

                // The false argument gives each child its own interpolator; fillAfter on the set
                // keeps the group at its moved and shrunk place.
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(animation);
                animationSet.addAnimation(uPmScaleanimation);
                animationSet.setFillAfter(true);
                animationSet.setAnimationListener(oneAnimationListener3);
                k1_back_2.startAnimation(animationSet);

                break;

        }
    }

    /**
     * Routes every button: next buttons move one step forward, prev buttons restore views and fade
     * loops for the step below before calling initIndex, and the step 4 buttons handle Wi-Fi.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.selnevik.selnevik.R.id.top_back: //返回键
            {
                getFragmentManager().popBackStack();
            }
            break;
            // Each next button jumps to the following step number; initIndex shows the right bar
            // for steps 1 and 2, while step 3 and step 4 bars are switched by initIndex and
            // oneAnimationListener3.
            case com.selnevik.selnevik.R.id.next_btn: {
                initIndex(1);
            }
            break;
            case com.selnevik.selnevik.R.id.next_btn1: {
                initIndex(2);
            }
            break;
            case com.selnevik.selnevik.R.id.next_btn2: {
                initIndex(3);
            }
            break;
            case com.selnevik.selnevik.R.id.next_btn2_2: {

                initIndex(4);
            }
            break;
            case com.selnevik.selnevik.R.id.next_btn3: {
                // Setting isSetAp before leaving means onResume starts polling when the user comes
                // back from the picker.
                isSetAp = true;
                Intent intent = new Intent();
                // This action string opens the system Wi-Fi network picker.
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);

                progressBar_connecting.setVisibility(View.VISIBLE);
                bottm_btn_3.setVisibility(View.GONE);
            }
            break;
            // Retry after a failed poll: counting starts again at 1 and the first check runs in
            // one second, while the retry and picker bars are hidden.
            case com.selnevik.selnevik.R.id.next_btn4: {
                isSetAp = true;
                count = 1;
                handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
                progressBar_connecting.setVisibility(View.VISIBLE);
                bottm_btn_3.setVisibility(View.GONE);
                bottm_btn_3_2.setVisibility(View.GONE);
            }
            break;
            // Final button: opens k1ToneGenFragment with the same device mode in the activity's
            // content_frame.
            case com.selnevik.selnevik.R.id.next_btn5: {

                FragmentManager ftm = getFragmentManager();
                FragmentTransaction ft = ftm.beginTransaction();
                k1ToneGenFragment fragment = new k1ToneGenFragment();

                Bundle bundle = new Bundle();
                bundle.putString("deviceMode", mDeviceMode);

                fragment.setArguments(bundle);
                ft.replace(com.selnevik.selnevik.R.id.content_frame, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Adding the transaction to the back stack lets back return to this guide.
                ft.addToBackStack(null);
                ft.commit();
            }
            break;
            // Back from step 1 to step 0; the fade loop started by step 0 is posted again by
            // initIndex.
            case com.selnevik.selnevik.R.id.prev_btn1: {
                next_btn.setVisibility(View.VISIBLE);
                bottm_btn_1.setVisibility(View.GONE);
                initIndex(0);
            }
            break;
            // Back from step 2 to step 1: the upright pen and the step 1 images return, and
            // runnable2 is swapped for runnable after 1000 ms.
            case com.selnevik.selnevik.R.id.prev_btn2: {
                k1_pen2.setVisibility(View.GONE);
                k1_pen.setVisibility(View.VISIBLE);

                bottm_btn_1.setVisibility(View.VISIBLE);
                bottm_btn_2.setVisibility(View.GONE);

                k1_pen2.setVisibility(View.GONE);
                k1_pen.setVisibility(View.VISIBLE);

                k1_main.setImageResource(com.selnevik.selnevik.R.drawable.k1_ap_products01);
                k1_main_center.setImageResource(com.selnevik.selnevik.R.drawable.k1_ap_products05);

                handler.removeCallbacks(runnable2);
                handler.postDelayed(runnable, 1000);

                initIndex(1);
            }
            break;
            // Back from step 3 to step 2: runnable2 is stopped because replaying the step 2 pen
            // chain starts it again in oneAnimationListener.
            case com.selnevik.selnevik.R.id.prev_btn2_2: {
                bottm_btn_1.setVisibility(View.GONE);
                bottm_btn_2.setVisibility(View.VISIBLE);
                bottm_btn_2_2.setVisibility(View.GONE);

                handler.removeCallbacks(runnable2);

                // Cancelling animation1 first lets initIndex restart the pen slide from its start.
                animation1.cancel();
                initIndex(2);
            }
            break;
            // Back from step 4 to step 3: the device view returns, and the step 4 loop on
            // k1_main_center2 is swapped for runnable2 on k1_main_center.
            case com.selnevik.selnevik.R.id.prev_btn3: {

                bottm_btn_2_2.setVisibility(View.VISIBLE);
                bottm_btn_3.setVisibility(View.GONE);

                phone_back.setVisibility(View.GONE);
                k1_back.setVisibility(View.VISIBLE);


                handler.removeCallbacks(runnable3);
                handler.postDelayed(runnable2, 10);

                initIndex(3);
            }
            break;
            // Back from the retry bar to step 3; all three loops are removed first so only the
            // runnable2 posted below keeps running.
            case com.selnevik.selnevik.R.id.prev_btn4: {
                bottm_btn_2_2.setVisibility(View.VISIBLE);
                bottm_btn_3_2.setVisibility(View.GONE);

                phone_back.setVisibility(View.GONE);
                k1_back.setVisibility(View.VISIBLE);

                handler.removeCallbacks(runnable3);
                handler.removeCallbacks(runnable2);
                handler.removeCallbacks(runnable);

                handler.postDelayed(runnable2, 10);

                initIndex(3);
            }
            break;
            // Back from the final bar to step 3, with the same view and loop swap as prev_btn3.
            case com.selnevik.selnevik.R.id.prev_btn5: {
                bottm_btn_2_2.setVisibility(View.VISIBLE);
                bottm_btn_3_3.setVisibility(View.GONE);

                phone_back.setVisibility(View.GONE);
                k1_back.setVisibility(View.VISIBLE);

                handler.removeCallbacks(runnable3);
                handler.postDelayed(runnable2, 10);

                initIndex(3);
            }
            break;
            default:
                break;

        }
    }

    /**
     * Coming back from the Wi-Fi picker restarts polling when isSetAp is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isSetAp){
            count = 1;
            // Removing queued polls first keeps a single chain, since the dialog path or an
            // earlier resume may have left one pending.
            handler.removeMessages(SET_AP_WIFI);
            handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
        }
    }

    @Override
    public void onDestroy() {
        // With count at -1 any message still delivered is dropped, and clearing all callbacks and
        // messages stops the fade loops and polling from touching views after the fragment is
        // gone.
        isSetAp = false;
        count = -1;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows a full-screen error dialog after ten failed checks; its one button restarts the Wi-Fi
     * step by reopening the picker.
     */
    private void showK1Build() {

        // The window exists only after show, so the layout and size are applied afterwards and the
        // views are looked up only after setContentView.
        final Dialog dialog = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(com.selnevik.selnevik.R.color.color_a0000000));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(com.module.cloud.R.layout.selnevik_pushmsg_dialog);
        // Outside touches do not dismiss it, so the user has to press the button.
        dialog.setCanceledOnTouchOutside(false);
        TextView pushmsg_name = (TextView) dialog.findViewById(com.module.cloud.R.id.pushmsg_name);
        TextView pushmsg_time = (TextView) dialog.findViewById(com.module.cloud.R.id.pushmsg_time);
        pushmsg_name.setVisibility(View.VISIBLE);
        pushmsg_time.setVisibility(View.GONE);

        if (mDeviceMode.equals("k1")) {
            pushmsg_name.setText(R.string.k1_ap_ssid_error);
        } else {
            pushmsg_name.setText(R.string.k2_ap_ssid_error);
        }
        Button btn = (Button) dialog.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        btn.setText(com.selnevik.selnevik.R.string.selnevik_ok);
        // Hides every bottom bar and restores the picker prompt, then reopens the picker with
        // isSetAp true, so onResume begins a new ten-check round with count 1.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bottm_btn_2_2.setVisibility(View.GONE);
                bottm_btn_3_2.setVisibility(View.GONE);
                bottm_btn_3.setVisibility(View.GONE);
                if (mDeviceMode.equals("k1")) {
                    content_text.setText(R.string.k1_network_index3);
                } else {
                    content_text.setText(R.string.k2_network_index3);
                }

                // Queued polls are removed before leaving so that onResume starts the only chain.
                handler.removeMessages(SET_AP_WIFI);

                isSetAp = true;
                Intent intent = new Intent();
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);

                progressBar_connecting.setVisibility(View.VISIBLE);

                dialog.dismiss();

            }
        });
    }

    /**
     * Reads the SSID of the current Wi-Fi connection. It returns true when the SSID starts with
     * the prefix for mDeviceMode, for example "\"selnevik K1 1234\"" becomes "selnevik K1 1234" and
     * matches. When there is no network, Wi-Fi is off or there is no prefix match, it falls back
     * to the configured-network lookup.
     */
    private boolean CheckCurrentSSID() {
        // The fragment activity supplies the service here; if it is null the exception is
        // swallowed and the manager from the last lookup is used.
        String ssid = "";
        try {
          wifiManager = (WifiManager) this.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {

        }
        // The connectivity check runs first, so when no network is connected the Wi-Fi manager is
        // not queried.
        if (isNetworkAvailable() && wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
            if (ssid != null) {
                // Quote marks become spaces and trim strips those at the ends, so a quoted name
                // keeps only its text.
                ssid = ssid.replace('"', ' ').trim();
                Log.e("", mDeviceMode + "/" + ssid);
                if (mDeviceMode.equals("k1")) {
                    // indexOf equal to 0 means the cleaned SSID starts with the prefix for the
                    // current mode.
                    if (ssid.indexOf("selnevik K1") == 0)
                        return true;
                } else {
                    if (ssid.indexOf("selnevik K2") == 0)
                        return true;
                }
            }
        }
        // Second lookup through the configured networks, used for every case where the first check
        // did not return true.
        if (CheckCurrentSsidAndroid9()) {
            return true;
        }

        return false;
    }

    /**
     * Finds the SSID by matching the current connection's network id against the configured
     * networks and returns true if it starts with either device prefix.
     */
    private boolean CheckCurrentSsidAndroid9() {
        String currentWifiSsid = "";
        try {
            // Unlike CheckCurrentSSID, it takes the context from MainActivity, so it works even
            // when the fragment has no activity.
            wifiManager = (WifiManager) MainActivity.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                int networkId = wifiManager.getConnectionInfo().getNetworkId();
                List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                // If several entries share the id the last one wins; any exception, such as a null
                // list, is swallowed and leaves the value found so far.
                for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                    if (wifiConfiguration.networkId == networkId) {
                        currentWifiSsid = wifiConfiguration.SSID;
                    }
                }
            }
        } catch (Exception e) {

        }
        if (currentWifiSsid != null) {
            currentWifiSsid = currentWifiSsid.replace('"', ' ').trim();
            // Either prefix is accepted here, whatever mDeviceMode is.
            if (currentWifiSsid.indexOf("selnevik K1") == 0 || currentWifiSsid.indexOf("selnevik K2") == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the current Wi-Fi connection when a broadcast arrives, keeping the context it was
     * delivered with.
     */
    class WifiChangeBroadcastReceiver extends BroadcastReceiver {
        private Context mContext;

        @Override
        public void onReceive(Context context, Intent intent) {
            mContext = context;
            getWifiInfo();
        }

        private void getWifiInfo() {
            WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String strBssid = info.getBSSID();
            String strSsid = null;
            // The SSID is read only when the connection reports a BSSID.
            if (strBssid != null)
                strSsid = info.getSSID();
        }
    }

    /**
     * Returns true only when an active network exists and is connected, of any type; any
     * exception, such as a missing activity, counts as not available.
     */
    private boolean isNetworkAvailable() {
        try {
            // 得到网络连接信息
            ConnectivityManager manager = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // 返回已连接或连接中的网络信息
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Back pops this fragment's back stack entry before the base class handles the key.
     */
    @Override
    public boolean onBack() {
        getFragmentManager().popBackStack();
        return super.onBack();
    }
}
