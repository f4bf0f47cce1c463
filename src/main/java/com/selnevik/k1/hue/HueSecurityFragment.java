/*
 * Shows the security screen for one Hue bridge, with four mode rows (disarm, arm, home, alarm) and
 * a delete button. onCreate subscribes to the shared event bus and requests the bridge list,
 * lights and rooms for the bridge id stored in mApp.K1HueBean. Replies come back through onEvent,
 * which picks an update method from the reply's action text. A reply saying the bridge is
 * unreachable or not in the LAN sets a flag. That flag greys out the mode rows and makes taps on
 * them show a toast instead of sending anything. Tapping a mode sends a setting with the bridge id
 * and an event code, then opens HueModeFragment with the same code; deleting asks for confirmation
 * first.
 */
package com.selnevik.k1.hue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.k1SettingBaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HueSecurityFragment extends k1SettingBaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private View view;
    private RelativeLayout mTitlt_rl;
    /**
     * Set to true by an unreachable-bridge reply and never reset in this class; UpdateHue and
     * onClick both read it.
     */
    private boolean isBridgeNetwor;
    private ImageButton actionBack;
    private RelativeLayout hue_disarm_rl;
    private RelativeLayout hue_arm_rl;
    private RelativeLayout hue_alarm_rl;
    private RelativeLayout hue_home_rl;
    private Button delete_hue;
    private FragmentManager ftm;
    /**
     * Read once in onCreate and put into every mode-setting JSON; the delete path reads the id
     * from mApp again instead of using this copy.
     */
    private int hueID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the three requests so their replies can reach onEvent;
        // onDestroy removes it.
        EventBusFactory.getInstance().register(this);
        hueID = mApp.K1HueBean.getHueID();
        sendGetAllBride();
        sendGetLightsInfo(hueID);
        sendGetRoomsInfo(hueID);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.hue_security_fragment, null);
        // The activity's manager is kept for the delete dialog, which pops the back stack through
        // it; the back button uses getFragmentManager instead.
        ftm = getActivity().getSupportFragmentManager();
        itinView();
        // Applies the offline look right away when an unreachable reply arrived before the view
        // existed.
        UpdateHue();
        initActionTitle();
        return view;

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    public void onEvent(ResponseMessageEvent event) {
        // Only bus messages whose raw text contains "hue" are handled; all others are ignored.
        if (event.getMsg().contains("hue")) {
            try {
                // This substring check runs before any JSON parsing, so the flag is set even when
                // the text later fails to parse. The view update is posted to the UI thread
                // because it changes widgets.
                if (event.getMsg().contains("bridge network unreachable") || event.getMsg().contains("bridge not in LAN")) {
                    isBridgeNetwor = true;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateHue();
                        }
                    });
                }
                // Expects {"message":{"response":"..."}}, where response is itself a JSON string
                // that is parsed again for "action". A missing key throws JSONException, which the
                // catch below swallows.
                JSONObject msg = new JSONObject(event.getMsg());
                JSONObject message = msg.getJSONObject("message");
                String res = message.getString("response");
                String action = new JSONObject(res).getString("action");
                // Rooms are matched on the exact action value, while the other branches match
                // substrings of the whole raw message. Only the first match in this chain runs,
                // and an empty payload string is skipped.
                if (action != null && action.equals("respond_rooms_info")) {
                    String rooms = new JSONObject(res).getString("rooms");
                    if (rooms != null && rooms.length() != 0) {
                        updateBridgeWhere(rooms);
                    }
                } else
                if (event.getMsg().contains("respond_lights_info")) {
                    String lights = new JSONObject(res).getString("lights");
                    if (lights != null && lights.length() != 0) {
                        updateBridgeLights(lights);
                    }
                } else if (event.getMsg().contains("respond_scenes_info")) {
                    String scenes = new JSONObject(res).getString("scenes");
                    if (scenes != null && scenes.length() != 0) {
                        updateBridgeScenes(scenes);
                    }
                } else if (event.getMsg().contains("return_bridges_info")) {
                    String bridge = new JSONObject(res).getString("bridge");
                    if (bridge != null && bridge.length() != 0) {
                        updateBridgeInfo(bridge);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initActionTitle() {
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        TextView centerTitle = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        centerTitle.setVisibility(View.VISIBLE);
        centerTitle.setText(R.string.selnevik_security_hue);
        actionBack.setImageResource(R.drawable.k1_settings_white_back);
        actionBack.setOnClickListener(this);
        ((ImageButton)getActivity().findViewById(R.id.action_right_right_image)).setVisibility(View.GONE);

    }

    private void itinView() {
        hue_disarm_rl = (RelativeLayout) view.findViewById(R.id.hue_disarm_rl);
        hue_arm_rl = (RelativeLayout) view.findViewById(R.id.hue_arm_rl);
        hue_home_rl = (RelativeLayout) view.findViewById(R.id.hue_home_rl);
        hue_alarm_rl = (RelativeLayout) view.findViewById(R.id.hue_alarm_rl);
        delete_hue = (Button) view.findViewById(R.id.delete_hue);
        hue_disarm_rl.setOnClickListener(this);
        hue_arm_rl.setOnClickListener(this);
        hue_home_rl.setOnClickListener(this);
        hue_alarm_rl.setOnClickListener(this);
        delete_hue.setOnClickListener(this);
    }

    /**
     * Only switches rows to the offline icons and dimmed text; nothing here restores the normal
     * look once the flag is set.
     */
    private void UpdateHue() {
        if (isBridgeNetwor) {
            ImageView iv2 = (ImageView) view.findViewById(R.id.iv_2);
            TextView tv2 = (TextView) view.findViewById(R.id.disarm_tv);
            ImageView iv3 = (ImageView) view.findViewById(R.id.iv_3);
            TextView tv3 = (TextView) view.findViewById(R.id.arm_tv);
            ImageView iv4 = (ImageView) view.findViewById(R.id.iv_4);
            TextView tv4 = (TextView) view.findViewById(R.id.home_tv);
            ImageView iv5 = (ImageView) view.findViewById(R.id.iv_5);
            TextView tv5 = (TextView) view.findViewById(R.id.alarm_tv);
            iv2.setImageDrawable(getResources().getDrawable(R.drawable.hue_disarm_offile));
            tv2.setTextColor(getResources().getColor(R.color.textwrite_80));
            iv3.setImageDrawable(getResources().getDrawable(R.drawable.hue_arm_offile));
            tv3.setTextColor(getResources().getColor(R.color.textwrite_80));
            iv4.setImageDrawable(getResources().getDrawable(R.drawable.hue_home_offile));
            tv4.setTextColor(getResources().getColor(R.color.textwrite_80));
            iv5.setImageDrawable(getResources().getDrawable(R.drawable.hue_alarm_offile));
            tv5.setTextColor(getResources().getColor(R.color.textwrite_80));
        }
    }

    @Override
    public void onClick(View v) {
        // The outer switch separates back, the four mode rows and delete; an inner switch then
        // picks the event code for the tapped mode row.
        switch (v.getId()) {
            case R.id.action_menuAndback:
                getFragmentManager().popBackStack();
                break;
            case R.id.hue_disarm_rl:
            case R.id.hue_arm_rl:
            case R.id.hue_home_rl:
            case R.id.hue_alarm_rl:
                // While the bridge is flagged unreachable, all four mode rows only show a toast
                // and send nothing.
                if (isBridgeNetwor) {
                    ToastUtil.showToast("" + getString(R.string.selnevik_hue_bridge_network));
                    return;
                }
                // Event codes are disarm 12, arm 13, home 14 and alarm 10, and each is passed as
                // the same text to the mode screen. For example, tapping arm sends
                // {"bridgeid":hueID,"event":13} and then opens the mode screen with "13".
                JSONObject json = new JSONObject();
                switch (v.getId()) {
                    case R.id.hue_disarm_rl:
                        try {
                            json.put("bridgeid", hueID);
                            json.put("event", 12);
                            sendGstBrideSetting(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The mode screen opens even when building the JSON threw and nothing was
                        // sent.
                        stardModeFragment("12");
                        break;
                    case R.id.hue_arm_rl:
                        try {
                            json.put("bridgeid", hueID);
                            json.put("event", 13);
                            sendGstBrideSetting(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stardModeFragment("13");
                        break;
                    case R.id.hue_home_rl:
                        try {
                            json.put("bridgeid", hueID);
                            json.put("event", 14);
                            sendGstBrideSetting(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stardModeFragment("14");
                        break;
                    case R.id.hue_alarm_rl:
                        try {
                            json.put("bridgeid", hueID);
                            json.put("event", 10);
                            sendGstBrideSetting(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stardModeFragment("10");
                        break;
                }
                break;
            case R.id.delete_hue:
                deleteBridge();
                break;
        }
    }

    /**
     * Clears the shared k1HueSettingBean, then replaces content_frame with HueModeFragment and
     * passes the code under the "mode" key. Adding the transaction to the back stack lets back
     * return to this screen.
     */
    private void stardModeFragment(String msg) {
        mApp.k1HueSettingBean = null;
        HueModeFragment hueModeFragment = new HueModeFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("mode", msg);
        hueModeFragment.setArguments(bundle);
        transaction.replace(R.id.content_frame, hueModeFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void deleteBridge() {
        // The dialog fills the screen over a translucent background color and cannot be dismissed
        // by touching outside it, so the user must press yes or no.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window w = dialog.getWindow();
        w.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        w.setContentView(R.layout.pt180_formatsd_dialog);
        dialog.setCanceledOnTouchOutside(false);
        final Button cancel_bt = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
        final Button ok_bt = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) dialog.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) dialog.findViewById(R.id.dialog_tv);
        ok_bt.setText(getString(R.string.selnevik_yes));
        cancel_bt.setText(getString(R.string.selnevik_no));
        prv_warning.setText(getString(R.string.selnevik_reminder));
        dialog_tv.setText(getString(R.string.selnevik_hue_delete_hue));
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of -1 means there is no bridge to delete, so no request is sent. The
                // dialog still closes and the screen is still popped. For id 5, the request
                // carries the array [5].
                if (mApp.K1HueBean.getHueID() != -1) {
                    JSONArray deleteBride = new JSONArray();
                    deleteBride.put(mApp.K1HueBean.getHueID());
                    sendDeleteBride(deleteBride);
                }
                dialog.dismiss();
                // Leaves this screen right after the request is sent, without waiting for a reply.
                ftm.popBackStack();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }
}
