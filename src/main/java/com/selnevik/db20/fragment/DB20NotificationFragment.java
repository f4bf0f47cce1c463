/*
 * Shows and edits one device's push-notification settings: a ringtone picked from six sounds, and
 * a list of notification email addresses behind an on/off switch. onCreateView binds the views,
 * starts an HTTPS GET for the settings and shows a busy dialog. Response parses the JSON reply,
 * fills the switch, tone mark and email list from the entry whose deviceID equals gid, then closes
 * the dialog. The right title button first saves the tone index locally and sends the email list,
 * then sends the tone name and switch state; results reach the Handler, which toasts and may pop
 * the back stack. prompt_index, email_list and the single dialog field build are shared by all
 * these paths.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.bean.PushBean;
import com.selnevik.contract.PushMessCallback;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable row and title button, the list's refresh and
 * load hooks, and the PushMessCallback that receives the result of the tone-save request.
 */
public class DB20NotificationFragment extends DB20SettingBaseFragment implements View.OnClickListener, FastListView.FreshOrLoadListener, PushMessCallback{
    private ImageButton actionBack;
    private TextView menuLeftName;
    private FragmentManager ftm;

    private RelativeLayout mTitlt_rl, prompt_tone_rl, wave_rl, hello_rl, silk_rl, warning_rl, woof_rl, ringtone_rl;
    private LinearLayout prompt_tone_ly;
    private ImageView ringtone_iv, wave_iv, hello_iv, silk_iv, warning_iv, woof_iv;


    /**
     * Holds at most one preview player; every path that replaces or discards it stops and releases
     * it first, and initBeepSound only builds a new one while this is null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set on each preview by initBeepSound: false when the ringer mode is not normal, which skips
     * creating and starting the player and makes stopSoundAndVibrate do nothing.
     */
    private boolean playBeep;
    /**
     * Left and right channel volume passed to setVolume, on MediaPlayer's 0.0 to 1.0 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private TextView prompt_tone_tv;
    /**
     * Whether the tone choice list is currently expanded; hidePromptList flips it on each tap of
     * prompt_tone_rl.
     */
    private boolean isTone;

    /**
     * Parallel arrays indexed like sound and iv_list: prompt_value holds the tone names sent to
     * the server and compared with its reply, prompt_text the labels shown in prompt_tone_tv.
     */
    private String [] prompt_value, prompt_text;
    /**
     * Index 0 to 5 of the selected tone; set only by showImageByPosition and read for the preview
     * clip, the label, the cached choice and the tone name sent on save.
     */
    private int prompt_index;
    /**
     * Check-mark images in the same order as prompt_value, so entry i marks tone i.
     */
    private List<ImageView> iv_list = new ArrayList<ImageView>();

