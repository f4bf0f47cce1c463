/*
 * Runs the time settings screen. It shows the device time zone from cached system info and lets
 * the user pick one of three date formats. After a confirmation it sends the phone's time zone and
 * current time. The fragment registers on the event bus in onCreate and unregisters in onDestroy.
 * In between, onEventMainThread watches for a set_timeinfo reply whose nested status is "ok" and
 * shows a success dialog. The date format is kept as an index string from "0" to "2" into
 * dateList. One visible check icon marks it, and the app cache stores it. hidedate_format opens
 * and closes the format list by flipping isdateFormat.
 */
package com.selnevik.k1.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class k1SetTimeFragment extends k1SettingBaseFragment implements View.OnClickListener{

    private View view;
    private RelativeLayout time_zone_rl,dateFormat_rl,date_format_1,date_format_2,date_format_3;
    private TextView time_zone_tv,dateFormat_tv,date_format_tv_1,date_format_tv_2,date_format_tv_3;
    private ImageButton actionBack;
    /**
     * True while the three-option list is open and the current format text is hidden.
     */
    private boolean isdateFormat;
    private LinearLayout date_format_ly;
    /**
     * Success dialog from showBuild, kept in a field so a later reply can dismiss the earlier one
     * before a new one is shown.
     */
    private Dialog build;
    private ImageView date_format_iv_1,date_format_iv_2,date_format_iv_3;
    /**
     * Display strings for the three date formats; each position matches a date_format_1..3 row and
     * a dateIndex value.
     */
    private List<String> dateList = new ArrayList<String>();
    /**
     * Selected format as a string index; itinView replaces it with the cached value, which may be
     * null.
     */
    private String dateIndex = "0";

    private static final com.selnevik.utils.Log LOG = Log.getLog();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; between the two, onEventMainThread receives bus
        // events.
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.k1_fragment_set_time, null);
        itinView();
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        String gid = getCache().getGid();
        // System info is cached as a JSON string under the gid followed by "system_info".
        String system_info = mMemoryCache.get(gid + "system_info");
        // If system_info is not cached yet, or dev_timezone is missing or empty, the zone text is
        // left unchanged.
        try {
            if (null != system_info) {
                JSONObject jobj =  new JSONObject(system_info);
                String timezone = jobj.getString("dev_timezone");
                if (timezone != null && timezone.length() != 0){
                    // Slashes in the zone ID become dashes for display, e.g. "Europe/Oslo" shows
                    // as "Europe-Oslo".
                    time_zone_tv.setText(timezone.replace("/","-"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initActionTitle(){
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
        // These title views belong to the host activity, not to this fragment's layout.
        RelativeLayout title = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        title.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView tv=(TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        tv.setVisibility(View.VISIBLE);
        tv.setTextColor(getResources().getColor(R.color.color_1C2229));
        tv.setText(com.module.base.R.string.k1_setting_time);

        actionBack.setImageResource(R.drawable.k1_settings_black_back);
        actionBack.setOnClickListener(this);

        ImageButton right = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        right.setVisibility(View.GONE);
    }

    private void itinView(){
        time_zone_rl = (RelativeLayout) view.findViewById(R.id.time_zone_rl);
        time_zone_tv = (TextView) view.findViewById(R.id.time_zone_tv);
        dateFormat_tv = (TextView) view.findViewById(R.id.dateFormat_tv);
        dateFormat_rl = (RelativeLayout) view.findViewById(R.id.dateFormat_rl);
        date_format_tv_1 = (TextView) view.findViewById(R.id.date_format_tv_1);
        date_format_tv_2 = (TextView) view.findViewById(R.id.date_format_tv_2);
        date_format_tv_3 = (TextView) view.findViewById(R.id.date_format_tv_3);
        date_format_iv_1 = (ImageView) view.findViewById(R.id.date_format_iv_1);
        date_format_iv_2 = (ImageView) view.findViewById(R.id.date_format_iv_2);
        date_format_iv_3 = (ImageView) view.findViewById(R.id.date_format_iv_3);
        date_format_1 = (RelativeLayout) view.findViewById(R.id.date_format_1);
        date_format_2 = (RelativeLayout) view.findViewById(R.id.date_format_2);
        date_format_3 = (RelativeLayout) view.findViewById(R.id.date_format_3);
        date_format_ly = (LinearLayout)view.findViewById(R.id.date_format_ly);
        date_format_1.setOnClickListener(this);
        date_format_2.setOnClickListener(this);
        date_format_3.setOnClickListener(this);
        dateFormat_rl.setOnClickListener(this);
        time_zone_rl.setOnClickListener(this);
        // The order of these adds defines indices 0, 1 and 2, used by dateIndex and the three
        // option rows.
        dateList.add(getResources().getString(com.module.base.R.string.selnevik_time_date_format1));
        dateList.add(getResources().getString(com.module.base.R.string.selnevik_time_date_format2));
        dateList.add(getResources().getString(com.module.base.R.string.selnevik_time_date_format3));
        // All checks start hidden; the block below shows the one matching the stored index.
        date_format_iv_1.setVisibility(View.INVISIBLE);
        date_format_iv_2.setVisibility(View.INVISIBLE);
        date_format_iv_3.setVisibility(View.INVISIBLE);
        date_format_tv_1.setText(dateList.get(0));
        date_format_tv_2.setText(dateList.get(1));
        date_format_tv_3.setText(dateList.get(2));

        // Expects the cached value to be "0", "1" or "2", since it is parsed and used directly as
        // a dateList position.
        dateIndex = mApp.getCache().getDeviceTime(mApp.getCache().getGid());
        if(dateIndex != null){
            dateFormat_tv.setText(dateList.get(Integer.valueOf(dateIndex)));
            if (dateIndex.equals("0")){
                date_format_iv_1.setVisibility(View.VISIBLE);
            }else if (dateIndex.equals("1")){
                date_format_iv_2.setVisibility(View.VISIBLE);
            }else if (dateIndex.equals("2")){
                date_format_iv_3.setVisibility(View.VISIBLE);
            }
        }else{
            // With nothing cached, the first format is shown and checked, while dateIndex stays
            // null until the user picks a row.
            dateFormat_tv.setText(dateList.get(0));
            date_format_iv_1.setVisibility(View.VISIBLE);
        }
        // Starts with the list closed, so the first tap on dateFormat_rl opens it.
        isdateFormat = false;

    }

    private void sendTimeZone(){
        // This local dialog shadows the build field, so showBuild never dismisses this
        // confirmation.
        Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        LinearLayout prv_background = (LinearLayout) build.findViewById(R.id.prv_background);
        LinearLayout dialog_back = (LinearLayout) build.findViewById(R.id.dialog_back);
        // Reuses a shared dialog layout, showing dialog_back and hiding prv_background.
        dialog_back.setVisibility(View.VISIBLE);
        prv_background.setVisibility(View.GONE);
        Button cancel = (Button) build.findViewById(R.id.dialog_cancel);
        Button ok = (Button) build.findViewById(R.id.dialog_ok);
        TextView title = (TextView) build.findViewById(com.module.base.R.id.dialog_title);
        TextView content = (TextView) build.findViewById(R.id.dialog_content);
        ok.setText(com.module.base.R.string.selnevik_yes2);
        cancel.setText(com.module.base.R.string.selnevik_no2);
        cancel.setBackground(getResources().getDrawable(com.module.cloud.R.drawable.pt180_btn_share_white_selector));
        ok.setBackground(getResources().getDrawable(com.module.cloud.R.drawable.pt180_btn_share_yellow_selector));

        title.setText(com.module.base.R.string.k1_reminder);
        content.setText(com.module.base.R.string.k1_set_sync_time);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeZone time = TimeZone.getDefault();// phone's time zone
                String timezone = time.getID();
                // Whole seconds since the epoch; integer division truncates, so 12345 ms would be
                // sent as "12".
                long time1 = System.currentTimeMillis()/1000;
                sendSetTimezone(timezone,time1+"");
                build.dismiss();
            }
        });
    }

    /**
     * Receives each ResponseMessageEvent from the bus; nothing happens unless isCheckFlag()
     * returns true.
     */
    public void onEventMainThread(ResponseMessageEvent rme) {
        if (!isCheckFlag()) {
            return;
        }
        String msg = rme.getMsg();
        // Matches a substring of the raw message before any parsing.
        if (msg != null && msg.contains("set_timeinfo")) {
            try {
                // The reply nests JSON inside strings: the top-level "message" is JSON whose
                // "response" is JSON holding "status". A missing key or bad JSON at any level
                // throws, and the exception is only printed.
                JSONObject resultobj = new JSONObject(msg);
                //message
                String message = resultobj.getString("message");
                JSONObject jobjMessage = new JSONObject(message);
                String jobjResponse = jobjMessage.getString("response");
                JSONObject jobjStatus = new JSONObject(jobjResponse);
                String status = jobjStatus.getString("status");

                // Any status other than "ok" is ignored without feedback.
                if(status != null && status.equals("ok")){
                    showBuild();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows a full-screen success notice with one OK button, first dismissing any earlier notice
     * so repeated ok replies do not stack dialogs.
     */
    private void showBuild() {
        if(build != null)
            build.dismiss();
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_connecting);
        // Touching outside does not close it; the OK button dismisses it.
        build.setCanceledOnTouchOutside(false);
        TextView des = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView message = (TextView) build.findViewById(com.module.wdb80.R.id.login_center);
        ProgressBar progressBar = (ProgressBar) build.findViewById(com.module.base.R.id.step3_progressBar);
        ProgressBar progressBar1 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        // Both progress bars of the reused connecting layout are hidden, leaving only the text and
        // the button.
        progressBar.setVisibility(View.GONE);
        progressBar1.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        des.setText(R.string.selnevik_reminder);
        message.setText(getString(com.module.base.R.string.pt180_set_time_time_success));
        Button button = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        button.setText(R.string.selnevik_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case com.module.cloud.R.id.action_menuAndback:
                getFragmentManager().popBackStack();
                break;
            case R.id.dateFormat_rl:
                // Tapping the current format row toggles the option list.
                hidedate_format();
                break;
            case R.id.date_format_1:
                // Each option row sets its index, shows only its own check, updates the summary
                // text, closes the list and saves the index to the app cache for itinView to
                // restore.
                dateIndex = "0";
                date_format_iv_1.setVisibility(View.VISIBLE);
                date_format_iv_2.setVisibility(View.INVISIBLE);
                date_format_iv_3.setVisibility(View.INVISIBLE);
                dateFormat_tv.setText(dateList.get(Integer.valueOf(dateIndex)));
                hidedate_format();
                mApp.getCache().setDeviceTime(dateIndex);
                break;
            case R.id.date_format_2:
                // Same steps as the first row, with index "1".
                dateIndex = "1";
                date_format_iv_1.setVisibility(View.INVISIBLE);
                date_format_iv_2.setVisibility(View.VISIBLE);
                date_format_iv_3.setVisibility(View.INVISIBLE);
                dateFormat_tv.setText(dateList.get(Integer.valueOf(dateIndex)));
                hidedate_format();
                mApp.getCache().setDeviceTime(dateIndex);
                break;
            case R.id.date_format_3:
                // Same steps as the first row, with index "2".
                dateIndex = "2";
                date_format_iv_1.setVisibility(View.INVISIBLE);
                date_format_iv_2.setVisibility(View.INVISIBLE);
                date_format_iv_3.setVisibility(View.VISIBLE);
                dateFormat_tv.setText(dateList.get(Integer.valueOf(dateIndex)));
                hidedate_format();
                mApp.getCache().setDeviceTime(dateIndex);
                break;
            case R.id.time_zone_rl:
                // The time zone row only asks for confirmation; sending happens in the dialog's OK
                // handler.
                sendTimeZone();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * Toggles between the selected format text and the option list: false opens the list and sets
     * true, and the next call closes it and sets false.
     */
    private void hidedate_format() {
        if(!isdateFormat){
            dateFormat_tv.setVisibility(View.INVISIBLE);
            date_format_ly.setVisibility(View.VISIBLE);
        }else{
            dateFormat_tv.setVisibility(View.VISIBLE);
            date_format_ly.setVisibility(View.GONE);
        }
        isdateFormat = !isdateFormat;
    }
}
