/*
 * Lets the user read and change the hub's two delay values. onCreate registers for events and asks
 * the hub for both values. onResume and every matching ResponseMessageEvent redraw the rows from
 * the memory cache. A row tap records in isArmDelay which value it is for and then opens the
 * wheel. The wheel's DelayTimeEvent uses that flag to choose which value to store, send to the hub
 * and redraw.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.DelayTimeEvent;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.selnevik.custom.view.DelayTimeWheelPopupWindow;
import com.selnevik.selnevik.R;

/**
 * Hub delay settings: the alarm (entry) delay, "AlarmDelayTime", and the arm (exit) delay,
 * "ArmDelayTime", both in seconds. Both are asked for when the screen opens; the replies are read
 * from the memory cache under gid + key. Tapping a row opens the 0-300 s wheel, and the chosen
 * value is sent to the hub at once.
 */
public class k1DelayFragment extends k1SettingBaseFragment implements View.OnClickListener {

    private View view;
    private RelativeLayout delay_alarm_rl, delay_arm_rl;
    private TextView delay_alarm_tv, delay_arm_tv;
    /**
     * Values kept as the strings the cache holds; "0" is shown until a non-empty cached value
     * replaces it.
     */
    private String alarmDelayTime = "0";
    private String armDelayTime = "0";
    /**
     * Which row opened the wheel: true for the arm delay, false for the alarm delay.
     */
    private boolean isArmDelay;
    /**
     * A new popup is built on each row tap; the field keeps only the latest one.
     */
    private DelayTimeWheelPopupWindow mDelayTimePopWin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the requests go out, so replies that arrive as events reach
        // onEventMainThread.
        EventBusFactory.getInstance().register(this);
        sendGetAlarmDelay();
        sendGetAutoarmedDelay();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        view = inflater.inflate(R.layout.k1_fragment_set_delay, null);
        initView();
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on every resume, so values cached while another screen was in front are shown.
        updateDelay();
    }

    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
        // These title views are looked up in the activity, not in this fragment's layout, so the
        // activity's layout must contain them.
        RelativeLayout title = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        title.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        ImageButton actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView tv = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        tv.setVisibility(View.VISIBLE);
        tv.setTextColor(getResources().getColor(R.color.color_1C2229));
        tv.setText(com.module.base.R.string.k1_setting_delay);
        actionBack.setImageResource(R.drawable.k1_settings_black_back);
        actionBack.setOnClickListener(this);
        ImageButton right = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        right.setVisibility(View.GONE);
    }

    private void initView() {
        delay_alarm_rl = (RelativeLayout) view.findViewById(R.id.delay_alarm_rl);
        delay_arm_rl = (RelativeLayout) view.findViewById(R.id.delay_arm_rl);
        delay_alarm_tv = (TextView) view.findViewById(R.id.delay_alarm_tv);
        delay_arm_tv = (TextView) view.findViewById(R.id.delay_arm_tv);
        TextView delay_alarm_text = (TextView) view.findViewById(R.id.delay_alarm_text);
        TextView delay_arm_text = (TextView) view.findViewById(R.id.delay_arm_text);
        delay_alarm_text.setText(com.module.base.R.string.k1_set_delay_alarm_text);
        delay_arm_text.setText(com.module.base.R.string.k1_set_delay_auto_alarm_text);
        delay_alarm_rl.setOnClickListener(this);
        delay_arm_rl.setOnClickListener(this);
    }

    /**
     * Shows both delays, taking a cached hub value when there is one.
     */
    private void updateDelay() {
        // Both keys are prefixed with the hub's gid, so values cached for another hub are not
        // read.
        String gid = getCache().getGid();
        String alarm = mMemoryCache.get(gid + "AlarmDelayTime");
        // A missing or empty cache entry keeps the previous value, either the "0" default or what
        // the wheel last set.
        if (alarm != null && alarm.length() != 0) {
            alarmDelayTime = alarm;
        }
        String arm = mMemoryCache.get(gid + "ArmDelayTime");
        if (arm != null && arm.length() != 0) {
            armDelayTime = arm;
        }
        // For example, a cached "30" shows as the alarm-delay label followed by " (30s)".
        delay_alarm_tv.setText(getString(com.module.base.R.string.k1_set_delay_alarm) + " (" + alarmDelayTime + "s)");
        delay_arm_tv.setText(getString(com.module.base.R.string.k1_set_delay_auto_alarm) + " (" + armDelayTime + "s)");
    }

    public void onEventMainThread(ResponseMessageEvent event) {
        String msg = event.getMsg();
        // Replies can arrive before onCreateView has run, while the text views are still null, so
        // nothing is drawn until the view exists.
        if (msg == null || view == null) {
            return;
        }
        // Any message that mentions either key redraws both rows from the cache.
        if (msg.contains("AlarmDelayTime") || msg.contains("ArmDelayTime")) {
            updateDelay();
        }
    }

    /**
     * Answer from the wheel; -1 means it was cancelled.
     */
    public void onEventMainThread(DelayTimeEvent mEven) {
        int mTime = mEven.getmDelayTime();
        // When the wheel was cancelled, or isCheckFlag() returns false, the local value, the hub
        // and the label all stay as they are.
        if (mTime == -1 || !isCheckFlag()) {
            return;
        }
        // isArmDelay was set in onClick just before the wheel opened, so it names the row the user
        // tapped.
        if (isArmDelay) {
            armDelayTime = mTime + "";
            // The label changes at once instead of waiting for the hub's reply; a later reply
            // redraws it from the cache through onEventMainThread.
            sendSetAutoarmedDelay(armDelayTime);
            delay_arm_tv.setText(getString(com.module.base.R.string.k1_set_delay_auto_alarm) + " (" + armDelayTime + "s)");
        } else {
            alarmDelayTime = mTime + "";
            sendSetAlarmDelayTime(alarmDelayTime);
            delay_alarm_tv.setText(getString(com.module.base.R.string.k1_set_delay_alarm) + " (" + alarmDelayTime + "s)");
        }
    }

    private void showDelayWheel(String seconds) {
        int index = 0;
        try {
            // A value that does not parse leaves the wheel starting at 0; for example "30" starts
            // it at 30.
            index = Integer.valueOf(seconds);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The popup is anchored to a view in the activity and placed at the bottom centre of the
        // screen.
        mDelayTimePopWin = new DelayTimeWheelPopupWindow(getActivity(), index, true);
        mDelayTimePopWin.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title bar's back button is routed through onBack, like the hardware back key.
        if (id == com.module.cloud.R.id.action_menuAndback) {
            onBack();
        } else if (id == R.id.delay_alarm_rl) {
            isArmDelay = false;
            showDelayWheel(alarmDelayTime);
        } else if (id == R.id.delay_arm_rl) {
            isArmDelay = true;
            showDelayWheel(armDelayTime);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the register call in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }
}
