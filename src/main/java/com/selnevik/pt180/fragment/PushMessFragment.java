/*
 * Runs the settings screen for one device's push messages: a prompt tone chosen from six rows,
 * plus a list of notification email addresses behind a master email switch. On view creation it
 * reads the device id from the app cache, wires the views, shows the cached tone, and requests the
 * server state under a loading indicator; Response then sets the switch, tone and list. Tapping a
 * tone row marks it and previews the sound through one MediaPlayer, which is released before each
 * new preview and on stop. The confirm button stores the tone index, uploads the email list, then
 * the tone and switch state, and the handler reports the result. Adding an email hides this
 * fragment under EmailVerifyFragment, and showing it again refetches and forces the email section
 * open.
 */
package com.selnevik.pt180.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.bean.PushBean;
import com.selnevik.contract.PushMessCallback;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:Push message function
 */

public class PushMessFragment extends SettingBaseFragment implements
        View.OnClickListener, FastListView.FreshOrLoadListener, PushMessCallback {
    /**
     * Message codes for the handler below; this fragment only ever posts PUSH_MESS_SUCCESS and
     * PUSH_MESS_FAIL.
     */
    private static final int START_PUSH_MESS = 0;
    private static final int PUSH_MESS_SUCCESS = 1;
    private static final int PUSH_MESS_FAIL = 2;
    /**
     * Left and right volume scalar given to MediaPlayer.setVolume for previews, on its 0 to 1
     * scale relative to the stream volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final Log LOG = Log.getLog();
    private FragmentManager ftm;
    private View view;
    //get deviceID
    private String gid;
    private ImageButton actionBack;// back
    private ImageButton right_imgb;
    private TextView menuLeftName;
    private mAdapter myAdapter;
    /**
     * Backing list for mAdapter. The adapter reads this field on every call, so Response can swap
     * in a new list object. Delete and checkbox taps mutate it in place, and confirm uploads it.
     */
    private List<PushBean.PushEmail> email_list = new ArrayList<>();
    private SwitchButton email_swichBtn;
    private ImageView star_iv;
    private ImageView wave_iv;
    private ImageView hello_iv;
    private ImageView silk_iv;
    private ImageView warning_iv;
    private ImageView woof_iv;
    private RelativeLayout star_rl;
    private RelativeLayout wave_rl;
    private RelativeLayout hello_rl;
    private RelativeLayout silk_rl;
    private RelativeLayout warning_rl;
    private RelativeLayout woof_rl;
    private LinearLayout prompt_tone_ly;
    private TextView prompt_tone_tv;
    /**
     * Six localized tone names in row order. Index 0 is the system default notification sound, and
     * indexes 1 to 5 map to sound[0] to sound[4].
     */
    private String[] prompt_value;
    /**
     * Currently selected tone. It is set only by showImageByPosition and written to the cache
     * after each server reply and on confirm.
     */
    private int prompt_index;
    private RelativeLayout prompt_tone_rl;
    /**
     * The open delete-confirmation dialog, kept so a previous one can be dismissed before a new
     * one is built.
     */
    private Dialog build;
    /**
     * True while the tone list is expanded; hidePromptList flips it.
     */
    private boolean isTone;
    private RelativeLayout mTitlt_rl;
    private RelativeLayout add_email_rl;
    private FastListView email_lv;
    private ImageView edit_email_iv;
    private EditText edit_email_ed;
    private RelativeLayout edit_email_rl;
    private LinearLayout edit_ly;
    /**
     * Check marks in the same order as prompt_value, so one index selects both the label and the
     * visible mark.
     */
    private List<ImageView> iv_list = new ArrayList<>();
    private LinearLayout Linear_Layout_bg;
    /**
     * Set when this fragment is shown again after being hidden, and cleared in onResume. While it
     * is true, Response opens the email section whatever the server sent.
     */
    private boolean isFromEmailVerification = false;
    /**
     * Recomputed by each initBeepSound call. It is false when the ringer is not in normal mode,
     * and then both start and stop leave the player alone.
     */
    private boolean playBeep;
    private MediaPlayer mediaPlayer;
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds the finished preview so the same prepared player starts from the beginning
            // if it is started again.
            mediaPlayer.seekTo(0);
        }
    };
    /**
     * Raw sounds for tone indexes 1 to 5, looked up as sound[index - 1]. For example, index 3
     * gives sound[2], which is R.raw.flow.
     */
    private static Integer[] sound =
            {
                    R.raw.classic,
                    R.raw.bleep,
                    R.raw.flow,
                    R.raw.warningalarm,
                    R.raw.woof
            };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pt180_fragment_set_pushmess, null);
        FragmentActivity activity = getActivity();
        ftm = activity.getSupportFragmentManager();
        // get deviceID
        gid = mApp.getCache().getGid();
        // Must come before the request and any Response call, because it builds prompt_value,
        // iv_list and the adapter those paths use.
        initView();
        sendGetPsbInfo();
        initActionTitle();
        // Closed at the end of Response, or early there on status 467.
        SelnevikDialog.showUploading.selnevik_cloud_show();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so that a normal resume does not force the email section open; only
        // onHiddenChanged sets it.
        isFromEmailVerification = false;
    }

    /**
     * GETs this device's push settings from a URL built from the cached username and gid. The
     * "dcsn" header is derived from the cached password, and a custom SSL socket factory is used.
     * A failure that still carries a body goes through Response too, so a JSON error reply such as
     * status 467 is parsed and closes the indicator.
     */
    private void sendGetPsbInfo() {
        String username = mApp.getCache().getUsername();
        String pwd = mApp.getCache().getPassword();
        String url = SystemUtility.getPsbInfo2(username, gid);
        LOG.e("AM get DeviceList  url＝" + url);
        SSLSocketFactory factory = SystemUtility.getMySSLSocketFactory();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("dcsn", SystemUtility.getCheckType(pwd));
        httpClient.setURLEncodingEnabled(true);
        httpClient.setSSLSocketFactory(factory);
        httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                if (responseBody == null) {
                    return;
                }
                // Decodes with the platform default charset.
                String respons = new String(responseBody);
                Response(respons);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String respons = new String(responseBody);
                    Response(respons);
                }
            }
        });
    }

    /**
     * Parses a reply shaped as {"status", "data": [...]}. Each data element becomes a PushBean by
     * copying known keys, and only an element whose deviceID equals gid is applied to the switch,
     * the tone marks and the email list. Any JSONException skips the rest but still reaches the
     * closing call at the end.
     */
    private void Response(String respons) {
        Log.e("respons", "push mess response === " + respons);
        try {
            JSONObject object = new JSONObject(respons);
            String status = object.getString("status");
            if (status != null && status.equals("467")) {
                SelnevikDialog.showUploading.close();
                return;
            }
            JSONArray mData = object.getJSONArray("data");
            int size = mData.length();
            for (int i = 0; i < size; i++) {
                // Reading the element as a string and parsing it again accepts both a nested
                // object and a JSON-encoded string.
                String data = mData.getString(i);
                JSONObject objects = new JSONObject(data);
                Iterator keys = objects.keys();
                PushBean alarmBean = new PushBean();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    String text = objects.getString(key);
                    key = key == null ? "" : key;
                    text = text == null ? "" : text;
                    if (key.equals("deviceID")) {
                        alarmBean.setGid(text);
                    } else if (key.equals("pushEmail")) {
                        alarmBean.setPushEmail(text);
                    } else if (key.equals("emailEn")) {
                        alarmBean.setEmailEn(text);
                    } else if (key.equals("pushEn")) {
                        alarmBean.setPushEM(text);
                    } else if (key.equals("tone")) {
                        alarmBean.setTone(text);
                    } else if (key.equals("pushEmailArr")) {
                        // Each entry needs both "email" and "enable"; a missing key throws and
                        // aborts the whole parse.
                        JSONArray array = objects.getJSONArray("pushEmailArr");
                        int length = array.length();
                        ArrayList<PushBean.PushEmail> list = new ArrayList<>();
                        for (int k = 0; k < length; k++) {
                            JSONObject object1 = array.getJSONObject(k);
                            PushBean.PushEmail bean = new PushBean.PushEmail();
                            String email = object1.getString("email");
                            String enable = object1.getString("enable");
                            bean.setEmail(email);
                            bean.setEnable(enable);
                            LOG.e("email ----- "+bean.getEmail()+".... enable = "+bean.getEnable());
                            list.add(bean);
                        }
                        alarmBean.setList(list);
                    }
                }
                // If several elements match gid, each is applied in turn and the last one decides
                // the final state.
                if (alarmBean.getGid().equals(gid)) {
                    if (alarmBean.getEmailEn().equals("1")) {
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
                    // Matches the server tone against the localized names. For example, a tone
                    // equal to prompt_value[2] gives index 2 and marks the hello row, while an
                    // empty or unknown tone gives 0.
                    int voiceIndex = getVoiceIndex(alarmBean.getTone().trim());
                    showImageByPosition(voiceIndex);
                    email_list.clear();
                    // The clear acts on the previous list object before the field is pointed at
                    // the bean's list.
                    email_list = alarmBean.getList();

                    // An empty list turns the switch off and hides the section, even when emailEn
                    // was "1".
                    if (email_list.size() == 0) {
                        email_swichBtn.setChecked(false);
                        add_email_rl.setVisibility(View.GONE);
                        edit_ly.setVisibility(View.GONE);
                        email_lv.setVisibility(View.GONE);
                    } else {
                        // The list is sized to show every row, so its height must be recomputed
                        // after each data change.
                        myAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(email_lv, myAdapter);
                    }
                    // Stored as decimal digits, for example "3", which getCachedVoiceIndex parses
                    // on the next open.
                    mApp.getCache().setPusMsgRingtone(gid, prompt_index + "");
                    // Runs after both branches above, so returning from verification always leaves
                    // the section open.
                    if (isFromEmailVerification) {
                        email_swichBtn.setChecked(true);
                        add_email_rl.setVisibility(View.VISIBLE);
                        edit_ly.setVisibility(View.VISIBLE);
                        email_lv.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a JSONException, because the catch does not return.
        SelnevikDialog.showUploading.close();

    }

    /**
     * Builds each row fresh through getView, measures it with an unspecified 0,0 spec, and sets
     * the summed height as the list's fixed height. For example, three rows of 120 px give 360. A
     * null adapter leaves the height unchanged.
     */
    public static void setListViewHeightBasedOnChildren(FastListView listView, ListAdapter listAdapter) {
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * Sets up title-bar views owned by the activity rather than this fragment's view. It is called
     * again from onHiddenChanged to restore colors, text and click listeners when this screen is
     * shown again.
     */
    private void initActionTitle() {
        setActionTitle();
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(
                com.module.cloud.R.id.action_title_background);
        mTitlt_rl.setBackgroundColor(getResources()
                .getColor(R.color.color_f0f0f0));
        actionBack = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);
        menuLeftName = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback_leftName);
        menuLeftName.setTextColor(getResources().getColor(R.color.color_1C2229));
        // The left name and the back arrow both go through onClick to onBack, and the right image
        // acts as confirm.
        menuLeftName.setOnClickListener(this);
        menuLeftName.setVisibility(View.VISIBLE);
        actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        actionBack.setOnClickListener(this);
        right_imgb = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        menuLeftName.setText(com.module.base.R.string.pt180_setting_messages);
        menuLeftName.setVisibility(View.VISIBLE);
        right_imgb.setImageResource(R.drawable.db20_sure);
        right_imgb.setColorFilter(getResources().getColor(R.color.color_1C2229));
        right_imgb.setVisibility(View.VISIBLE);
        right_imgb.setOnClickListener(this);

    }

    /**
     * Linear search for an exact name match. An empty value or no match gives 0, the default tone.
     */
    private int getVoiceIndex(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        int len = prompt_value.length;
        for (int i = 0; i < len; i++) {
            if (TextUtils.equals(prompt_value[i], value))
                return i;
        }
        return 0;
    }

    /**
     * Parses the cached digits and keeps them only within 0 to prompt_value.length - 1. For
     * example, "4" gives 4 and "9" gives 0. A non-numeric value falls back to matching it as a
     * tone name.
     */
    private int getCachedVoiceIndex(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            int index = Integer.parseInt(value.trim());
            return index >= 0 && index < prompt_value.length ? index : 0;
        } catch (NumberFormatException e) {
            return getVoiceIndex(value);
        }
    }

    private void initView() {
        prompt_tone_rl = (RelativeLayout) view.findViewById(R.id.prompt_tone_rl);
        prompt_tone_ly = (LinearLayout) view.findViewById(R.id.prompt_tone_ly);
        star_rl = (RelativeLayout) view.findViewById(R.id.star_rl);
        star_iv = (ImageView) view.findViewById(R.id.star_iv);
        wave_rl = (RelativeLayout) view.findViewById(R.id.wave_rl);
        wave_iv = (ImageView) view.findViewById(R.id.wave_iv);
        hello_rl = (RelativeLayout) view.findViewById(R.id.hello_rl);
        hello_iv = (ImageView) view.findViewById(R.id.hello_iv);
        silk_rl = (RelativeLayout) view.findViewById(R.id.silk_rl);
        silk_iv = (ImageView) view.findViewById(R.id.silk_iv);
        warning_rl = (RelativeLayout) view.findViewById(R.id.warning_rl);
        warning_iv = (ImageView) view.findViewById(R.id.warning_iv);
        woof_rl = (RelativeLayout) view.findViewById(R.id.woof_rl);
        woof_iv = (ImageView) view.findViewById(R.id.woof_iv);
        prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);
        email_swichBtn = (SwitchButton) view.findViewById(R.id.indicatorLightSwitchBtn);
        edit_ly = (LinearLayout) view.findViewById(R.id.edit_ly);
        add_email_rl = (RelativeLayout) view.findViewById(R.id.add_email_rl);
        email_lv = (FastListView) view.findViewById(R.id.email_lv);
        edit_email_rl = (RelativeLayout) view.findViewById(R.id.edit_email_rl);
        edit_email_ed = (EditText) view.findViewById(R.id.edit_email_ed);
        edit_email_iv = (ImageView) view.findViewById(R.id.edit_email_iv);
        Linear_Layout_bg = (LinearLayout) view.findViewById(R.id.Linear_Layout_bg);

        // This order must match prompt_value and the row-to-index cases in onClick.
        iv_list.add(star_iv);
        iv_list.add(wave_iv);
        iv_list.add(hello_iv);
        iv_list.add(silk_iv);
        iv_list.add(warning_iv);
        iv_list.add(woof_iv);
        email_lv.setVisibility(View.GONE);
        edit_email_rl.setVisibility(View.GONE);

        add_email_rl.setOnClickListener(this);
        star_rl.setOnClickListener(this);
        wave_rl.setOnClickListener(this);
        hello_rl.setOnClickListener(this);
        silk_rl.setOnClickListener(this);
        prompt_tone_rl.setOnClickListener(this);
        warning_rl.setOnClickListener(this);
        woof_rl.setOnClickListener(this);

        // Starts collapsed, in step with isTone being false.
        prompt_tone_ly.setVisibility(View.GONE);
        isTone = false;
        String Default = getString(com.module.base.R.string.pt180_set_Default);
        String classic = getString(com.module.base.R.string.pt180_set_classic);
        String bleep = getString(com.module.base.R.string.pt180_set_bleep);
        String flow = getString(com.module.base.R.string.pt180_set_flow);
        String warning = getString(com.module.base.R.string.pt180_set_warning);
        String woof = getString(com.module.base.R.string.pt180_set_woof);
        // Default comes first so that index 0 means the system notification sound in
        // initBeepSound.
        prompt_value = new String[]{Default, classic, bleep, flow, warning, woof};
        email_swichBtn
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Only changes visibility. The switch state is read on confirm and sent as
                        // "1" or "0".
                        if (!isChecked) {
                            add_email_rl.setVisibility(View.GONE);
                            edit_ly.setVisibility(View.GONE);
                            email_lv.setVisibility(View.GONE);
                        } else {
                            add_email_rl.setVisibility(View.VISIBLE);
                            edit_ly.setVisibility(View.VISIBLE);
                            email_lv.setVisibility(View.VISIBLE);
                        }
                    }
                });


        // attach adapter for list
        myAdapter = new mAdapter();
        email_lv.setAdapter(myAdapter);
        email_lv.setFreshOrLoadListener(this);
        // The refresh and load callbacks below do nothing, and moving rows up or down is turned
        // off.
        email_lv.setSupportMoveUpOrDown(false);


        // A touch on the background moves focus to the layout and takes it off the email field.
        // Returning false lets the touch carry on as normal.
        Linear_Layout_bg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Linear_Layout_bg.setFocusable(true);
                Linear_Layout_bg.setFocusableInTouchMode(true);
                Linear_Layout_bg.requestFocus();

                return false;
            }
        });

        // Shows the cached choice at once; the server reply overrides it later.
        int voiceIndex = getCachedVoiceIndex(mApp.getCache().getPusMsgRingtone(gid));
        showImageByPosition(voiceIndex);

        // The tone row is hidden on API level 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            prompt_tone_rl.setVisibility(View.GONE);
        } else {
            prompt_tone_rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the index, shows its name, and makes only that row's check mark visible; INVISIBLE
     * keeps the other rows' layout. The position must be 0 to 5, or the array and list lookups
     * throw. It returns the position unchanged.
     */
    private int showImageByPosition(int position) {
        prompt_index = position;
        String promptInfo = prompt_value[prompt_index];
        prompt_tone_tv.setText(promptInfo);
        for (ImageView iv : iv_list) {
            iv.setVisibility(View.INVISIBLE);
        }
        iv_list.get(position).setVisibility(View.VISIBLE);
        return position;
    }

    @Override
    public boolean onBack() {
        // Pops the top back-stack entry; returning true reports the back press as handled.
        ftm.popBackStack();
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initActionTitle();
            isFromEmailVerification = true;
            sendGetPsbInfo();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case com.module.cloud.R.id.action_menuAndback_leftName:
                // The title bar outlives this screen: a tap that reaches it once it is gone does nothing.
                if (!isAdded()) {
                    break;
                }
            // The left-name case falls through to here when the fragment is attached.
            case com.module.cloud.R.id.action_menuAndback:
                onBack();
                break;
            case com.module.cloud.R.id.action_right_right_image:
                // Saved locally before any network call, so the chosen tone persists even if the
                // upload fails.
                mApp.getCache().setPusMsgRingtone(gid, prompt_index + "");
                // Two-step save: the email list goes first, and only when that succeeds are the
                // tone and switch sent through psbListSort. The result of psbListSort arrives at
                // this fragment's own pushMessSuccess or pushMessFail.
                SystemUtility.setPushSelect(email_list, gid, new PushMessCallback() {
                    @Override
                    public void pushMessSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Sends the localized tone name, which Response matches back through
                        // getVoiceIndex.
                        String tone = prompt_value[prompt_index];
                        String em_em = email_swichBtn.isChecked() ? "1" : "0";
                        SystemUtility.psbListSort(tone, gid, em_em, PushMessFragment.this);
                    }

                    @Override
                    public void pushMessFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL, 1000L);
                    }
                });
                //loading
                SelnevikDialog.showUploading.showNoDialog(10000);
                break;
            case R.id.add_email_rl:
                //jump
                FragmentTransaction transaction = ftm.beginTransaction();
                transaction.hide(this);
                EmailVerifyFragment fragment = new EmailVerifyFragment();
                transaction.add(R.id.content_frame, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            // Each tone row marks its index, then stops and releases any current player.
            // initBeepSound only builds a player when the field is null, so releasing first makes
            // it load the new sound.
            case R.id.star_rl:
                showImageByPosition(0);
                if (mediaPlayer != null) {
                    stopSoundAndVibrate();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                initBeepSound(prompt_index);
                break;
            case R.id.wave_rl:
                showImageByPosition(1);
                if (mediaPlayer != null) {
                    stopSoundAndVibrate();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                initBeepSound(prompt_index);
                break;
            case R.id.hello_rl:
                showImageByPosition(2);
                if (mediaPlayer != null) {
                    stopSoundAndVibrate();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                initBeepSound(prompt_index);
                break;
            case R.id.silk_rl:
                showImageByPosition(3);
                if (mediaPlayer != null) {
                    stopSoundAndVibrate();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                initBeepSound(prompt_index);
                break;
            case R.id.warning_rl:
                showImageByPosition(4);
                if (mediaPlayer != null) {
                    stopSoundAndVibrate();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                initBeepSound(prompt_index);
                break;
            case R.id.woof_rl:
                showImageByPosition(5);
                if (mediaPlayer != null) {
                    stopSoundAndVibrate();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                initBeepSound(prompt_index);
                break;
            case R.id.prompt_tone_rl:
                // Toggles the tone list open or closed.
                hidePromptList();
                break;

            default:
                break;
        }

    }

    /**
     * Expanding shows the list and hides the label. Collapsing restores the label and releases the
     * player so any preview stops.
     */
    private void hidePromptList() {
        if (!isTone) {
            prompt_tone_ly.setVisibility(View.VISIBLE);
            prompt_tone_tv.setVisibility(View.INVISIBLE);
        } else {
            prompt_tone_ly.setVisibility(View.GONE);
            prompt_tone_tv.setVisibility(View.VISIBLE);
            if (mediaPlayer != null) {
                stopSoundAndVibrate();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        isTone = !isTone;
    }

    @Override
    public void onStop() {
        // Releases the preview player whenever the fragment stops, so no sound keeps playing after
        // leaving.
        if (mediaPlayer != null) {
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }

    /**
     * Plays a preview only when the ringer is in normal mode. It builds and synchronously prepares
     * a player when none exists: index 0 uses the default notification URI, and other indexes use
     * raw files, for example 5 gives sound[4], woof. An IOException releases and clears the
     * player, so the next tap tries again.
     */
    private void initBeepSound(int ringtone) {
        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        if (playBeep && mediaPlayer == null) {
            // While this screen is open, the volume keys adjust the music stream, the same stream
            // the preview uses.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file;
            try {
                if (ringtone == 0) {
                    mediaPlayer.setDataSource(getActivity(), RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } else {
                    file = getResources().openRawResourceFd(
                            sound[ringtone - 1]);
                    try {
                        mediaPlayer.setDataSource(file.getFileDescriptor(),
                                file.getStartOffset(), file.getLength());
                    } finally {
                        // Closed in finally, so the descriptor is also closed when setDataSource
                        // throws.
                        file.close();
                    }
                }
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

        }
        // If preparing failed the player is null here, and nothing plays.
        if (playBeep) {
            if (mediaPlayer != null)
                mediaPlayer.start();
        }
    }

    private void stopSoundAndVibrate() {
        // Callers release the player afterwards whether or not stop ran here.
        if (playBeep) {
            if (mediaPlayer != null)
                mediaPlayer.stop();
        }
    }

    /**
     * Push success
     */
    @Override
    public void pushMessSuccess(int statusCode, Header[] headers,
                                JSONObject response) {
        LOG.e("onsuccess...........................");
        // Result of the second save step. After a 1000 ms delay the handler closes the indicator,
        // shows a toast and leaves the screen.
        handler.sendEmptyMessageDelayed(PUSH_MESS_SUCCESS, 1000L);
    }

    @Override
    public void pushMessFail(int statusCode, Header[] headers,
                             Throwable throwable, JSONObject errorResponse) {
        LOG.e("onFail...........................");
        // On failure the same delay applies, but the handler keeps the screen open so the user can
        // retry.
        handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL, 1000L);
    }

    /**
     * The no-argument constructor ties the handler to the looper of the thread that creates the
     * fragment, so its UI work runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PUSH_MESS:
                    break;
                case PUSH_MESS_SUCCESS:
                    SelnevikDialog.showUploading.close();
                    ToastUtil.showToast(com.module.base.R.string.selnevik_toast_status_ok);
                    ftm.popBackStack();
                    break;
                case PUSH_MESS_FAIL:
                    SelnevikDialog.showUploading.close();
                    ToastUtil.showToast(com.module.base.R.string.selnevik_toast_status_badrequest);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each row shows an address, its enable checkbox and a delete button, all read live from
     * email_list.
     */
    class mAdapter extends BaseAdapter {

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
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated with mContext only when no recycled row is offered; the holder is kept
                // in the row's tag.
                convertView = View.inflate(mContext,
                        R.layout.pt180_push_msg_email_itme, null);
                holder = new ViewHolder();
                holder.email_ed = (TextView) convertView
                        .findViewById(R.id.email_ed);
                holder.email_cb = (CheckBox) convertView
                        .findViewById(com.module.cloud.R.id.videosCheckbox);
                holder.del_btn = (LinearLayout) convertView
                        .findViewById(R.id.aw1_setaccess_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PushBean.PushEmail shutdownModel = email_list.get(position);
            final String email = shutdownModel.getEmail();
            if (email != null && email.length() != 0) {
                // The placeholder value "Email" shows as a hint over empty text, not as an
                // address.
                if ("Email".equals(email)) {
                    holder.email_ed.setText("");
                    holder.email_ed.setHint("Email");
                } else {
                    holder.email_ed.setText(email);
                }
            }
            holder.del_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the position and address captured when this row was bound; deletion
                    // waits for confirmation.
                    deleteEmail(position, email);
                }
            });

            final String enable = shutdownModel.getEnable();
            if ("1".equals(enable)) {
                holder.email_cb.setChecked(true);
            } else {
                holder.email_cb.setChecked(false);
            }
            // Flips the flag based on the enable value captured at bind time. notifyDataSetChanged
            // rebinds the row, so the next tap sees the new value: "1" becomes "0", then a later
            // tap makes it "1" again.
            holder.email_cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PushBean.PushEmail shutdownModel = email_list.get(position);
                    if ("1".equals(enable)) {
                        shutdownModel.setEnable("0");
                    } else {
                        shutdownModel.setEnable("1");
                    }
                    myAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views so recycled rows skip repeated findViewById calls.
         */
        class ViewHolder {
            private TextView email_ed;
            private CheckBox email_cb;
            private LinearLayout del_btn;
        }
    }

    /**
     * Builds a full-screen confirmation dialog after dismissing any earlier one. The button held
     * in yes is labelled cancel and only dismisses. The button held in no is labelled yes: it
     * removes the row locally, resizes the list, and asks the server to delete the address.
     */
    private void deleteEmail(final int position, final String email) {
        if (build != null) {
            build.dismiss();
        }

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        // Touches outside do not close it, so only the two buttons can.
        build.setCanceledOnTouchOutside(false);
        Button yes = (Button) build
                .findViewById(R.id.custom_dialog_cancel_1);
        Button no = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build
                .findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
        no.setText(getString(com.module.base.R.string.selnevik_yes));
        yes.setText(getString(com.module.base.R.string.selnevik_cancle));
        prv_warning.setText(getString(R.string.selnevik_reminder));
        dialog_tv.setText(getString(com.module.base.R.string.selnevik_notification_email_delete));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email_list.remove(position);
                myAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(email_lv, myAdapter);
                SystemUtility.delPushEmail(gid, email);
                build.dismiss();
            }
        });

    }

    @Override
    public void onNeedLoad() {
    }

    @Override
    public void onNeedFresh() {
    }
}
