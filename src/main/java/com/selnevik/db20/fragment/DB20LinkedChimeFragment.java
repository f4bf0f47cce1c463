/*
 * Shows and edits the linked chime settings: tone, volume, light alert, and a timed window with
 * start time, end time and weekdays. Values are read from an in-memory cache under keys made of
 * gid plus a suffix, shown on the views bound in findView, and read again in onResume. Volume
 * picks and the light switch are sent at once through sendChimeVolume and sendChimeLight. The
 * timed window is held in fields and is sent only by sendChimeTime when onBack runs. Times travel
 * as HHMM numbers in strings and are shown as HH:MM; days travel as a seven-bit mask with Sunday
 * in the lowest bit.
 */
package com.selnevik.db20.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.selnevik.custom.view.IGroupTimeCallback;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.aw1SetGroupTimeWheelPopupWindow;
import com.selnevik.db20.view.SetChimeVolumeWindow;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

/**
 * Acts as the click listener for every row, switch and checkbox, and as the IGroupTimeCallback the
 * time wheel reports to, so user input arrives in onClick, onPickCallBack or the listeners set up
 * in findView.
 */
public class DB20LinkedChimeFragment extends DB20SettingBaseFragment implements IGroupTimeCallback {
    private static final Log LOG = Log.getLog();
    private View view;
    private FragmentManager ftm;
    private RelativeLayout db20_chime_tones;
    private RelativeLayout db20_chime_volume;
    private RelativeLayout db20_chime_light;
    private RelativeLayout db20_chime_timing;
    private TextView chimeVolumeValue;
    private TextView chimeToneValue;
    private SwitchButton chime_light_sb;
    private String chime_volume;
    private String chime_tone;
    /**
     * Light alert flag as "1" or "0"; it stays "1" unless the cache holds a non-empty value for
     * the light alert key.
     */
    private String chime_light_en = "1";
    //免打扰模式
    private SwitchButton chime_timming_sb;
    private RelativeLayout chime_timing_rl;

    private RelativeLayout week_time_start;
    private RelativeLayout week_time_end;

    private TextView time_start_tv;
    private TextView time_end_tv;
    /**
     * Holds "1" or "0" for the timed window switch; null or empty means the cache had no value and
     * the switch was not toggled, which makes setSensorMotion skip sending.
     */
    private String chime_tm_state;
    /**
     * These defaults span the whole day, 00:00 to 23:59. Values written by onPickCallBack lose
     * leading zeros, so 7:05 is stored as "705".
     */
    private String chime_start_tm = "0000";
    private String chime_end_tm = "2359";

    //周期值
    private int chime_week = 0;
    /**
     * Tags set on deviceWindow so onPickCallBack knows whether a pick is the start time or the end
     * time.
     */
    private static final int START = 1;
    private static final int END = 2;
    /**
     * Parsed copies of the start, end and switch state, filled only by sendChimeTime just before
     * setChimeTimeSwitch.
     */
    private int start;
    private int end;
    private int state;

    private CheckBox chime_checkbox_mon;
    private CheckBox chime_checkbox_tue;
    private CheckBox chime_checkbox_wed;
    private CheckBox chime_checkbox_thu;
    private CheckBox chime_checkbox_fri;
    private CheckBox chime_checkbox_sta;
    private CheckBox chime_checkbox_sun;

