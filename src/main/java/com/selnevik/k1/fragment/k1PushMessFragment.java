/*
 * Shows and edits one device's push-notification settings: the email switch, the arm/disarm
 * notification switch, the alert tone, and the list of notification email addresses. onCreateView
 * inflates the layout and wires the views, then asks the server for the settings. Response copies
 * the matching device's fields into mApp.pBean, updates the switches and tone text, and fills
 * emailList and emailMap through requestEmailList. User edits stay in the fields emailEn, tone,
 * emailList and emailMap. onBack and the click handlers push them back through sendPushEmailTone
 * and sendPushEmailSelect, and also write the notify flag and a tone index to the cache. Rows are
 * drawn by mAdapter, and deleting a row asks for confirmation, removes it locally, and puts it
 * back if the server call fails.
 */
package com.selnevik.k1.fragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the base fragment, acts as the click handler for the back button and both settings rows,
 * and as the list's refresh/load listener, whose two callbacks do nothing.
 */
public class k1PushMessFragment extends k1SettingBaseFragment implements View.OnClickListener, FastListView.FreshOrLoadListener {
    private static final Log LOG = Log.getLog();
    /**
     * Renders emailList, taking each row's checked state from emailMap.
     */
    private mAdapter myAdapter;
    private View view;
    private ImageButton actionBack;
    private RelativeLayout add_email_rl;
    private RelativeLayout prompt_tone_rl;
    private SwitchButton email_swotchBtn;
    private SwitchButton armdisarm_swichBtn;
    private LinearLayout email_list_lyt;
    private TextView prompt_tone_tv;
    private FastListView email_list;
    private String deviceId;
    private String userEmail;
    /**
     * Display text of the alert tone as received from the server; onBack turns it back into a
     * numeric index for the cache.
     */
    private String tone;
    /**
     * Email-notification flag kept as the string "1" or "0", as the server expects; null until the
     * server answers or the switch is toggled.
     */
    private String emailEn;
    private FragmentManager ftm;
    private FragmentTransaction ft;
    /**
     * Enable flag ("1" or "0") per address; keyed by the address text, so two equal addresses
     * share one flag.
     */
    private Map<String, String> emailMap = new HashMap<String, String>();
    /**
     * Addresses in display order; this order is also the order of the array sent by
     * sendPushEmailSelect.
     */
    private List<String> emailList = new ArrayList<String>();
    /**
     * Set to true once the user taps any row's check mark, in either direction; opening the tone
     * screen only uploads the email list after that.
     */
    private boolean isEmailEn;
    /**
     * The current delete-confirmation dialog, kept so a previous one can be dismissed before a new
     * one is built.
     */
    private Dialog build;
    /**
     * True only while Response sets the arm switch to on, so its listener can tell server updates
     * from user taps and skip the tip dialog.
     */
    private boolean settingFromServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read once here and reused by every request this fragment makes.
        userEmail = mApp.getCache().getUsername();// 获取用户名
        deviceId = mApp.getCache().getGid();//获取设备id
        // Response closes this progress dialog after it has applied a server reply.
        SelnevikDialog.showUploading.show(20000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params from the XML are not applied
        // against the container.
        view = inflater.inflate(R.layout.k1_fragment_set_pushmess, null);
        // Must run before sendGetPsbInfo, because Response writes into the views that itinView
        // looks up.
        itinView();
        sendGetPsbInfo();
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches the account's device settings with a GET built from username, password and gid. The
     * body goes to Response on success and also on failure, since an error reply may still carry
     * JSON with a status field.
     */
    private void sendGetPsbInfo() {
        String url = SystemUtility.getPsbInfo2(mApp.getCache().getUsername(), mApp.getCache().getPassword(),
                mApp.getCache().getGid());
        SSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setSSLSocketFactory(socketFactory);
        httpClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // 请求成功
                if (responseBody == null) {
                    return;
                }
                // Decoded with the platform default charset.
                String str = new String(responseBody);
                Response(str);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String str = new String(responseBody);
                    Response(str);
                }
            }

        });
    }

    /**
     * The title bar belongs to the host activity's layout, so its views are found through
     * getActivity() and must exist there.
     */
    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
        RelativeLayout action_title_bk = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView txt = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        txt.setVisibility(View.VISIBLE);
        txt.setText(com.module.base.R.string.k1_setting_messages);
        actionBack.setOnClickListener(this);
        action_title_bk.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        txt.setTextColor(getResources().getColor(R.color.color_1C2229));
        actionBack.setImageResource(R.drawable.k1_settings_black_back);
    }

    /**
     * Looks up every view inside the inflated layout, so view must already be set.
     */
    private void itinView() {
        ftm = getActivity().getSupportFragmentManager();
        ft = ftm.beginTransaction();
        prompt_tone_rl = (RelativeLayout) view.findViewById(R.id.prompt_tone_rl);
        prompt_tone_rl.setOnClickListener(this);
        prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);
        email_swotchBtn = (SwitchButton) view.findViewById(R.id.emailSwitchBtn);
        add_email_rl = (RelativeLayout) view.findViewById(R.id.add_email_rl);
        add_email_rl.setOnClickListener(this);
        armdisarm_swichBtn = (SwitchButton) view.findViewById(R.id.armdisarmSwitchBtn);
        email_list_lyt = (LinearLayout) view.findViewById(R.id.email_list_lyt);
        // Showing or hiding the list and setting emailEn happen together, so the flag sent later
        // always matches what the user sees.
        email_swotchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //打开
                    email_list_lyt.setVisibility(View.VISIBLE);
                    emailEn = "1";
                } else {
                    // 关闭
                    email_list_lyt.setVisibility(View.GONE);
                    emailEn = "0";
                }
            }
        });
        // Shows the arm/disarm tip dialog only when the switch turns on by a user action. Turning
        // it on from Response is excluded by settingFromServer.
        armdisarm_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    armdisarm_swichBtn.setChecked(false);
                } else {
                    armdisarm_swichBtn.setChecked(true);
                    if (!settingFromServer) {
                        showNotifvEnBuild();
                    }
                }
            }
        });
        email_list = (FastListView) view.findViewById(R.id.email_lv);
        myAdapter = new mAdapter();
        email_list.setAdapter(myAdapter);
        email_list.setFreshOrLoadListener(this);
        // From API 26 (Android 8.0) the tone row is hidden, so the tone can't be chosen here on
        // those versions.
        if (Build.VERSION.SDK_INT >= 26) {
            prompt_tone_rl.setVisibility(View.GONE);
        } else {
            prompt_tone_rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves everything on leaving the screen. It caches the notify flag, sends the tone and the
     * notify, email and SMS flags, then sends the email list if it is not empty. Last, it maps the
     * tone text to an index for the cache. For example, a tone equal to the "classic" string
     * stores "1", and text that matches none of the six strings stores "0". An empty or null tone
     * returns before any index is cached.
     */
    @Override
    public boolean onBack() {
        // The SMS flag is not edited on this screen, so the server's value is sent back unchanged.
        String smshEn = mApp.pBean.getSmshEn();
        String notifyEn = "1";
        if (armdisarm_swichBtn.isChecked()) {
            notifyEn = "1";
        } else {
            notifyEn = "0";
        }
        mApp.getCache().setDeviceNotifyEn(mApp.getCache().getGid(), notifyEn);
        sendPushEmailTone(deviceId, tone, notifyEn, emailEn, smshEn);
        // 如果邮件列表为空，就不用发送邮件选择字段
        if (emailList.size() != 0) {
            sendPushEmailSelect();
        }
        if (tone == null || tone.length() == 0) {
            return super.onBack();
        }
        // The order of the checks below matches the cached indexes 0 to 5.
        int number = 0;
        if (tone.equals(getString(com.module.base.R.string.pt180_set_Default))) {
            number = 0;
        } else if (tone.equals(getString(com.module.base.R.string.pt180_set_classic))) {
            number = 1;
        } else if (tone.equals(getString(com.module.base.R.string.pt180_set_bleep))) {
            number = 2;
        } else if (tone.equals(getString(com.module.base.R.string.pt180_set_flow))) {
            number = 3;
        } else if (tone.equals(getString(com.module.base.R.string.pt180_set_warning))) {
            number = 4;
        } else if (tone.equals(getString(com.module.base.R.string.pt180_set_woof))) {
            number = 5;
        }
        mApp.getCache().setPusMsgRingtone(deviceId, "" + number);
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        // One handler serves three views, chosen by view id.
        int id = v.getId();
        if (id == com.module.cloud.R.id.action_menuAndback) {
            onBack();
        } else if (id == R.id.prompt_tone_rl) {//提示音
            // Copies the on-screen email and notify choices into pBean before the tone screen
            // opens, so pBean holds the user's unsaved values and not just the last server values.
            String emailEn = mApp.pBean.getEmailEn();
            if (emailEn == null || !emailEn.equals(this.emailEn)) {
                mApp.pBean.setEmailEn(this.emailEn);
            }
            if (armdisarm_swichBtn.isChecked()) {
                mApp.pBean.setNotifyEn("1");
            } else {
                mApp.pBean.setNotifyEn("0");
            }
            if (isEmailEn && emailList.size() != 0) {
                sendPushEmailSelect();
            }
            // A new transaction is begun each time, because a FragmentTransaction can be committed
            // only once. addToBackStack makes the back key return here.
            K1AlertToneFragment boxpark = new K1AlertToneFragment();
            ft = ftm.beginTransaction();
            ft.replace(R.id.content_frame, boxpark);
            ft.addToBackStack(null);
            ft.commit();
        } else if (id == R.id.add_email_rl) {//添加邮箱
            // Uploads the current tone and flags before opening the add-email screen, so switch
            // changes made here are not lost while the user is away.
            String smshEn = mApp.pBean.getSmshEn();
            String notifyEn = "1";
            if (armdisarm_swichBtn.isChecked()) {
                notifyEn = "1";
            } else {
                notifyEn = "0";
            }
            sendPushEmailTone(deviceId, tone, notifyEn, this.emailEn, smshEn);
            K1AddEmailFragment emaiEinter = new K1AddEmailFragment();
            ft = ftm.beginTransaction();
            ft.replace(R.id.content_frame, emaiEinter);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Pull-to-refresh is not used; the list only changes through Response, row taps and deletion.
     */
    @Override
    public void onNeedFresh() {

    }

    @Override
    public void onNeedLoad() {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Adapter over emailList; an item's id is simply its position.
     */
    class mAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return emailList.size();
        }

        @Override
        public Object getItem(int i) {
            return emailList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses recycled rows through the ViewHolder kept in the view's tag. A row is checked
         * only when emailMap holds exactly "1" for its address. A missing or any other value shows
         * it unchecked.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.k1_push_msg_email_itme, null);
                // 保存状态
                holder.email_enable = (ImageView) view.findViewById(R.id.email_notification);
                holder.email = (TextView) view.findViewById(R.id.email_name);
                holder.del_btn = (LinearLayout) view.findViewById(R.id.aw1_setaccess_del);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Final so the click listeners below can capture the address.
            final String email = emailList.get(position);
            holder.email.setTextColor(getResources().getColor(R.color.color_1C2229));
            String enable = emailMap.get(email);
            // An empty or null address leaves the recycled row's old text in place.
            if (email != null && email.length() != 0) {
                holder.email.setText(email);
            }
            if (enable == null || !enable.equals("1")) {
                holder.isEmailCheck = false;
                holder.email_enable.setImageResource(R.drawable.k1_settings_select01);
            } else {
                holder.email_enable.setImageResource(R.drawable.k1_settings_select02);
                holder.isEmailCheck = true;
            }
            // The holder is copied to a final local so the anonymous listener can flip its state.
            final ViewHolder finalHolder = holder;
            // Tapping the mark flips the holder state, the image and the emailMap flag together.
            // The new flag reaches the server later, through sendPushEmailSelect.
            holder.email_enable.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (finalHolder.isEmailCheck) {
                        isEmailEn = true;
                        finalHolder.isEmailCheck = false;
                        finalHolder.email_enable.setImageResource(R.drawable.k1_settings_select01);
                        emailMap.put(email, "0");
                    } else {
                        isEmailEn = true;
                        finalHolder.email_enable.setImageResource(R.drawable.k1_settings_select02);
                        finalHolder.isEmailCheck = true;
                        emailMap.put(email, "1");
                    }
                }
            });
            // The position is captured when the row is drawn and passed to deleteEmail with the
            // address.
            final int localPosition = position;
            holder.del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteEmail(localPosition, email);
                }
            });
            return view;
        }

        /**
         * Caches a row's views plus its checked state, so a tap can toggle without reading
         * emailMap again.
         */
        class ViewHolder {
            private boolean isEmailCheck;
            private TextView email;
            private ImageView email_enable;
            private LinearLayout del_btn;
        }

    }

    /**
     * Builds a full-screen confirmation dialog, first dismissing any earlier one still held in
     * build. Cancel only closes it.
     */
    private void deleteEmail(final int position, final String email) {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        build.setCanceledOnTouchOutside(false);
        final Button canBT = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button okBT = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
        okBT.setText(getString(R.string.selnevik_ok));
        canBT.setText(getString(com.module.base.R.string.selnevik_cancle));
        warning.setText(getString(R.string.selnevik_reminder));
        dialog_tv.setText(getString(com.module.base.R.string.selnevik_notification_email_delete));
        canBT.setTextColor(getResources().getColor(R.color.K1_wifiselection_eye));
        canBT.setBackground(getResources().getDrawable(com.module.cloud.R.drawable.pt180_btn_share_yellow_selector));
        okBT.setTextColor(getResources().getColor(R.color.toggle_offColor));
        okBT.setBackground(getResources().getDrawable(com.module.cloud.R.drawable.pt180_btn_share_white_selector));
        canBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                build.dismiss();
            }
        });
        // The row is removed from the list right away, without waiting for the server.
        // sendDeletEmail puts it back if the request fails. The emailMap entry is left as it is.
        okBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendDeletEmail(position, email);
                emailList.remove(position);
                myAdapter.notifyDataSetChanged();
                build.dismiss();
            }
        });

    }

    /**
     * Expects an object with "status" and a "data" array. Status "467" returns at once and changes
     * nothing. Each element whose deviceID equals deviceId has its known keys copied into pBean,
     * and other keys are ignored. The screen is updated only if pBean's gid then equals deviceId.
     * For example, data holding an element for this device with emailEn "1" turns the email switch
     * on and shows the list.
     */
    private void Response(final String str) {
        try {
            JSONObject parentObj = new JSONObject(str);
            String status = parentObj.getString("status");
            if (status != null && status.equals("467")) {
                return;
            }
            JSONArray arrData = parentObj.getJSONArray("data");
            int length = arrData.length();
            for (int i = 0; i < length; i++) {
                // Each element is read as a string and then parsed again as an object.
                final String objStrings = arrData.getString(i);
                JSONObject childObj = new JSONObject(objStrings);
                String childDeviceID = childObj.getString("deviceID");
                // Elements for other devices of the account are skipped.
                if (childDeviceID == null || !childDeviceID.equals(deviceId)) {
                    continue;
                }
                Iterator<?> it = childObj.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String value = childObj.getString(key);
                    if (key == null) {
                        key = "";
                    }
                    if (value == null) {
                        value = "";
                    }
                    if (key.equals("deviceID")) {
                        mApp.pBean.setGid(value);
                    } else if (key.equals("pushEmailArr")) {
                        mApp.pBean.setPushEmail(value);
                    } else if (key.equals("pushSms")) {
                        mApp.pBean.setPushSms(value);
                    } else if (key.equals("emailEn")) {
                        mApp.pBean.setEmailEn(value);
                    } else if (key.equals("notifyEn")) {
                        mApp.pBean.setNotifyEn(value);
                    } else if (key.equals("smsEn")) {
                        mApp.pBean.setSmshEn(value);
                    } else if (key.equals("tone")) {
                        mApp.pBean.setTone(value);
                    }
                }
            }
            //请求数据成功后已经封装在MainApplication中的pBean
            if (mApp.pBean.getGid().equals(deviceId)) {
                tone = mApp.pBean.getTone();
                if (tone != null && tone.length() != 0) {
                    prompt_tone_tv.setText(tone);
                }
                emailEn = mApp.pBean.getEmailEn();
                // An empty or missing emailEn leaves the switch and the list as they are.
                if (emailEn == null || emailEn.length() == 0) {
                } else if (emailEn.equals("1")) {
                    email_swotchBtn.setChecked(true);
                    email_list_lyt.setVisibility(View.VISIBLE);
                    emailEn = "1";
                } else {
                    email_swotchBtn.setChecked(false);
                    email_list_lyt.setVisibility(View.GONE);
                    emailEn = "0";
                }
                // settingFromServer stays true only for the duration of setChecked, which keeps
                // the tip dialog from showing for a server update.
                if (mApp.pBean.getNotifyEn().equals("1")) {
                    settingFromServer = true;
                    armdisarm_swichBtn.setChecked(true);
                    settingFromServer = false;
                } else {
                    armdisarm_swichBtn.setChecked(false);
                }
                // pushEmailArr holds a JSON array as text, which requestEmailList parses.
                String pushEmailStr = mApp.pBean.getPushEmail();
                if (pushEmailStr != null && pushEmailStr.length() != 0) {
                    requestEmailList(pushEmailStr);
                }
            }
            // Not reached when status is "467" or parsing throws.
            SelnevikDialog.showUploading.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses an array of objects that each carry "email" and "enable", and replaces emailList with
     * them. For example, one object with email E and enable "0" leaves emailList holding only E,
     * with emailMap mapping E to "0". An empty array clears the list and returns without notifying
     * the adapter.
     */
    private void requestEmailList(final String emailStr) {
        try {
            JSONArray arrData = new JSONArray(emailStr);
            int length = arrData.length();
            if (length == 0) {
                emailList.clear();
                return;
            }
            emailList.clear();
            for (int i = 0; i < length; i++) {
                final String objStrings = arrData.getString(i);
                JSONObject childObj = new JSONObject(objStrings);
                Iterator<?> it = childObj.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String value = childObj.getString(key);
                    if (key == null) {
                        key = "";
                    }
                    if (value == null) {
                        value = "";
                    }
                    if (key.equals("email")) {
                        emailList.add(value);
                        // getString throws if "enable" is missing, and the catch below then stops
                        // the loop, keeping only the addresses added so far.
                        emailMap.put(value, childObj.getString("enable"));
                    }
                }
            }
            myAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the whole address list as JSON, built from deviceID, userEmail, amToken, appID and an
     * "emails" array of email/enable pairs. A missing or empty flag is sent as "1". An empty
     * address anywhere in the list returns before anything is sent.
     */
    public void sendPushEmailSelect() {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("deviceID", deviceId);
            jobj.put("userEmail", userEmail);
            jobj.put("amToken", SystemUtility.AMToken);
            jobj.put("appID", "com.dreamcatcher.selnevik");
            JSONArray temp = new JSONArray();
            for (int i = 0; i < emailList.size(); i++) {
                JSONObject json = new JSONObject();
                String email = emailList.get(i);
                String enable = emailMap.get(email);
                if (email == null || email.length() == 0) {
                    return;
                }
                if (enable == null || enable.length() == 0) {
                    enable = "1";
                }
                json.put("email", email);
                json.put("enable", enable);
                temp.put(json);
            }
            jobj.put("emails", temp);

            ByteArrayEntity entity = null;
            try {
                // Encoded as UTF-8 and marked as application/json.
                entity = new ByteArrayEntity(jobj.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = SystemUtility.SetEmailSelect();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
            // Both handlers only call the superclass, so the server's answer does not change local
            // state.
            client.post(MainApplication.mApp, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {//返回json
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, error, errorResponse);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the arm/disarm tip in a full-screen dialog with one button that closes it. The dialog
     * is held only in a local variable, so build is not affected.
     */
    private void showNotifvEnBuild() {
        Dialog Build = new Dialog(getActivity(), R.style.dialog);
        Build.show();
        Window window = Build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(com.module.cloud.R.layout.selnevik_pushmsg_dialog);
        Build.setCanceledOnTouchOutside(false);
        TextView name = (TextView) Build.findViewById(com.module.cloud.R.id.pushmsg_name);
        TextView time = (TextView) Build.findViewById(com.module.cloud.R.id.pushmsg_time);
        name.setVisibility(View.VISIBLE);
        time.setVisibility(View.GONE);
        name.setText(getString(com.module.base.R.string.aw1_arm_disarm_dialog_tips));
        // This button's id says cancel, but it serves as the dialog's single OK button.
        Button okBT = (Button) Build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        okBT.setText(mContext.getString(R.string.selnevik_ok));
        okBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Build.dismiss();
            }
        });
    }

    /**
     * 删除邮件地址
     */
    private void sendDeletEmail(final int position, final String email) {
        String url = SystemUtility.pushEmailDel(userEmail, email, deviceId);
        SSLSocketFactory sslSocketFactory = SystemUtility.getMySSLSocketFactory();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setSSLSocketFactory(sslSocketFactory);
        httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                emailList.add(Math.min(position, emailList.size()), email);
                myAdapter.notifyDataSetChanged();
            }
        });
    }


    /***
     * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的效果，在嵌套使用时起冲突的问题
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(
            FastListView listView) {
        if (listView == null)
            return;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight() + 15;
            // 统计所有子项的总高度
        }
        // The height is written into the list's existing layout params and applied again through
        // setLayoutParams.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (add_email_rl.getHeight() * (listAdapter.getCount() - 1));
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

}
