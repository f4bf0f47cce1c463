/*
 * Shows the DB20 time settings for the current device: the date display format and a timezone
 * sync. Both read their current values from the shared memory cache, keyed by device id as gid +
 * "date_format" and gid + "tz_name". Picking a format updates the cache at once and sends it to
 * the device. A timezone sync first asks for confirmation, then sends the phone's zone, and writes
 * it to the cache only when the TimeSynchronizeEvent reply contains "OK". gid, mMemoryCache and
 * the send helpers come from DB20SettingBaseFragment.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.RecvIOCtrlRESP;
import com.base.event.TimeSynchronizeEvent;
import com.base.utils.StatusBarUtils;
import com.selnevik.db20.view.DB20TimeWheel;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 时区设置Fragment
 */
public class DB20TimeFragment extends DB20SettingBaseFragment {
    private static final String TIMEZONE = "timezone";
    private static final Log LOG = Log.getLog();
    private FragmentManager ftm;
    private LinearLayout timeZoneLinear;
    private LinearLayout timeLinearDate;
    private TextView timeTextFormat;
    /**
     * Labels of the three date formats; a label's position in the list is the format code cached
     * and sent to the device.
     */
    private List<String> dateList = new ArrayList<String>();
    /**
     * Current format code as a string, "0" to "2", defaulting to "0".
     */
    private String formatType = "0";
    /**
     * Zone id read from the cache, or set just before a sync; the reply handler caches whatever
     * this holds when the reply arrives.
     */
    private String timeZoneID;
    private View view;
    private ImageView totimezone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.db20_frag_timezone, null);
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        initActionTitle();
        hideMainBottom();
        findViews();
        return view;
    }

    /**
     * Wires the two rows and shows the cached format. The cached code must parse as an integer
     * from 0 to 2, or Integer.valueOf or dateList.get throws. For example, a cache holding "1" for
     * this gid makes the label read month / day / year.
     */
    private void findViews() {
        timeZoneLinear = (LinearLayout) view.findViewById(R.id.timeLinearZone);
        timeLinearDate = (LinearLayout) view.findViewById(R.id.timeLinearFormat);
        timeTextFormat = (TextView) view.findViewById(R.id.timeTextFormat);
        totimezone = (ImageView) view.findViewById(R.id.totimezone);
        // Cached zone id for this device; it is null when nothing has been cached yet.
        timeZoneID = mMemoryCache.get(gid + "tz_name");
        timeZoneLinear.setOnClickListener(this);
        timeLinearDate.setOnClickListener(this);


        // Localized words for year, month and day build each label, for example year / month / day
        // for code 0.
        String back_y = getResources().getString(com.module.base.R.string.selnevik_year);
        String back_m = getResources().getString(com.module.base.R.string.selnevik_month);
        String back_d = getResources().getString(com.module.base.R.string.selnevik_day);
        dateList.add(back_y + " / " + back_m + " / " + back_d);//2016/01/01
        dateList.add(back_m + " / " + back_d + " / " + back_y);//01/01/2016
        dateList.add(back_d + " / " + back_m + " / " + back_y);//01/01/2016

        timeTextFormat.setText(dateList.get(2));
        formatType = mMemoryCache.get(gid + "date_format");
        if (TextUtils.isEmpty(formatType)) {
            formatType = "0";
        }
        int index = Integer.valueOf(formatType);
        timeTextFormat.setText(dateList.get(index));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(),255255255);
        setActionTitle();
        ImageButton menuAndback = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        rl.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        menuAndback.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        TextView menuAndback_leftName = (TextView) getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
        menuAndback_leftName.setText(com.module.base.R.string.db20_timesetting);
        menuAndback_leftName.setTextColor(getResources().getColor(R.color.color_1C2229));
        menuAndback_leftName.setVisibility(View.VISIBLE);
        menuAndback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.db20_action_menuAndback:
                // The back arrow pops this screen off the back stack, returning to the menu that
                // opened it.
                ftm.popBackStack();
                break;
            case R.id.timeLinearFormat:
                // The wheel is given this fragment and preselects the current format code before
                // it is shown at the bottom of the main layout.
                DB20TimeWheel dateFormat = new DB20TimeWheel(getActivity(), this);
                dateFormat.setSelection(Integer.valueOf(formatType));
                dateFormat.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.timeLinearZone:
                // The timezone row only opens a confirmation dialog; nothing is sent until OK is
                // pressed.
                sendTimeZone();
                break;
        }
    }

    /**
     * 发送时间同步
     */
    private void sendTimeZone() {
        // Full-screen dialog over a dimmed background; cancel only dismisses it.
        final Dialog d = new Dialog(getActivity(), R.style.dialog);
        d.show();
        Window window = d.getWindow();
        window.getDecorView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_a0000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_dialog_custom);
        RelativeLayout dialog_background = (RelativeLayout) d.findViewById(com.module.view.R.id.dialog_background);
        TextView remind_text = (TextView) d.findViewById(R.id.remind_text);
        TextView content_text = (TextView) d.findViewById(R.id.content_text);
        content_text.setText(com.module.base.R.string.db20_set_synchronize_msg);
        remind_text.setText(R.string.selnevik_reminder);
        Button cancel = (Button) d.findViewById(R.id.custom_dialog_cancel);
        Button ok = (Button) d.findViewById(R.id.custom_dialog_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                // The phone's default zone is read when OK is pressed and stored in timeZoneID
                // before sending, so the reply handler caches the same id.
                TimeZone tz = TimeZone.getDefault();
                timeZoneID = tz.getID();
                TimeZone tz1 = TimeZone.getTimeZone(timeZoneID);
                String displayName = tz1.getDisplayName(false, 0);
                sendSetTimezone(timeZoneID);
            }
        });
    }

    /**
     * 时间格式回调
     *
     * @param format 选择的日期格式
     */
    public void onPickCallBack(int index, String format) {
        // Takes a chosen format. For example, index 2 sets formatType to "2", caches "2" under gid
        // + "date_format" and sends 2 to the device; the cache is written without waiting for any
        // device reply.
        timeTextFormat.setText(format);
        formatType = "" + index;
        mMemoryCache.set(gid + "date_format", index + "");
        sendSetDeviceTimeFormat(Integer.valueOf(formatType));
    }

    /**
     * 时间同步，得到返回值
     *
     * @param event
     */
    public void onEventMainThread(TimeSynchronizeEvent event) {
        String msg = event.getMsg();
        // An empty reply is ignored; otherwise any text containing "OK" counts as success.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (msg.contains("OK")) {
            // The zone is cached only at this point, so a failed sync leaves the previous tz_name
            // in place.
            mMemoryCache.set(gid + "tz_name", timeZoneID);
            ToastUtil.showToast(com.module.base.R.string.db20_time_set_success);
        } else {
            ToastUtil.showToast(com.module.base.R.string.db20_time_set_fail);
        }
    }

    /**
     * 派发的返回值
     *
     * @param resp
     */
    @Override
    public void onEventMainThread(RecvIOCtrlRESP resp) {
    }

    private void getTimeZone() {
    }

}