    private View view;
    private SwitchButton email_swichBtn;
    private RelativeLayout add_email_rl,edit_email_rl;
    private FastListView email_lv;
    private EditText edit_email_ed;
    private ImageView edit_email_iv;
    private LinearLayout Linear_Layout_bg; //整体布局
    private mAdapter myAdapter;
    /**
     * Backing list for mAdapter; Response replaces it with the parsed list, and rows are removed
     * or have their enable flag toggled in place before the list is sent back on save.
     */
    private List<PushBean.PushEmail> email_list = new ArrayList<PushBean.PushEmail>();
    /**
     * Single dialog slot shared by the busy spinner and the delete confirmation; opening either
     * one dismisses whatever the slot held, and Response and the Handler dismiss it when a request
     * ends.
     */
    private Dialog build;
    /**
     * Cleared in onResume and set in onHiddenChanged when the fragment is shown again, so the
     * reload that follows forces the email section open whatever the server reports.
     */
    private boolean isFromEmailVerification = false;
    private LinearLayout edit_ly;
    /**
     * Rewinds the player after each playback so a later start plays the clip from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Message codes for handler: success dismisses the dialog, toasts and leaves the screen, while
     * failure only dismisses and toasts.
     */
    private static final int PUSH_MESS_SUCCESS = 1;
    private static final int PUSH_MESS_FAIL = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied at
        // inflation.
        view = inflater.inflate(R.layout.db20_setting_notification, null);
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        initActionTitle();
        hideMainBottom();
        // findViews must run before sendGetPsbInfo, because the reply handler writes into the
        // views, arrays and adapter it sets up.
        findViews();
        sendGetPsbInfo();
        // The spinner is opened right after the request starts; Response or the failure message
        // dismisses it.
        showBuild();
        return view;
    }

    /**
     * Restyles the host activity's shared title bar for this screen and points its back and right
     * buttons at this fragment's onClick; onHiddenChanged calls it again so the bar is reset each
     * time the fragment becomes visible.
     */
    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(),R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(),255255255);
        setActionTitle();
        ImageButton button = getActivity().findViewById(R.id.db20_action_menuAndback);
        RelativeLayout titleBg = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        titleBg.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        button.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        TextView textview = getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
        textview.setText(com.module.base.R.string.db20_set_notification);
        textview.setTextColor(getResources().getColor(R.color.color_1C2229));
        textview.setVisibility(View.VISIBLE);
        ImageButton imageButton_right = (ImageButton) getActivity().findViewById(R.id.db20_action_right_right_image);
        // The right image button acts as the save action handled under
        // db20_action_right_right_image in onClick.
        imageButton_right.setOnClickListener(this);
        imageButton_right.setImageResource(R.drawable.de20_setting_choice);
        imageButton_right.setVisibility(View.VISIBLE);

        button.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only onHiddenChanged sets this flag, so resuming always clears it.
        isFromEmailVerification = false;
    }

    /**
     * Replaces any open dialog with a full-screen busy dialog that tapping outside cannot close;
     * only the spinner is visible, and its button just dismisses the dialog without stopping the
     * request.
     */
    private void showBuild(){
        if (build != null){
            build.dismiss();
            build = null;
        }
        build = new Dialog(mContext, R.style.dialog);

        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView tv_others = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        tv_others.setVisibility(View.GONE);
        ProgressBar step3_progressBar = (ProgressBar) build.findViewById(com.module.base.R.id.step3_progressBar);//显示转圈圈进度条
        ProgressBar progressBar_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);//显示60进度条
        step3_progressBar.setVisibility(View.VISIBLE);
        progressBar_conn.setVisibility(View.GONE);
        // The 60-step bar gets its maximum here but stays hidden, so only the spinner shows.
        progressBar_conn.setMax(60);
        Button cancel = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        cancel.setBackgroundResource(com.module.base.R.drawable.db20_button_blue_selector);
        cancel.setTextColor(getResources().getColor(com.module.base.R.color.white));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    /**
     * Fetches the push settings over HTTPS, using a URL built from the username and gid and
     * sending the URL-encoded password in the dcsn header. Any reply body, even one that comes
     * with an HTTP error status, is handed to Response; an error with no body posts PUSH_MESS_FAIL
     * instead.
     */
    private void sendGetPsbInfo(){

        String username = mApp.getCache().getUsername();
        String password = mApp.getCache().getPassword();
        String url = SystemUtility.getPsbInfo2(username, gid);
        SSLSocketFactory factory = SystemUtility.getMySSLSocketFactory();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        try {
            // Java guarantees UTF-8 support, so the catch is not expected to run.
            password = URLEncoder.encode(password,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        asyncHttpClient.addHeader("dcsn", password );
        asyncHttpClient.setURLEncodingEnabled(true);

        asyncHttpClient.setSSLSocketFactory(factory);
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int status_code, Header[] headers, byte[] responseBody) {

                // A success reply with no body is ignored and Response is not called.
                if (responseBody == null){
                    return;
                }

                // Decoded with the platform default charset, which is UTF-8 on Android.
                String string =  new String (responseBody);
                Response(string);
            }

            @Override
            public void onFailure(int status_code, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String string = new String(responseBody);
                    Response(string);
                } else {
                    handler.sendEmptyMessage(PUSH_MESS_FAIL);
                }
            }
        });
    }

    /**
     * Parses the settings JSON: an object with a status string and a data array of per-device
     * objects. Every entry is parsed, but only the one whose deviceID equals gid updates the
     * screen. A missing status or data key throws JSONException, which skips straight to the final
     * dismiss; status 467 dismisses and returns at once.
     */
    private void  Response(String response){

        try {

            JSONObject jsonObject = new JSONObject(response);
            String statusCode = jsonObject.getString("status");
            if (statusCode != null && statusCode.equals("467")){
                build.dismiss();
                return;
            }else {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for(int i=0;i<jsonArray.length();i++){
                    // Each element is read as a string and parsed again, so an element may be a
                    // JSON object or a JSON-encoded string of one.
                    String str_object = jsonArray.getString(i);
                    JSONObject objects = new JSONObject(str_object);
                    Iterator it = objects.keys();
                    PushBean pushBean = new PushBean();
                    String key = "";
                    String value = "";
                    // Keys are matched by name and unknown keys are ignored; values are read with
                    // getString, which turns numbers into text, so emailEn 1 arrives as the string
                    // "1".
                    while(it.hasNext()){
                        key = it.next().toString();
                        value = objects.getString(key);
                        if(key == null){
                            key = "";
                        }
                        if(value == null){
                            value = "";
                        }

                        if (key.equals("deviceID")){
                            pushBean.setGid(value);

                        } else if (key.equals("pushEmail")){
                            pushBean.setPushEmail(value);

                        } else if (key.equals("emailEn")){
                            pushBean.setEmailEn(value);

                        } else if (key.equals("pushEn")){
                            pushBean.setPushEM(value);

                        } else if (key.equals("tone")){
                            pushBean.setTone(value);

                        } else if (key.equals("pushEmailArr")){
                            // Each array item must carry email and enable; a missing one throws
                            // JSONException and abandons the rest of the parse.
                            JSONArray array = objects.getJSONArray("pushEmailArr");

                            int arrayCount = array.length();
                            ArrayList<PushBean.PushEmail> list = new ArrayList<PushBean.PushEmail>();
                            for (int k = 0 ; k < arrayCount ; k++){
                                JSONObject object = array.getJSONObject(k);
                                PushBean.PushEmail pushEmail = new PushBean.PushEmail();
                                pushEmail.setEmail(object.getString("email"));
                                pushEmail.setEnable(object.getString("enable"));
                                list.add(pushEmail);
                            }

                            pushBean.setList(list);
                        }
                    }

                    // Only the current device's entry drives the UI; entries for other devices are
                    // parsed and dropped.
                    if (pushBean.getGid().equals(gid)) {

                        // emailEn "1" opens the email section; any other value closes it.
                        if (pushBean.getEmailEn().equals("1")) {
                            email_swichBtn.setChecked(true);
                            add_email_rl.setVisibility(View.VISIBLE);
                            edit_ly.setVisibility(View.VISIBLE);
                            email_lv.setVisibility(View.VISIBLE);
                        } else {
                            email_swichBtn.setChecked(false);
                            add_email_rl.setVisibility(View.GONE);
                            edit_ly.setVisibility(View.GONE);
                            email_lv.setVisibility(View.GONE);
                        }

                        // An empty tone falls back to the index cached under gid plus ring_index,
                        // or else to the first tone. Example: the cache holds "3", so tone becomes
                        // Ringtone4 and row 3 gets the mark.
                        String tone = pushBean.getTone();
                        tone = tone.trim();
                        if (tone == null || tone.length() == 0){
                            String memory = mMemoryCache.get(gid + RING_INDEX);
                            if (!TextUtils.isEmpty(memory)){
                                int index = Integer.parseInt(memory);
                                tone = prompt_value[index];
                            } else {
                                tone = prompt_value[0];
                            }
                        }


                        // Maps the tone name to its index; a name matching none of the six selects
                        // index 0.
                        if (tone.equals(prompt_value[0])){
                            showImageByPosition(0);
                        } else if (tone.equals(prompt_value[1])){
                            showImageByPosition(1);
                        } else if (tone.equals(prompt_value[2])){
                            showImageByPosition(2);
                        } else if (tone.equals(prompt_value[3])){
                            showImageByPosition(3);
                        } else if (tone.equals(prompt_value[4])){
                            showImageByPosition(4);
                        } else if (tone.equals(prompt_value[5])){
                            showImageByPosition(5);
                        } else {
                            showImageByPosition(0);
                        }


                        // The adapter's list is swapped for the parsed one; with no addresses the
                        // email section is closed even if emailEn was "1".
                        email_list.clear();
                        email_list = pushBean.getList();
                        if(email_list.size() == 0){
                            email_swichBtn.setChecked(false);
                            add_email_rl.setVisibility(View.GONE);
                            edit_ly.setVisibility(View.GONE);
                            email_lv.setVisibility(View.GONE);
                        }else{
                            myAdapter.notifyDataSetChanged();
                            // Fixes the list's height to the sum of its rows so every row is laid
                            // out at full height.
                            setListViewHeightBasedOnChildren(email_lv,myAdapter);
                        }
                        // Caches the resolved index so findViews can preselect it on the next
                        // visit.
                        mApp.getCache().setPusMsgRingtone(gid,prompt_index + "");

                        // After a reload triggered by onHiddenChanged, the email section is shown
                        // whatever emailEn and the list size said.
                        if(isFromEmailVerification){
                            email_swichBtn.setChecked(true);
                            add_email_rl.setVisibility(View.VISIBLE);
                            edit_ly.setVisibility(View.VISIBLE);
                            email_lv.setVisibility(View.VISIBLE);
                        }
                    }
                }//for结束
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        build.dismiss();
    }

    /**
     * Raw audio clips indexed like prompt_value; initBeepSound picks one by prompt_index.
     */
    private static Integer [] sound = new Integer [] {R.raw.ringtone1, com.module.wdb80.R.raw.doorbell1, com.module.wdb80.R.raw.doorbell2, com.module.wdb80.R.raw.doorbell3, com.module.wdb80.R.raw.doorbell4, com.module.wdb80.R.raw.doorbell5};
    /**
     * Suffix added to gid to form the memory-cache key read in Response.
     */
    private static final String RING_INDEX = "ring_index";
    /**
     * Binds every view, wires the click handlers and builds the tone arrays. prompt_value and
     * prompt_text must be set before showImageByPosition runs at the end, because it reads
     * prompt_text.
     */
    private void findViews(){
        prompt_tone_rl = (RelativeLayout) view.findViewById(R.id.prompt_tone_rl);
        prompt_tone_ly = (LinearLayout) view.findViewById(R.id.prompt_tone_ly);

        wave_rl = (RelativeLayout) view.findViewById(R.id.wave_rl);
        wave_iv = (ImageView) view.findViewById(R.id.wave_iv);

        hello_rl = (RelativeLayout) view.findViewById(R.id.hello_rl);
        hello_iv = (ImageView) view.findViewById(R.id.hello_iv);

        silk_rl = (RelativeLayout) view.findViewById(R.id.silk_rl);
        silk_iv = (ImageView) view.findViewById(R.id.silk_iv);

        warning_rl = (RelativeLayout) view.findViewById(R.id.warning_rl);
        warning_iv = (ImageView) view.findViewById(R.id.warning_iv);

        woof_iv = (ImageView) view.findViewById(R.id.woof_iv);
        woof_rl = (RelativeLayout) view.findViewById(R.id.woof_rl);

        ringtone_rl = (RelativeLayout) view.findViewById(R.id.ringtone_rl);
        ringtone_iv = (ImageView) view.findViewById(R.id.ringtone_iv);

        // This order sets each tone's index: 0 ringtone, 1 wave, 2 hello, 3 silk, 4 warning, 5
        // woof, matching sound, prompt_value and the cases in onClick.
        iv_list.add(ringtone_iv);
        iv_list.add(wave_iv);
        iv_list.add(hello_iv);
        iv_list.add(silk_iv);
        iv_list.add(warning_iv);
        iv_list.add(woof_iv);

        prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);
        email_swichBtn = (SwitchButton) view.findViewById(R.id.indicatorLightSwitchBtn);
        edit_ly = (LinearLayout) view.findViewById(R.id.edit_ly);
        add_email_rl = (RelativeLayout) view.findViewById(R.id.add_email_rl);
        email_lv = (FastListView) view.findViewById(R.id.email_lv);
        edit_email_rl = (RelativeLayout) view.findViewById(R.id.edit_email_rl);
        edit_email_ed = (EditText) view.findViewById(R.id.edit_email_ed);
        edit_email_iv = (ImageView) view.findViewById(R.id.edit_email_iv);
        Linear_Layout_bg = (LinearLayout) view.findViewById(R.id.Linear_Layout_bg);

        email_lv.setVisibility(View.GONE);
        edit_email_rl.setVisibility(View.GONE);
        add_email_rl.setOnClickListener(this);
        wave_rl.setOnClickListener(this);
        hello_rl.setOnClickListener(this);
        silk_rl.setOnClickListener(this);
        prompt_tone_rl.setOnClickListener(this);
        warning_rl.setOnClickListener(this);
        woof_rl.setOnClickListener(this);
        ringtone_rl.setOnClickListener(this);

        prompt_tone_ly.setVisibility(View.GONE);
        isTone = false;
        // These names are sent to the server as the tone value and compared with the tone in its
        // reply.
        prompt_value = new String[]{"Ringtone1", "Ringtone2", "Ringtone3", "Ringtone4", "Ringtone5", "Ringtone6"};
        prompt_text  = new String[]{getString(com.module.base.R.string.db20_set_notification_ringtone), getString(com.module.base.R.string.db20_set_notification_doorbell1), getString(com.module.base.R.string.db20_set_notification_doorbell2),
                getString(com.module.base.R.string.db20_set_notification_doorbell3),getString(com.module.base.R.string.db20_set_notification_doorbell4),getString(com.module.base.R.string.db20_set_notification_doorbell5)};

        //设置Email开关
        email_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            // Toggling only shows or hides the email controls; the state reaches the server only
            // when the settings are saved.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    add_email_rl.setVisibility(View.GONE);
                    edit_ly.setVisibility(View.GONE);
                    email_lv.setVisibility(View.GONE);
                }else{
                    add_email_rl.setVisibility(View.VISIBLE);
                    edit_ly.setVisibility(View.VISIBLE);
                    email_lv.setVisibility(View.VISIBLE);
                }
            }
        });

        myAdapter = new mAdapter();
        email_lv.setAdapter(myAdapter);
        email_lv.setFreshOrLoadListener(this);
        email_lv.setSupportMoveUpOrDown(false);
        // A touch on the background moves focus to the layout and away from the email field;
        // returning false lets the touch go on to other handlers.
        Linear_Layout_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Linear_Layout_bg.setFocusable(true);
                Linear_Layout_bg.setFocusableInTouchMode(true);
                Linear_Layout_bg.requestFocus();
                return false;
            }
        });
        // Preselects the tone last cached for this device, or the first tone when nothing is
        // cached.
        String pushMsgRingtone = mApp.getCache().getPusMsgRingtone(gid);
        if (pushMsgRingtone != null && !pushMsgRingtone.isEmpty()){
            int LastSelectIndex = Integer.valueOf(pushMsgRingtone);
            showImageByPosition(LastSelectIndex);

        } else {
            showImageByPosition(0);
        }

        // On API 26 and later the tone row is hidden, so the tone cannot be changed there, but the
        // index loaded from the server or cache is still sent back on save.
        if(Build.VERSION.SDK_INT >= 26){
            prompt_tone_rl.setVisibility(View.GONE);
        }else{
            prompt_tone_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBack() {
        // Pops this fragment off the back stack before the base class handles back.
        ftm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            isFromEmailVerification = true;
            initActionTitle();
            sendGetPsbInfo();
        }
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction fragmentTransaction;
        switch (v.getId()) {
            case R.id.db20_action_menuAndback:
                ftm.popBackStack();
                break;
            case R.id.db20_action_right_right_image:
                // Saving runs two requests in turn: first the email list via setPushSelect, then
                // on its success the tone name and switch state via psbListSort, whose result
                // comes back to this fragment's own PushMessCallback methods.
                mApp.getCache().setPusMsgRingtone(gid,prompt_index + "");
                SystemUtility.setPushSelect(email_list, gid, new PushMessCallback() {
                    @Override
                    public void pushMessSuccess(int status_code, Header[] headers, JSONObject response) {
                        // The switch state is sent as "1" for on and "0" for off.
                        String str = "0";
                        if(email_swichBtn.isChecked()){
                            str = "1";
                        }else{
                            str = "0";
                        }
                        SystemUtility.psbListSort(prompt_value[prompt_index],gid,str,DB20NotificationFragment.this);
                    }

                    @Override
                    public void pushMessFail(int status_code, Header[] headers, Throwable throwable, JSONObject response) {
                        handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL,1000);
                    }
                });
                // The busy dialog stays up until the handler gets a result.
                showBuild();
                break;
            case R.id.add_email_rl:
                fragmentTransaction = ftm.beginTransaction();
                // This fragment is hidden, not removed, so its state survives; popping the
                // verification screen shows it again and triggers onHiddenChanged.
                fragmentTransaction.hide(this);
                DB20EmailVerifyFragment db20EmailVerifyFragment = new DB20EmailVerifyFragment();


                fragmentTransaction.add(R.id.db20_frame,db20EmailVerifyFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;
            case R.id.prompt_tone_rl:
                hidePromptList();
                break;
            case R.id.ringtone_rl:
                // Each tone row selects its index and then previews that sound.
                showImageByPosition(0);
                playMusic();
                break;
            case R.id.wave_rl:
                showImageByPosition(1);
                playMusic();
                break;
            case R.id.hello_rl:
                showImageByPosition(2);
                playMusic();
                break;
            case R.id.silk_rl:
                showImageByPosition(3);
                playMusic();
                break;
            case R.id.warning_rl:
                showImageByPosition(4);
                playMusic();
                break;
            case R.id.woof_rl:
                showImageByPosition(5);
                playMusic();
                break;
            default:
                break;

        }
    }

    /**
     * Stops and releases any current preview before building a new one, because initBeepSound
     * keeps an existing player rather than loading the newly chosen clip.
     */
    private void playMusic(){
        if (mediaPlayer != null){
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        initBeepSound(prompt_index);
    }

    /**
     * Records the selected index, updates the label and shows only that row's check mark; position
     * must be 0 to 5, since it indexes prompt_text and iv_list. Returns the position unchanged.
     */
    private int showImageByPosition(int position){
        prompt_index = position;
        prompt_tone_tv.setText(prompt_text[prompt_index]);
        for (ImageView _iv : iv_list){
            _iv.setVisibility(View.INVISIBLE);
        }
        iv_list.get(position).setVisibility(View.VISIBLE);
        return  position;
    }

    /**
     * Switches between the expanded tone list and the collapsed label; collapsing also stops and
     * releases any preview.
     */
    private void hidePromptList() {
        if (isTone == false){
            prompt_tone_ly.setVisibility(View.VISIBLE);
            prompt_tone_tv.setVisibility(View.INVISIBLE);
        } else {
            prompt_tone_ly.setVisibility(View.GONE);
            prompt_tone_tv.setVisibility(View.VISIBLE);

            if (mediaPlayer != null){
                stopSoundAndVibrate();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        isTone = !isTone;
    }

    @Override
    public void onStop() {

        // Releases the player when the fragment stops so no preview keeps playing off screen.
        if (mediaPlayer != null){
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onStop();
    }

    /**
     * Plays clip sound[rdsIdx] once at BEEP_VOLUME, only in normal ringer mode, so silent or
     * vibrate mode skips playback. The clip is loaded from a raw resource descriptor and prepared
     * synchronously; on IOException the player is released and nothing plays.
     */
    private void initBeepSound(int rdsIdx) {
        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }

        if (playBeep && mediaPlayer == null) {
            // Lets the hardware volume keys adjust the music stream the preview plays on.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(sound[rdsIdx]);
            try {
                try {
                    mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                } finally {
                    // The descriptor is closed once setDataSource returns, whether or not that
                    // call succeeded.
                    file.close();
                }
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Stops only a player this preview started; callers still release it afterwards.
     */
    private void stopSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Measures every row unconstrained and sets the list height to their sum. Example: three rows
     * of 120 px give a height of 360 px. A null adapter leaves the height unchanged, an empty one
     * gives 0, and no divider or padding height is added.
     */
    public static void setListViewHeightBasedOnChildren(FastListView listView, ListAdapter listAdapter) {
        if (listAdapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both specs means UNSPECIFIED mode, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    // 声明自定义的适配器
    class mAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return email_list.size();
        }

        @Override
        public Object getItem(int position) {
            return email_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // A row's views are inflated once and reused through the ViewHolder kept in its tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.db20_push_msg_email_itme, null);
                holder = new ViewHolder();
                holder.email_ed = (TextView) convertView.findViewById(
                        R.id.email_ed);
                holder.email_cb = (CheckBox) convertView.findViewById(com.module.cloud.R.id.videosCheckbox);
                holder.del_btn = (LinearLayout) convertView.findViewById(R.id.aw1_setaccess_del);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            PushBean.PushEmail pushEmail = email_list.get(position);
            final String email = pushEmail.getEmail();
            // The text is cleared first because a recycled row still holds the previous address;
            // the literal Email is shown as a hint, not as text.
            holder.email_ed.setText("");
            if(email != null && email.length() != 0){
                if("Email".equals(email)){
                    holder.email_ed.setHint("Email");
                }else{
                    holder.email_ed.setText(email);
                }
            }
            holder.del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position and email are captured for this binding; the listener is replaced
                    // each time the row is bound again.
                    deleteEmail(position, email);
                }
            });
            final String enable = pushEmail.getEnable();
            if("1".equals(enable)){
                holder.email_cb.setChecked(true);
            }else{
                holder.email_cb.setChecked(false);
            }
            // A tap flips the stored flag based on its value when the row was bound, then rebinds
            // so the checkbox shows the new value; the change reaches the server only on save.
            holder.email_cb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PushBean.PushEmail pushEmail = email_list.get(position);
                    if("1".equals(enable)){
                        pushEmail.setEnable("0");
                    }else{
                        pushEmail.setEnable("1");
                    }
                    myAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Holds a row's child views so binding skips repeated findViewById lookups.
         */
        class ViewHolder {
            private TextView email_ed;
            private CheckBox email_cb;
            private LinearLayout del_btn;
        }
    }

    /**
     * No pull-to-refresh or load-more behaviour; both hooks are empty.
     */
    @Override
    public void onNeedFresh() {
    }

    @Override
    public void onNeedLoad() {

    }

    /**
     * Receives the result of the tone request sent from onClick and hands it to the handler after
     * a one-second delay.
     */
    @Override
    public void pushMessSuccess(int statusCode, Header[] headers, JSONObject response) {
        handler.sendEmptyMessageDelayed(PUSH_MESS_SUCCESS, 1000);
    }

    @Override
    public void pushMessFail(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL,1000);
    }

    /**
     * A Handler created without a looper uses the looper of the thread that builds the fragment,
     * so handleMessage runs there and can touch views and the back stack.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PUSH_MESS_SUCCESS:
                    if (build != null){
                        build.dismiss();
                    }
                    ToastUtil.showToast(com.module.base.R.string.selnevik_toast_status_ok);
                    // A successful save leaves the settings screen.
                    ftm.popBackStack();
                    break;
                case PUSH_MESS_FAIL:
                    if (build != null){
                        build.dismiss();
                    }
                    ToastUtil.showToast(com.module.base.R.string.selnevik_toast_status_badrequest);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Asks for confirmation in the shared dialog slot. OK removes the row locally, resizes the
     * list and asks the server to delete the address for gid; Cancel only closes the dialog.
     */
    private void deleteEmail(final int position, final String email) {
        if (build != null){
            build.dismiss();
        }

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        build.setCanceledOnTouchOutside(false);
        Button pt180_formatsd_cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button pt180_formatsd_ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView dialog_title = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tip = (TextView) build.findViewById(R.id.dialog_tv);
        pt180_formatsd_ok.setText(getString(R.string.selnevik_ok));
        pt180_formatsd_cancel.setText(getString(com.module.base.R.string.selnevik_cancle));
        dialog_title.setText(getString(R.string.selnevik_reminder));
        dialog_tip.setText(getString(com.module.base.R.string.selnevik_notification_email_delete));
        pt180_formatsd_cancel.setTextColor(getResources().getColor(com.module.base.R.color.white));
        pt180_formatsd_cancel.setBackground(getResources().getDrawable(com.module.cloud.R.drawable.db20_bt_right_blue_selector));

        pt180_formatsd_ok.setTextColor(getResources().getColor(R.color.toggle_offColor));
        pt180_formatsd_ok.setBackground(getResources().getDrawable(com.module.cloud.R.drawable.pt180_btn_share_white_selector));

        pt180_formatsd_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        pt180_formatsd_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the position captured at bind time; the rebind that follows gives later
                // rows their new positions.
                email_list.remove(position);
                myAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(email_lv,myAdapter);
                SystemUtility.delPushEmail(gid, email);
                build.dismiss();
            }
        });
    }
}
