/*
 * Shows the Wi-Fi setup failure screen and lets the user leave it or choose a follow-up step. A
 * boolean status stored in the fragment arguments decides which of two failure panels is shown and
 * which background color the container gets. The back arrow and the main button close the host
 * activity. Two image buttons each open a full-screen dialog whose confirm button swaps the
 * content of ip116s_ap_wifi_content for another setup fragment and pushes that change onto the
 * back stack.
 */
package com.selnevik.pt180.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.MainApplication;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

/**
 * The status is kept in the arguments, so the framework can re-create this fragment with the
 * no-argument constructor.
 */
public class WifiConnectionFailedFragment extends Fragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    /**
     * Application object taken from the host activity in onCreateView; onClick reads its
     * isSetWifiFromSetting flag.
     */
    private MainApplication mApp;
    private View rootView;
    private Dialog build;
    /**
     * Fragment manager of the host activity, captured in onCreateView; both dialog confirm
     * handlers use it, so they depend on onCreateView having run first.
     */
    private FragmentManager ftm;
    private String mGid;
    private ImageView failImageView, failqianImageView;
    private Button retryBtn;
    private Animation animation;
    private LinearLayout failedTips;
    private boolean isCheckOne = false;
    private RelativeLayout setwifiRelativeLayout1;
    private ImageView setwiffailedBack;
    private LinearLayout swtwiffailed, swtwiffailed2;
    private RelativeLayout swtwiffailed1;
    private Button retNextButton;
    private TextView text1;
    private RelativeLayout img11, img21;
    private ImageView img12;
    /**
     * Copy of the "status" argument; true shows the setwiffailed_2 panel and false shows the
     * setwiffailed_1 panel.
     */
    private boolean misStatus;

    /**
     * onCreateView reads the "status" key from getArguments(), so arguments must be set before the
     * view is created when this constructor is used.
     */
    public WifiConnectionFailedFragment() {
    }

    @SuppressLint("ValidFragment")
    public WifiConnectionFailedFragment(boolean status) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("status", status);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getBoolean returns false when the key is absent, which selects the setwiffailed_1
        // panel.
        misStatus = getArguments().getBoolean("status");
        mApp = (MainApplication) getActivity().getApplication();
        ftm = getActivity().getSupportFragmentManager();
        // With a null parent, the root view's XML layout params are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.pt180_fragment_setwiffailed, null);

        failImageView = (ImageView) rootView.findViewById(R.id.fail_imageView);
        failqianImageView = (ImageView) rootView.findViewById(R.id.failqian_imageView);
        failedTips = (LinearLayout) rootView.findViewById(R.id.failed_tips);
        setwifiRelativeLayout1 = (RelativeLayout) rootView.findViewById(R.id.setwifiRelativeLayout1);
        RelativeLayout relativeLayout1 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout1);
        relativeLayout1.setVisibility(View.GONE);
        retryBtn = (Button) rootView.findViewById(R.id.retry_btn);

        setwiffailedBack = (ImageView) rootView.findViewById(R.id.setwiffailed_back);
        setwiffailedBack.setOnClickListener(this);
        swtwiffailed = (LinearLayout) rootView.findViewById(R.id.swtwiffailed);
        swtwiffailed1 = (RelativeLayout) rootView.findViewById(R.id.setwiffailed_1);
        swtwiffailed2 = (LinearLayout) rootView.findViewById(R.id.setwiffailed_2);
        img11 = (RelativeLayout) rootView.findViewById(R.id.img1_1);
        img21 = (RelativeLayout) rootView.findViewById(R.id.img2_1);
        img12 = (ImageView) rootView.findViewById(R.id.ImageView11_2);
        text1 = (TextView) rootView.findViewById(R.id.text1_1);
        ImageView img22 = (ImageView) rootView.findViewById(R.id.img2_2);
        img22.setOnClickListener(this);

        ProgressBar imgProgressBar = (ProgressBar) rootView.findViewById(com.module.base.R.id.progressBar1);
        ProgressBar imgProgressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar2);

        // Start and end scale are both 0.7, so the two image containers are drawn at 70% size
        // around a pivot at 70% of their width and height.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.7f, 0.7f, 0.7f, 0.7f, Animation.RELATIVE_TO_SELF, 0.7f,
                Animation.RELATIVE_TO_SELF, 0.7f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnimation);
        set.setDuration(500);
        img11.startAnimation(set);
        img21.startAnimation(set);
        // Fill-after keeps the 0.7 scale once the 500 ms run ends; without it the views would
        // return to full size.
        set.setFillAfter(true);
        set.startNow();
        // Exactly one panel is visible: status true gives pages_back_2 with panel 2, and false
        // gives pages_back_1 with panel 1.
        if (misStatus) {
            swtwiffailed.setBackgroundColor(getResources().getColor(R.color.pages_back_2));
            swtwiffailed1.setVisibility(View.GONE);
            swtwiffailed2.setVisibility(View.VISIBLE);

        } else {
            swtwiffailed.setBackgroundColor(getResources().getColor(R.color.pages_back_1));
            swtwiffailed1.setVisibility(View.VISIBLE);
            swtwiffailed2.setVisibility(View.GONE);
        }
        retNextButton = (Button) rootView.findViewById(R.id.setwiffailed_btn);
        retNextButton.setOnClickListener(this);

        failImageView.setOnClickListener(this);
        failqianImageView.setOnClickListener(this);
        img12.setOnClickListener(this);
        setwiffailedBack.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the main button share one case, and both branches end the host
        // activity whatever isSetWifiFromSetting holds. The two image ids open the dialogs, and
        // any other id is ignored.
        switch (v.getId()) {
            case R.id.setwiffailed_back:
            case R.id.setwiffailed_btn:
                if (mApp.isSetWifiFromSetting) {
                    getActivity().finish();
                } else {
                    getActivity().finish();

                }
                break;
            case R.id.ImageView11_2:
                privacyVideo1();
                break;
            case R.id.img2_2:
                privacyVideo2();
                break;
            default:
                break;
        }
    }

    // Dialog offering to retry the Wi-Fi setup
    private void privacyVideo1() {
        // This local dialog, not the build field, is the one the listeners dismiss. show() runs
        // before setLayout and setContentView, so the window already exists when it is sized to
        // full screen.
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_ap_fail_dialog);
        Button canccel = (Button) build.findViewById(R.id.ap_dialog_cancel);
        Button ok = (Button) build.findViewById(R.id.ap_dialog_ok);
        ok.setText(com.module.base.R.string.pt180_process_step_retry);

        canccel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = ftm.beginTransaction();
                // Replaces the content container with a new SetupWiFiFragment;
                // addToBackStack(null) lets Back return to this failure screen, and the dialog is
                // dismissed after the commit.
                fragmentTransaction.replace(R.id.ip116s_ap_wifi_content, new SetupWiFiFragment());
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                build.dismiss();
            }
        });
    }

    // Warning dialog whose retry button moves on to SetWifiSuccessfullyFragment
    private void privacyVideo2() {
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_dialog_privmode);
        Button canccel = (Button) build.findViewById(R.id.prv_dialog_cancel);
        Button ok = (Button) build.findViewById(R.id.prv_dialog_ok);
        TextView text = (TextView) build.findViewById(R.id.prv_warning);
        // Overrides the layout's default warning and button texts with the retry-specific strings.
        text.setText(com.module.base.R.string.pt180_process_ap_success_failed_shobuild_2);
        ok.setText(com.module.base.R.string.pt180_process_step_retry);
        canccel.setText(com.module.base.R.string.selnevik_cancle);
        canccel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetWifiSuccessfullyFragment fragment = new SetWifiSuccessfullyFragment();
                FragmentTransaction fragmentTransaction = ftm.beginTransaction();
                // Same replace-and-back-stack pattern as the first dialog, targeting the same
                // container.
                fragmentTransaction.replace(R.id.ip116s_ap_wifi_content, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                build.dismiss();
            }
        });

    }

}