    private TextView mMon_tv;
    private TextView mTue_tv;
    private TextView mWed_tv;
    private TextView mThu_tv;
    private TextView mFri_tv;
    private TextView mSta_tv;
    private TextView mSun_tv;
    private TextView chime_time_line;
    private TextView chime_time_line1;
    private SetChimeVolumeWindow menuWindowQuality;
    /**
     * Selected volume option read by setChimeVolumeValue and passed to the volume window (0 mute,
     * 1 low, 2 high, 3 the cancel text); setChimeTone writes it too.
     */
    private int index;
    /**
     * The most recent time wheel; onPickCallBack reads its tag, so it must be the window that
     * reported the pick.
     */
    private aw1SetGroupTimeWheelPopupWindow deviceWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.db20_frag_linked_chime, null);
        // Fragment manager of the hosting activity, used by onClick to swap this fragment for the
        // tone list in db20_frame.
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        initActionTitle();
        findView();
        hideMainBottom();
        return view;
    }

    /**
     * Styles the shared title bar found on the activity rather than in this fragment's view, and
     * routes its back button to onClick, which calls onBack.
     */
    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
        setActionTitle();
        ImageButton leftButton = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        RelativeLayout actionLayout = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        actionLayout.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        leftButton.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        TextView titleName = (TextView) getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
        titleName.setText(R.string.db20_linked_chmie_title);
        titleName.setTextColor(getResources().getColor(R.color.color_1C2229));
        titleName.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
    }

    /**
     * Binds every view, then fills the views from the cache before attaching the checked-change
     * listeners. Because of that order, the initial setChecked calls in getChimeTimeState and
     * getChimeTimeDay do not reach those listeners, so those methods set visibility and colors
     * themselves.
     */
    public void findView() {
        db20_chime_tones = (RelativeLayout) view.findViewById(R.id.db20_chime_tones);
        db20_chime_volume = (RelativeLayout) view.findViewById(R.id.db20_chime_volume);
        db20_chime_light = (RelativeLayout) view.findViewById(R.id.db20_chime_light);
        db20_chime_timing = (RelativeLayout) view.findViewById(R.id.db20_chime_timing);

        chime_timing_rl = (RelativeLayout) view.findViewById(R.id.chime_timing_rl);
        chimeVolumeValue = (TextView) view.findViewById(R.id.db20_chime_volume2);
        chimeToneValue = (TextView) view.findViewById(R.id.db20_chime_tones2);
        chime_light_sb = (SwitchButton) view.findViewById(R.id.db20_chime_light_btn);
        //时间控制

        week_time_start = (RelativeLayout) view.findViewById(R.id.chime_week_time_start);
        week_time_end = (RelativeLayout) view.findViewById(R.id.chime_week_time_end);

        chime_timming_sb = (SwitchButton) view.findViewById(R.id.db20_chime_timming_sb);
        time_start_tv = (TextView) view.findViewById(R.id.chime_time_start_tv);
        time_end_tv = (TextView) view.findViewById(R.id.chime_time_end_tv);
        chime_time_line = (TextView) view.findViewById(R.id.chime_time_line);
        chime_time_line1 = (TextView) view.findViewById(R.id.chime_time_line1);
        //周控制
        chime_checkbox_sun = (CheckBox) view.findViewById(R.id.chime_checkbox_sun);
        chime_checkbox_mon = (CheckBox) view.findViewById(R.id.chime_checkbox_mon);
        chime_checkbox_tue = (CheckBox) view.findViewById(R.id.chime_checkbox_tue);
        chime_checkbox_wed = (CheckBox) view.findViewById(R.id.chime_checkbox_wed);
        chime_checkbox_thu = (CheckBox) view.findViewById(R.id.chime_checkbox_thu);
        chime_checkbox_fri = (CheckBox) view.findViewById(R.id.chime_checkbox_fri);
        chime_checkbox_sta = (CheckBox) view.findViewById(R.id.chime_checkbox_sta);

        mSun_tv = (TextView) view.findViewById(R.id.chime_checkbox_sun_tv);
        mMon_tv = (TextView) view.findViewById(R.id.chime_checkbox_mon_tv);
        mTue_tv = (TextView) view.findViewById(R.id.chime_checkbox_tue_tv);
        mWed_tv = (TextView) view.findViewById(R.id.chime_checkbox_wed_tv);
        mThu_tv = (TextView) view.findViewById(R.id.chime_checkbox_thu_tv);
        mFri_tv = (TextView) view.findViewById(R.id.chime_checkbox_fri_tv);
        mSta_tv = (TextView) view.findViewById(R.id.chime_checkbox_sta_tv);
        db20_chime_tones.setOnClickListener(this);
        db20_chime_volume.setOnClickListener(this);
        db20_chime_light.setOnClickListener(this);
        db20_chime_timing.setOnClickListener(this);
        chime_light_sb.setOnClickListener(this);
        chime_timming_sb.setOnClickListener(this);
        week_time_start.setOnClickListener(this);
        week_time_end.setOnClickListener(this);

        chime_checkbox_sun.setOnClickListener(this);
        chime_checkbox_mon.setOnClickListener(this);
        chime_checkbox_tue.setOnClickListener(this);
        chime_checkbox_wed.setOnClickListener(this);
        chime_checkbox_thu.setOnClickListener(this);
        chime_checkbox_fri.setOnClickListener(this);
        chime_checkbox_sta.setOnClickListener(this);

        // Only a non-empty cached value replaces the default "1".
        String enable = mApp.getMemoryCache().get(gid + "ext_dr_light_alert");
        if (!TextUtils.isEmpty(enable)) {
            chime_light_en = enable;
        }
        setChimeVolume();
        setChimeTone();
        // getChimeTimeState loads the times and the switch, and calls getChimeTimeDay itself when
        // the state is not "0". The call below runs anyway, so days are also loaded when the
        // cached state is empty or "0".
        getChimeTimeState();
        updateTime();
        getChimeTimeDay();
        // Toggling only records "1" or "0" and shows or hides the time rows; nothing is sent until
        // onBack.
        chime_timming_sb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chime_tm_state = "1";
                    week_time_start.setVisibility(View.VISIBLE);
                    week_time_end.setVisibility(View.VISIBLE);
                    chime_time_line.setVisibility(View.VISIBLE);
                    chime_timing_rl.setVisibility(View.VISIBLE);
                    chime_time_line1.setVisibility(View.VISIBLE);
                } else {
                    chime_tm_state = "0";
                    week_time_start.setVisibility(View.GONE);
                    week_time_end.setVisibility(View.GONE);
                    chime_time_line.setVisibility(View.GONE);
                    chime_timing_rl.setVisibility(View.GONE);
                    chime_time_line1.setVisibility(View.GONE);
                }
            }
        });
        // Each day checkbox only recolors its label; the day mask is built from the checkboxes in
        // sendChimeTime.
        chime_checkbox_sun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCheckTextColor(mSun_tv, isChecked);
            }
        });
        chime_checkbox_mon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCheckTextColor(mMon_tv, isChecked);
            }
        });
        chime_checkbox_tue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCheckTextColor(mTue_tv, isChecked);
            }
        });
        chime_checkbox_wed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCheckTextColor(mWed_tv, isChecked);
            }
        });
        chime_checkbox_thu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCheckTextColor(mThu_tv, isChecked);
            }
        });
        chime_checkbox_fri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCheckTextColor(mFri_tv, isChecked);
            }
        });
        chime_checkbox_sta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCheckTextColor(mSta_tv, isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun on every click, but only the tones branch uses it; that branch
        // adds it to the back stack so back returns here.
        FragmentTransaction ft = ftm.beginTransaction();
        switch (v.getId()) {
            case R.id.db20_action_menuAndback:
                onBack();
                break;
            case R.id.db20_chime_tones:
                ft.replace(R.id.db20_frame, new DB20LinkedChimeTonesFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.db20_chime_volume:
                // The window opens on the current index, and its button clicks go to
                // itemsQualityOnClick.
                menuWindowQuality = new SetChimeVolumeWindow(getActivity(), itemsQualityOnClick, index);
                menuWindowQuality.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.db20_chime_light_btn:
                // The switch has already toggled when the click arrives, so isChecked gives the
                // new state: checked sends 1 and unchecked sends 0.
                if (chime_light_sb.isChecked()) {
                    sendChimeLight(1);
                } else {
                    sendChimeLight(0);
                }
                break;
            case R.id.chime_week_time_start: //选择开始时间
                // Passes the current HHMM string to preset the wheel, with a tag saying which
                // field the pick will fill.
                showPopWindow(chime_start_tm, START);
                break;
            case R.id.chime_week_time_end:   //选择结束时间
                showPopWindow(chime_end_tm, END);
                break;

        }

    }
    /**
     * Opens the hour/minute wheel preset to the given HHMM value and tags it with START or END so
     * onPickCallBack knows which field the result belongs to.
     */
    private void showPopWindow(String time, int state) {
        // Converts HHMM to HH:MM and splits it, so "930" gives "09:30", w "09" and h "30". Despite
        // the names, w is the hour and h is the minute.
        String time1 = minute2Time(time);

        String w = time1.substring(0, time1.indexOf(":"));
        String h = time1.substring(time1.indexOf(":") + 1, time1.length());

        // Clamps to the wheel's range: an hour of 24 or more becomes 23 and a minute above 59
        // becomes 59. For example, a cached "2460" gives 23 and 59.
        w = Integer.valueOf(w) >= 24 ? "23" : w;
        h = Integer.valueOf(h) > 59 ? "59" : h;
        deviceWindow = new aw1SetGroupTimeWheelPopupWindow(getActivity(),
                DB20LinkedChimeFragment.this, Integer.valueOf(w),
                Integer.valueOf(h));

        deviceWindow.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // The tag is read back in onPickCallBack, so every window this fragment shows must get
        // START or END here.
        deviceWindow.setTag(state);
    }

    /**
     * Builds HHMM as hour * 100 + minute, so hour "7" and minute "5" give "705", shown as 07:05.
     * It writes the value to the cache at once, so onResume keeps it. Any tag other than START or
     * END is ignored.
     */
    @Override
    public void onPickCallBack(String w, String h) {

        // Needs deviceWindow to have been created and tagged by showPopWindow; the cast unboxes
        // the Integer tag.
        int tag = (int) deviceWindow.getTag();
        LOG.e("hour = " + w + ",,,,,minute = " + h);
        if (tag == START) {     //开始
            chime_start_tm = "" + (Integer.valueOf(w) * 100 + Integer.valueOf(h));
            time_start_tv.setText(minute2Time(chime_start_tm));
            mMemoryCache.set(gid + "ext_dr_dndst_begin", chime_start_tm);
        } else if (tag == END) //结束
        {
            chime_end_tm = "" + (Integer.valueOf(w) * 100 + Integer.valueOf(h));
            time_end_tv.setText(minute2Time(chime_end_tm));
            mMemoryCache.set(gid + "ext_dr_dndst_end", chime_end_tm);
        }

    }

    /**
     * Splits an HHMM number string by integer division and remainder by 100, so "2359" gives 23
     * and 59, shown as "23:59", and "0" gives "00:00". Integer.valueOf throws
     * NumberFormatException for null or non-numeric input.
     */
    private String minute2Time(String endTm) {
        int value = Integer.valueOf(endTm);
        int w = value / 100;
        int h = value % 100;

        return formatNumber(w) + ":" + formatNumber(h);
    }

    /**
     * Zero-pads 0 to 9 to two digits; 10 and above are returned as they are.
     */
    private String formatNumber(int number) {
        if (number == 0) {
            return "00";
        } else if (number < 10) {
            return "0" + number;
        } else {
            return "" + number;
        }
    }

    /**
     * Every click dismisses the window first. The first three buttons set index to 0, 1 or 2 and
     * send that volume, while the fourth only dismisses. In every case the label is then refreshed
     * from index.
     */
    private View.OnClickListener itemsQualityOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindowQuality.dismiss();
            switch (v.getId()) {
                case R.id.ip116s_popwind_four_btn:
                    menuWindowQuality.dismiss();
                    break;
                case R.id.ip116s_popwind_one_btn:
                    index = 0;
                    sendChimeVolume(0);
                    break;
                case R.id.ip116s_popwind_two_btn:
                    index = 1;
                    sendChimeVolume(1);
                    break;
                case R.id.ip116s_popwind_three_btn:
                    index = 2;
                    sendChimeVolume(2);
                    break;
                default:
                    break;
            }
            setChimeVolumeValue();
        }

    };

    /**
     * Maps index to a label; values outside 0 to 3 leave the text unchanged.
     */
    private void setChimeVolumeValue() {
        switch (index) {
            case 0:
                chimeVolumeValue.setText(com.module.base.R.string.db20_linked_chime_volume_mute);
                break;
            case 1:
                chimeVolumeValue.setText(com.module.base.R.string.db20_linked_chime_volume_low);
                break;
            case 2:
                chimeVolumeValue.setText(com.module.base.R.string.db20_linked_chime_volume_high);
                break;
            case 3:
                chimeVolumeValue.setText(com.module.base.R.string.db20_linked_chime_volume_cancel);
                break;
        }
    }

    /**
     * Reads the cached volume and defaults to "0" when it is empty, so a missing value shows as
     * mute; a non-numeric value makes Integer.valueOf throw.
     */
    private void setChimeVolume() {
        chime_volume = mMemoryCache.get(gid + "ext_dr_vol");
        if (TextUtils.isEmpty(chime_volume)) {
            chime_volume = "0";
        }
        LOG.e("chime_volume ============= " + chime_volume);
        index = Integer.valueOf(chime_volume);
        setChimeVolumeValue();
    }

    /**
     * Reads the cached tone with the same "0" default, which shows the first tone string; values
     * outside 0 to 4 leave the text unchanged.
     */
    private void setChimeTone() {
        chime_tone = mMemoryCache.get(gid + "ext_dr_tone");
        if (TextUtils.isEmpty(chime_tone)) {
            chime_tone = "0";
        }
        LOG.e("chime_tone ============= " + chime_tone);
        // This is the same index field the volume label and volume window read, so after this call
        // it holds the tone value until setChimeVolume or a volume pick sets it again.
        index = Integer.valueOf(chime_tone);
        setChimeToneValue();
    }

    private void setChimeToneValue() {
        switch (index) {
            case 0:
                chimeToneValue.setText(com.module.base.R.string.db20_set_notification_ringtone);
                break;
            case 1:
                chimeToneValue.setText(com.module.base.R.string.db20_set_notification_doorbell1);
                break;
            case 2:
                chimeToneValue.setText(com.module.base.R.string.db20_set_notification_doorbell2);
                break;
            case 3:
                chimeToneValue.setText(com.module.base.R.string.db20_set_notification_doorbell3);
                break;
            case 4:
                chimeToneValue.setText(com.module.base.R.string.db20_set_notification_doorbell4);
                break;
        }
    }

    /**
     * Only syncs the light switch with chime_light_en: "1" checks it and anything else unchecks
     * it.
     */
    private void updateTime() {
        if ("1".equals(chime_light_en)) {
            chime_light_sb.setChecked(true);
        } else {
            chime_light_sb.setChecked(false);
        }
    }

    /**
     * Sends the timed window settings through setSensorMotion, then hides the day rows before
     * leaving; the log prints the values as they are after sending.
     */
    @Override
    public boolean onBack() {
        setSensorMotion();
        chime_timing_rl.setVisibility(View.GONE);
        chime_time_line1.setVisibility(View.GONE);
        LOG.e("sendChimeTime-----" + chime_week + " " + chime_tm_state + " " + chime_start_tm + " " + chime_end_tm);
        return super.onBack();
    }

    /**
     * 呼叫限制
     */
    private void sendChimeTime() {

        // The mask is rebuilt from the checkboxes only while the switch is on. When the switch is
        // off, chime_week keeps the value last read from the cache and is sent unchanged. For
        // example, Monday, Wednesday and Sunday checked give 2 + 8 + 1 = 11.
        if (chime_timming_sb.isChecked()) {
            int w = 0;
            if (chime_checkbox_mon.isChecked()) {
                w += 2;
            }
            if (chime_checkbox_tue.isChecked()) {
                w += 4;
            }
            if (chime_checkbox_wed.isChecked()) {
                w += 8;
            }
            if (chime_checkbox_thu.isChecked()) {
                w += 16;
            }
            if (chime_checkbox_fri.isChecked()) {
                w += 32;
            }
            if (chime_checkbox_sta.isChecked()) {
                w += 64;
            }
            if (chime_checkbox_sun.isChecked()) {
                w += 1;
            }
            chime_week = w;
        }

        // Each of these strings must be numeric: "705" becomes 705, and a state of "1" or "0"
        // becomes 1 or 0.
        start = Integer.valueOf(chime_start_tm);
        end = Integer.valueOf(chime_end_tm);
        state = Integer.valueOf(chime_tm_state);
        setChimeTimeSwitch(state, chime_week, start, end);

    }

    /**
     * Reads the cached switch state and returns early when it is empty, keeping the default times
     * and current views. Otherwise the start and end times are taken from the cache with no
     * default, and both text views are refilled from them.
     */
    private void getChimeTimeState() {
        chime_tm_state = mMemoryCache.get(gid + "ext_dr_dndst_en");
        if (TextUtils.isEmpty(chime_tm_state)) return;
        chime_start_tm = mMemoryCache.get(gid + "ext_dr_dndst_begin");
        chime_end_tm = mMemoryCache.get(gid + "ext_dr_dndst_end");
        // "0".endsWith(state) is true for "0" and for the empty string, but empty has already
        // returned above, so only "0" turns the switch off and any other value turns it on.
        if("0".endsWith(chime_tm_state)){
            chime_timming_sb.setChecked(false);
            week_time_start.setVisibility(View.GONE);
            week_time_end.setVisibility(View.GONE);
            chime_timing_rl.setVisibility(View.GONE);
        }else{
            // From findView the switch listener is not attached yet, so the rows are shown or
            // hidden here directly; from onResume the listener also runs if the checked state
            // changes.
            getChimeTimeDay();
            chime_timming_sb.setChecked(true);
            week_time_start.setVisibility(View.VISIBLE);
            week_time_end.setVisibility(View.VISIBLE);
            chime_timing_rl.setVisibility(View.VISIBLE);
        }
        time_start_tv.setText(minute2Time(chime_start_tm));
        time_end_tv.setText(minute2Time(chime_end_tm));
    }
    /**
     * Sends only once a state exists, whether from the cache or from toggling the switch; with no
     * state, nothing is sent.
     */
    private void setSensorMotion() {
        if (TextUtils.isEmpty(chime_tm_state)) return;
        sendChimeTime();

    }
    /**
     * White label for a checked day, gray for an unchecked one.
     */
    private void setCheckTextColor(TextView tv, boolean isChecked) {
        if (isChecked) {
            tv.setTextColor(getResources().getColor(com.module.base.R.color.white));
        } else {
            tv.setTextColor(getResources().getColor(R.color.pt180_gray1));
        }
    }
    /**
     * Loads the cached day mask and checks each day whose bit is set, so 65 = 64 + 1 checks
     * Saturday and Sunday only. A missing or non-numeric value makes Integer.valueOf throw; that
     * is caught, and the checkboxes and chime_week stay as they were.
     */
    private void getChimeTimeDay() {
        String week = mMemoryCache.get(gid + "ext_dr_dndst_week");
        int chimeWeek;
        try {
            chimeWeek = Integer.valueOf(week);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        chime_week = chimeWeek;
        // Label colors are set here as well as by the listeners, because setChecked calls a
        // listener only when the state changes, and from findView the listeners are not attached
        // yet.
        if ((chimeWeek & 0x01) != 0) {
            chime_checkbox_sun.setChecked(true);
            mSun_tv.setTextColor(getResources().getColor(com.module.base.R.color.white));
        } else {
            chime_checkbox_sun.setChecked(false);
            mSun_tv.setTextColor(getResources().getColor(R.color.pt180_gray1));
        }
        if ((chimeWeek & 0x02) != 0) {
            chime_checkbox_mon.setChecked(true);
            mMon_tv.setTextColor(getResources().getColor(com.module.base.R.color.white));
        } else {
            chime_checkbox_mon.setChecked(false);
            mMon_tv.setTextColor(getResources().getColor(R.color.pt180_gray1));
        }
        if ((chimeWeek & 0x04) != 0) {
            chime_checkbox_tue.setChecked(true);
            mTue_tv.setTextColor(getResources().getColor(com.module.base.R.color.white));
        } else {
            chime_checkbox_tue.setChecked(false);
            mTue_tv.setTextColor(getResources().getColor(R.color.pt180_gray1));
        }
        if ((chimeWeek & 0x08) != 0) {
            chime_checkbox_wed.setChecked(true);
            mWed_tv.setTextColor(getResources().getColor(com.module.base.R.color.white));
        } else {
            chime_checkbox_wed.setChecked(false);
            mWed_tv.setTextColor(getResources().getColor(R.color.pt180_gray1));
        }
        if ((chimeWeek & 0x10) != 0) {
            chime_checkbox_thu.setChecked(true);
            mThu_tv.setTextColor(getResources().getColor(com.module.base.R.color.white));
        } else {
            chime_checkbox_thu.setChecked(false);
            mThu_tv.setTextColor(getResources().getColor(R.color.pt180_gray1));
        }
        if ((chimeWeek & 0x20) != 0) {
            chime_checkbox_fri.setChecked(true);
            mFri_tv.setTextColor(getResources().getColor(com.module.base.R.color.white));
        } else {
            chime_checkbox_fri.setChecked(false);
            mFri_tv.setTextColor(getResources().getColor(R.color.pt180_gray1));
        }
        if ((chimeWeek & 0x40) != 0) {
            chime_checkbox_sta.setChecked(true);
            mSta_tv.setTextColor(getResources().getColor(com.module.base.R.color.white));
        } else {
            chime_checkbox_sta.setChecked(false);
            mSta_tv.setTextColor(getResources().getColor(R.color.pt180_gray1));
        }


        LOG.e("getChimeDay----week=" + week + " en=" + chime_tm_state + "  start="
                + chime_start_tm + "end+= " + chime_end_tm);
    }

    /**
     * Reloads from the cache. Day checkbox changes are never written to the cache, so they revert
     * to the cached week here, while start and end times persist because onPickCallBack caches
     * them.
     */
    @Override
    public void onResume() {
        super.onResume();
        setChimeVolume();
        updateTime();
        getChimeTimeDay();
        // Runs after getChimeTimeDay above, and for any state other than "0" loads the days again
        // itself.
        getChimeTimeState();
    }
}
