/*
 * Runs the screen for linking a new bridge. onCreate registers for ResponseMessageEvent on the
 * event bus and calls sendSetBindBridhe; the search button calls sendGetBindBrideName and shows a
 * progress dialog. Replies arrive in onEventMainThread, which parses the nested JSON and, by
 * action and result, replaces the single shared build dialog with a success, failure, limit or
 * confirmation dialog. Most dialog buttons pop this fragment off the back stack, and the success
 * button then opens K1SettingFragment. A delete_bridge reply calls sendSetBindBridhe again, so a
 * confirmed delete is followed by a fresh bind.
 */
package com.selnevik.k1.hue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.SystemUtility;
import com.selnevik.k1.fragment.K1SettingFragment;
import com.selnevik.k1.fragment.k1AccessoriesBaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HueAddFragment extends k1AccessoriesBaseFragment implements
        OnClickListener {
    private static final Log LOG = Log.getLog();
    private View view;
    private Button searchBtn;
    /**
     * The one dialog on screen at a time. Every dialog method dismisses the old one before
     * assigning a new one, and each button handler uses this field rather than a local.
     */
    private Dialog build;
    private FragmentManager ftm;
    private ImageView back_iv;
    /**
     * False until the search button is pressed, and never reset in this class. It decides whether
     * a not_find_new_bridge reply shows the failure dialog, so such a reply to the call made in
     * onCreate, before any search, is ignored.
     */
    private boolean isNewBridge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the request goes out so its reply can be delivered here; paired with
        // the unregister in onDestroy.
        EventBusFactory.getInstance().register(this);
        sendSetBindBridhe();
        // Needs an attached activity; ftm is used by every button handler to pop this fragment.
        ftm = getActivity().getSupportFragmentManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_hue_add, null);
        hideActionTitle();
        initView();

        return view;
    }

    private void initView() {
        searchBtn = (Button) view.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        back_iv = (ImageView) view.findViewById(R.id.back_iv);
        back_iv.setOnClickListener(this);
        TextView hueTitle = (TextView) view.findViewById(R.id.hue_title_tv);
        // The title text depends on whether the cached gid is a K1 device, as judged by
        // SystemUtility.isK1Device.
        if (SystemUtility.isK1Device(mApp.getCache().getGid())) {
            hueTitle.setText(getString(com.module.base.R.string.selnevik_hue_add_text));
        } else {
            hueTitle.setText(getString(com.module.base.R.string.selnevik_hue_add_text_k2));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // Set before the request, so a later not_find_new_bridge reply counts as a
                // failure.
                isNewBridge = true;
                sendGetBindBrideName();
                // The progress dialog stays up until a reply replaces it through one of the dialog
                // methods, or the user cancels.
                showBuild();
                break;
            case R.id.back_iv:
                ftm.popBackStack();
                break;
        }
    }

    public void onEventMainThread(ResponseMessageEvent event) {
        // Only messages whose raw text contains "hue" are parsed. The expected shape is
        // {"message":{"response":"..."}}, where response is itself a JSON string holding action
        // and, for some actions, result or bridge.
        if (event.getMsg().contains("hue")) {

            try {
                JSONObject responseJson = new JSONObject(event.getMsg())
                        .getJSONObject("message");
                String response = responseJson.getString("response");
                // The response string is parsed again for each field read. A missing key throws
                // JSONException, which the catch below only prints.
                String action = new JSONObject(response).getString("action");
                if (action != null && action.equals("bind_bridge")) {
                    String result = new JSONObject(response).getString("result");
                    // A result not listed here does nothing, so the current dialog, for example
                    // the progress dialog, stays on screen.
                    switch (result) {
                        case "successful":
                            // success
                            addHueSuccess();
                            break;
                        case "failed":
                            // fail
                            addHueFailed();
                            break;
                        case "not_find_new_bridge":
                            // No new hue bridge was found

                            if (isNewBridge) {
                                addHueFailed();
                            }

                            break;
                        case "canceled":
                            // Cancel the binding
                            addHueFailed();
                            break;
                        case "bridge_num_over":
                            // Number of bound bridges exceeded
                            deleteBridge();
                            break;
                        case "bridge_data_excess":
                            // Binding Hue devices over the protocol length
                            addHueBridgeExcess();
                            break;
                        case "bridge_hub_data_existed":
                            // Binding Hue devices based on the binding has
                            // exceeded hub length protocol
                            addHueBridgeExcessHub();
                            break;
                    }

                } else if (action != null && action.equals("delete_bridge")) {
                    // Second step of the delete chain: bridge_num_over leads to deleteBridge, then
                    // sendDeleteBride, then this delete_bridge reply, then a new bind request.
                    sendSetBindBridhe();
                } else if (event.getMsg().contains("return_bridges_info")) {
                    String bridgeName = new JSONObject(response)
                            .getString("bridge");
                    if (null != bridgeName && bridgeName.length() != 0) {
                        updateBridgeInfo(bridgeName);
                    }
                } else if (event.getMsg().contains("add_bridge_info")) {
                    String bridgeName = new JSONObject(response)
                            .getString("bridge");
                    if (null != bridgeName && bridgeName.length() != 0) {
                        updateBridgeInfo(bridgeName);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    // Failed to add hue
    private void addHueFailed() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        // The layout and content are set on the window after show(), and the dialog fills the
        // screen in both directions.
        build.show();
        Window dialogWindow = build.getWindow();
        // Dims the whole window behind the dialog content with color_a0000000.
        dialogWindow.getDecorView().setBackgroundColor(
                getResources().getColor(R.color.color_a0000000));
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialogWindow.setContentView(R.layout.pt180_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView dialog_center = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView dialog_center_title = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_center);
        // The dialog layout is shared, so the title view is forced visible before its text is set.
        dialog_center_title.setVisibility(View.VISIBLE);
        dialog_center.setText(R.string.selnevik_reminder);
        Button dialog_cancel_1 = (Button) build
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        dialog_center_title.setVisibility(View.VISIBLE);
        dialog_cancel_1.setText(getString(R.string.selnevik_ok));
        dialog_center_title.setText(getString(com.module.base.R.string.selnevik_hue_add_failed));
        // OK closes the dialog and leaves this screen.
        dialog_cancel_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                ftm.popBackStack();
            }
        });

    }

    // Hue add success
    private void addHueSuccess() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window dialogWindow = build.getWindow();
        dialogWindow.getDecorView().setBackgroundColor(
                getResources().getColor(R.color.color_a0000000));
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setContentView(R.layout.pt180_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView dialog_center = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView dialog_center_title = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_center);
        dialog_center_title.setVisibility(View.VISIBLE);
        dialog_center.setText(R.string.selnevik_reminder);
        Button dialog_cancel_1 = (Button) build
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        dialog_center_title.setVisibility(View.VISIBLE);
        dialog_cancel_1.setText(getString(R.string.selnevik_ok));
        dialog_center_title.setText(getString(com.module.base.R.string.selnevik_toast_status_ok));
        dialog_cancel_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                ftm.popBackStack();
                K1SettingFragment k1SettingFragment = new K1SettingFragment();
                FragmentTransaction ft = ftm.beginTransaction();
                ft.replace(R.id.content_frame, k1SettingFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

    }

    /**
     * The bridge data is over the protocol length. A single button, labelled cancel, closes the
     * dialog and pops this screen.
     */
    private void addHueBridgeExcess() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window dialogWindow = build.getWindow();
        dialogWindow.getDecorView().setBackgroundColor(
                getResources().getColor(R.color.color_a0000000));
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setContentView(R.layout.pt180_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView dialog_center = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView dialog_center_title = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_center);
        dialog_center_title.setVisibility(View.VISIBLE);
        dialog_center.setText(R.string.selnevik_reminder);
        Button dialog_cancel_1 = (Button) build
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        dialog_center_title.setVisibility(View.VISIBLE);
        dialog_cancel_1.setText(getString(com.module.base.R.string.selnevik_cancle));
        dialog_center_title
                .setText(getString(com.module.base.R.string.selnevik_hue_add_excess));
        dialog_cancel_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                ftm.popBackStack();
            }
        });
    }

    /**
     * Two-button confirmation. Continue calls sendForceAddBridge and only dismisses, so the
     * fragment stays and its reply comes back through onEventMainThread with no progress dialog
     * showing. Cancel closes and pops.
     */
    private void addHueBridgeExcessHub() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window dialogWindow = build.getWindow();
        dialogWindow.getDecorView().setBackgroundColor(
                getResources().getColor(R.color.color_a0000000));
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setContentView(R.layout.pt180_formatsd_dialog);
        build.setCanceledOnTouchOutside(false);
        Button cancel_btn = (Button) build
                .findViewById(R.id.custom_dialog_cancel_1);
        Button storage_btn = (Button) build
                .findViewById(R.id.custom_dialog_ok_1);
        TextView dialog_title = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_message = (TextView) build.findViewById(R.id.dialog_tv);

        storage_btn.setText(getString(com.module.base.R.string.selnevik_hue_add_continue));
        cancel_btn.setText(getString(com.module.base.R.string.selnevik_cancle));
        dialog_title.setText(getString(R.string.selnevik_reminder));
        dialog_message
                .setText(getString(com.module.base.R.string.selnevik_hue_add_delete_hue));
        cancel_btn.setTextColor(getResources().getColor(
                R.color.K1_wifiselection_eye));
        // The cancel button gets the yellow style and continue the white one, the reverse of what
        // their names might suggest.
        cancel_btn.setBackground(getResources().getDrawable(
                com.module.cloud.R.drawable.pt180_btn_share_yellow_selector));
        storage_btn.setTextColor(getResources().getColor(
                R.color.toggle_offColor));
        storage_btn.setBackground(getResources().getDrawable(
                com.module.cloud.R.drawable.pt180_btn_share_white_selector));
        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                ftm.popBackStack();
            }
        });
        storage_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                sendForceAddBridge();
                build.dismiss();
            }
        });
    }

    // remove hue
    private void deleteBridge() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window dialogWindow = build.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setContentView(R.layout.pt180_formatsd_dialog);
        build.setCanceledOnTouchOutside(false);
        Button cancel_btn = (Button) build
                .findViewById(R.id.custom_dialog_cancel_1);
        Button storage_btn = (Button) build
                .findViewById(R.id.custom_dialog_ok_1);
        TextView dialog_title = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_message = (TextView) build.findViewById(R.id.dialog_tv);
        storage_btn.setText(getString(com.module.base.R.string.selnevik_hue_add_continue));
        cancel_btn.setText(getString(com.module.base.R.string.selnevik_cancle));
        dialog_title.setText(getString(R.string.selnevik_reminder));
        dialog_message
                .setText(getString(com.module.base.R.string.selnevik_hue_add_delete_hue));
        cancel_btn.setTextColor(getResources().getColor(
                R.color.K1_wifiselection_eye));
        cancel_btn.setBackground(getResources().getDrawable(
                com.module.cloud.R.drawable.pt180_btn_share_yellow_selector));
        storage_btn.setTextColor(getResources().getColor(
                R.color.toggle_offColor));
        storage_btn.setBackground(getResources().getDrawable(
                com.module.cloud.R.drawable.pt180_btn_share_white_selector));
        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                ftm.popBackStack();
            }
        });
        storage_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no current bridge id, so nothing is sent and the dialog just closes.
                // Otherwise the id is sent as a one-element array, for example [7], and the
                // delete_bridge reply continues the chain.
                if (mApp.K1HueBean.getHueID() != -1) {
                    JSONArray hue_id = new JSONArray();
                    hue_id.put(mApp.K1HueBean.getHueID());
                    sendDeleteBride(hue_id);
                }
                build.dismiss();
            }
        });
    }

    // Tips show
    private void showBuild() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window dialogWindow = build.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setContentView(R.layout.pt180_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView dialog_center = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView dialog_center_title = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_center);
        dialog_center_title.setText(com.module.base.R.string.selnevik_main_device_list_connecting);
        dialog_center.setText(R.string.selnevik_reminder);
        dialog_center.setVisibility(View.GONE);
        dialog_center_title.setVisibility(View.VISIBLE);
        ProgressBar dialog_progressbar = (ProgressBar) build
                .findViewById(com.module.base.R.id.step3_progressBar);
        dialog_progressbar.setVisibility(View.VISIBLE);
        Button dialog_cancel_1 = (Button) build
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        dialog_cancel_1.setVisibility(View.VISIBLE);
        Button dialog_cancel_2 = (Button) build
                .findViewById(R.id.wifi_slow_dialog_cancel_1);
        // The layout's second cancel button is hidden, so only dialog_cancel_1 is active.
        dialog_cancel_2.setVisibility(View.GONE);
        // Cancel sends the cancel request and closes the dialog, but the fragment stays open. A
        // later "canceled" reply then shows the failure dialog.
        dialog_cancel_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSetCanaelBindBride();
                build.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops delivery of replies once the fragment is destroyed. A dialog still showing is
        // dismissed here.
        EventBusFactory.getInstance().unregister(this);
        if (build != null) {
            build.dismiss();
        }
    }
}
