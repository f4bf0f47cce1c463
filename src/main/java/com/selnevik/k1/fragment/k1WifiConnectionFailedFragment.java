/*
 * Screen shown after Wi-Fi setup fails. The constructor flag misStatus picks which of two layouts
 * is visible. The "deviceMode" argument is required and is passed on to the screens opened from
 * here. Retry buttons open K1DistributionNetworkFragment, the back icon returns to the device
 * list, one icon reveals a tips block and another opens the success screen. The two dialog methods
 * give retry/cancel and confirm/cancel choices that lead to the same screens.
 */
package com.selnevik.k1.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.fragment.DeviceBaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

/**
 * 配置wifi失败
 */
public class k1WifiConnectionFailedFragment extends DeviceBaseFragment {
    private static final Log LOG = Log.getLog();
    private View v;
    private ScrollView swtwiffailed;
    private LinearLayout swtwiffailed2;
    private RelativeLayout swtwiffailed1;
    private ImageView failImageView;
    private ImageView failqianImageView;
    private Animation animation;
    private ImageView setwiffailedBack;
    private LinearLayout failedTips;
    private ImageView k1_icon_1, k1_icon_2;
    private RelativeLayout setwifiRelativeLayout1;
    private TextView text1;
    private LinearLayout show_bilog;
    private FragmentManager ftm;
    private String mGid;
    private String mDeviceMode;
    private Dialog build;
    private Button prv_dialog_ok;
    private boolean isCheckOne = false;
    /**
     * Chooses the layout in onCreateView: true shows setwiffailed_2, false shows setwiffailed_1.
     */
    private boolean misStatus;

    /**
     * A fragment built through this constructor, including one re-created by the system, keeps
     * misStatus false and shows the first layout.
     */
    public k1WifiConnectionFailedFragment() {
    }

