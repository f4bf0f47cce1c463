/*
 * Shows the help screen for a failed access-point Wi-Fi setup, with a flashing green light
 * animation and two tappable light images. Tapping the green light opens a dialog whose retry
 * button clears the back stack, resets the guide's static flags and shows a new
 * DB20APGuideFragment. Tapping the gray light opens a dialog whose OK button moves on to
 * DB20SetWifiSuccessfullyFragment. Only one dialog is kept in the build field at a time, and it is
 * dismissed when the fragment is destroyed.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.selnevik.R;

public class DB20APFailDealFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ImageView green_flash_iv;
    private Dialog build;
    private FragmentManager ftm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.db20_ap_wifi_fail_deal, null);
        // Using the activity's manager means the transactions below replace the activity's
        // ip116s_ap_wifi_content container, not a child of this fragment.
        ftm = getActivity().getSupportFragmentManager();
        initViews();
        return view;
    }

    private void initViews() {
        green_flash_iv = (ImageView) view.findViewById(R.id.db20_wifi_deal_green_flash);
        view.findViewById(R.id.db20_wifi_deal_green_iv).setOnClickListener(this);
        view.findViewById(R.id.db20_wifi_deal_gray_iv).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The animation restarts on each resume; the image's drawable must be an
        // AnimationDrawable, or the cast in startAnim throws.
        startAnim();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps an open dialog from outliving the fragment's activity window.
        if (build != null) {
            build.dismiss();
            build = null;
        }
        super.onDestroy();
    }

    private void startAnim() {
        AnimationDrawable animationDrawable = (AnimationDrawable) green_flash_iv.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.db20_wifi_deal_gray_iv://灰色灯光
                showBlackBuild();
                break;
            case R.id.db20_wifi_deal_green_iv://绿色闪烁灯
                showGreenFlashBuild();
                break;
        }
    }

    private void showGreenFlashBuild() {
        // The previous dialog is closed before the field is replaced, so two dialogs never stay
        // open from repeated taps.
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        // The window is sized and its content set after show(), and the findViewById calls below
        // depend on setContentView having run first.
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_format_dialog);

        Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView dialog = (TextView) build.findViewById(R.id.prv_warning);
        dialog.setText(com.module.base.R.string.k1_reminder);
        TextView tv = (TextView) build.findViewById(R.id.dialog_tv);
        tv.setText(com.module.base.R.string.db20_wifi_deal_green_describe);
        TextView detail = (TextView) build.findViewById(R.id.dialog_detail);
        // Only the green-light dialog shows the detail text; the gray one leaves it at the
        // layout's default visibility.
        detail.setVisibility(View.VISIBLE);
        okButton.setText(com.module.base.R.string.db20_wifi_retry);
        cancel.setText(com.module.base.R.string.selnevik_cancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();

            }
        });
        //重试
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                // The count is read once, and each popBackStack is queued, so with 2 entries two
                // pops are queued and then run before the replace committed below.
                int backStackEntryCount = ftm.getBackStackEntryCount();
                for (int i = 0; i < backStackEntryCount; i++) {
                    ftm.popBackStack();
                }
                Fragment fragment = new DB20APGuideFragment();
                // These static fields are shared by all guide instances, so they are reset before
                // the new guide is shown.
                DB20APGuideFragment.AP = 0;
                DB20APGuideFragment.isSetAp = false;
                FragmentTransaction ft = ftm.beginTransaction();
                ft.replace(R.id.ip116s_ap_wifi_content, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    }

    private void showBlackBuild() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_format_dialog);
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView dialog = (TextView) build.findViewById(R.id.prv_warning);
        dialog.setText(com.module.base.R.string.k1_reminder);
        TextView tv = (TextView) build.findViewById(R.id.dialog_tv);
        tv.setText(com.module.base.R.string.db20_wifi_deal_black_describe);
        okButton.setText(R.string.selnevik_ok);
        cancel.setText(com.module.base.R.string.selnevik_cancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        //wifi设置成功
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                // The success screen is pushed onto the back stack, so Back returns to this
                // fragment.
                Fragment fragment = new DB20SetWifiSuccessfullyFragment();
                FragmentTransaction ft = ftm.beginTransaction();
                ft.replace(R.id.ip116s_ap_wifi_content, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    }

}