    /**
     * The flag is held only in a field, not in the arguments Bundle.
     */
    @SuppressLint("ValidFragment")
    public k1WifiConnectionFailedFragment(boolean misStatus) {
        this.misStatus = misStatus;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every screen change below replaces content_frame in this activity-level manager.
        ftm = getActivity().getSupportFragmentManager();
        v = inflater.inflate(R.layout.k1_fragment_setwiffailed, null);

        Bundle arguments = this.getArguments();
        // getArguments() must be non-null here; a missing deviceMode gives null, which is passed
        // on as it is.
        mDeviceMode = arguments.getString("deviceMode");
        failImageView = (ImageView) v.findViewById(R.id.fail_imageView);
        failqianImageView = (ImageView) v.findViewById(R.id.failqian_imageView);
        failedTips = (LinearLayout) v.findViewById(R.id.failed_tips);
        setwifiRelativeLayout1 = (RelativeLayout) v.findViewById(R.id.setwifiRelativeLayout1);
        setwiffailedBack = (ImageView) v.findViewById(R.id.setwiffailed_back);
        prv_dialog_ok = (Button) v.findViewById(R.id.prv_dialog_ok);
        k1_icon_1 = (ImageView) v.findViewById(R.id.k1_icon_1);
        k1_icon_2 = (ImageView) v.findViewById(R.id.k1_icon_2);

        swtwiffailed = (ScrollView) v.findViewById(R.id.swtwiffailed);
        swtwiffailed1 = (RelativeLayout) v.findViewById(R.id.setwiffailed_1);
        swtwiffailed2 = (LinearLayout) v.findViewById(R.id.setwiffailed_2);
        show_bilog = (LinearLayout) v.findViewById(R.id.show_dilog);
        Button btn2 = (Button) v.findViewById(R.id.setwiffailed_btn);
        btn2.setOnClickListener(this);

        text1 = (TextView) v.findViewById(R.id.text1_1);

        if (misStatus == true) {
            swtwiffailed1.setVisibility(View.GONE);
            swtwiffailed2.setVisibility(View.VISIBLE);
        } else {
            swtwiffailed1.setVisibility(View.VISIBLE);
            swtwiffailed2.setVisibility(View.GONE);

        }

        failImageView.setOnClickListener(this);
        failqianImageView.setOnClickListener(this);
        prv_dialog_ok.setOnClickListener(this);
        setwiffailedBack.setOnClickListener(this);
        k1_icon_1.setOnClickListener(this);
        k1_icon_2.setOnClickListener(this);
        return v;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The main button and the prv_dialog_ok button in the layout both retry through
            // startAP.
            case R.id.setwiffailed_btn:
                startAP();
                break;
            case R.id.ImageView11_2:
                privacyVideo1();
                break;
            case R.id.img2_2:
                privacyVideo2();
                break;
            case R.id.prv_dialog_ok:
                startAP();
                break;
            case R.id.setwiffailed_back:
                startDevicesListFragment();
                break;
            // The first icon hides itself and shows the tips block.
            case R.id.k1_icon_1:
                k1_icon_1.setVisibility(View.GONE);
                show_bilog.setVisibility(View.VISIBLE);
                break;
            case R.id.k1_icon_2:
                // Opens the success screen with the same deviceMode, on the back stack so Back
                // returns here.
                k1WifiSuccessfullyFragment failedfragment = new k1WifiSuccessfullyFragment();
                Bundle arguments1 = new Bundle();
                arguments1.putString("deviceMode", mDeviceMode);
                failedfragment.setArguments(arguments1);
                FragmentTransaction fragmentTransaction1 = ftm.beginTransaction();
                fragmentTransaction1.replace(R.id.content_frame, failedfragment);
                fragmentTransaction1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction1.addToBackStack(null);
                fragmentTransaction1.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces this screen with a fade and adds it to the back stack, so Back from the setup
     * screen returns to this failure screen.
     */
    private void startAP() {
        FragmentTransaction fragmentTransaction1 = ftm.beginTransaction();
        K1DistributionNetworkFragment failedfragment = new K1DistributionNetworkFragment();
        Bundle arguments1 = new Bundle();
        arguments1.putString("deviceMode", mDeviceMode);
        failedfragment.setArguments(arguments1);
        fragmentTransaction1.replace(R.id.content_frame, failedfragment);
        fragmentTransaction1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction1.addToBackStack(null);
        fragmentTransaction1.commit();
    }

    /**
     * Retry/cancel dialog. Cancel goes to the device list. Retry restarts setup with a deviceMode
     * taken from the cached gid instead of mDeviceMode.
     */
    private void privacyVideo1() {
        final Dialog dialog = new Dialog(this.getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.k1_dialog_privmode);

        Button btn_ok = (Button) dialog.findViewById(R.id.prv_dialog_ok);
        Button btn_cancel = (Button) dialog.findViewById(R.id.prv_dialog_cancel);
        btn_ok.setText(R.string.k1_network_retry);
        btn_cancel.setText(R.string.k1_network_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                startDevicesListFragment();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                FragmentTransaction fragmentTransaction1 = ftm.beginTransaction();
                K1DistributionNetworkFragment failedfragment = new K1DistributionNetworkFragment();
                String gid = mApp.getCache().getGid();
                Bundle arguments1 = new Bundle();
                // A K1 gid gives "k1"; any other gid gives "k2".
                if (SystemUtility.isK1Device(gid)) {
                    arguments1.putString("deviceMode", "k1");
                } else {
                    arguments1.putString("deviceMode", "k2");
                }
                failedfragment.setArguments(arguments1);
                fragmentTransaction1.replace(R.id.content_frame, failedfragment);
                fragmentTransaction1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction1.addToBackStack(null);
                fragmentTransaction1.commit();


                // The dialog is dismissed after the commit, so the transaction is already queued
                // when the dialog closes.
                dialog.dismiss();
            }
        });

    }

    /**
     * Confirmation dialog whose ids and labels are crossed: prv_dialog_ok, labelled OK, leaves for
     * the device list, and prv_dialog_cancel, labelled No, only closes the dialog.
     */
    private void privacyVideo2() {
        final Dialog dialog = new Dialog(this.getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_dialog_privmode);

        TextView warnTv = (TextView) dialog.findViewById(R.id.prv_warning);
        warnTv.setText(R.string.pt180_process_ap_success_failed_shobuild_2);

        Button btn_Cancle = (Button) dialog.findViewById(R.id.prv_dialog_ok);
        Button btn_sure = (Button) dialog.findViewById(R.id.prv_dialog_cancel);
        btn_Cancle.setText(R.string.selnevik_ok);
        btn_sure.setText(R.string.selnevik_no);
        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        btn_Cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startDevicesListFragment();
                dialog.dismiss();
            }
        });

    }
}
