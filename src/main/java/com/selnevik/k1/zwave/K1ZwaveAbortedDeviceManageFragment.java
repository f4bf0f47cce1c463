/*
 * Lists the Z-Wave devices whose status is "1" and lets the user delete one or re-add it, both
 * gated by a Z-Wave manager password. On creation the fragment subscribes to the event bus and
 * asks for the current manager password; the reply is cached per user and device so the password
 * dialog can check what the user types. A correct entry is valid for 300 seconds, tracked in
 * firstTime. A delete sends a request and waits for a "last_operation" event reporting a finish
 * result. It then posts DEL_SUCC through the handler, which removes the row, refreshes the list
 * and shows a success dialog.
 */
package com.selnevik.k1.zwave;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1AccessoriesZWaveLinkageGuideFragment;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class K1ZwaveAbortedDeviceManageFragment extends K1BaseFragment implements OnClickListener {

    private View view;
    private ImageButton actionBack;

    private ListView mListView;
    private TextView zwave_offline_tv;
    private MyAdapter mAdapter;

    /**
     * Rows shown by the list; the adapter holds this same instance, so removing an entry here and
     * calling notifyDataSetChanged updates the screen.
     */
    private List<K1DeviceListCache> mTmpZwaveList = new ArrayList<K1DeviceListCache>();

    private static final Log LOG = Log.getLog();

    /**
     * Epoch seconds of the last correct manager password entry, kept in the memory cache under
     * "K2_Manger_Time" plus user and device. Zero means never verified or reset, which always
     * forces a prompt.
     */
    private long firstTime = 0;

    /**
     * build holds the current confirm or in-progress dialog so onStop and the DEL_SUCC handler can
     * close it; build2 holds the informational dialog from showBuildEarseOK.
     */
    private Dialog build, build2;
    /**
     * Row index of a pending delete, or -1 when none; the handler only removes a row while this is
     * non-negative.
     */
    private int mPosition = -1;
    private int mtype;

    /**
     * passwd is the manager password last reported by the device; email and dev are the account
     * username and device gid, joined into every cache key.
     */
    private String passwd, email, dev;
    /**
     * Password that was last entered correctly; when a newly reported password differs from it,
     * firstTime is cleared.
     */
    private String mOldPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is undone in onDestroy; the password request's reply arrives in
        // onEventMainThread as action "get_zwave_manager_passwd".
        EventBusFactory.getInstance().register(this);
        sendZwaveGetManagerPwd();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.zwave_frag_association, null);
        initView();
        showActionTitle();
        initActionTitle();
        email = mApp.getCache().getUsername();
        dev = mApp.getCache().getGid();
        // A missing or empty stored time leaves firstTime at 0, so the first action always asks
        // for the password.
        String s = mMemoryCache.get("K2_Manger_Time" + email + dev);
        mOldPwd = mMemoryCache.get("K2_Manger_pwd_old" + email + dev);
        if (s != null && !s.isEmpty()) {
            firstTime = Long.valueOf(s);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initActionTitle() {
        // These views belong to the hosting activity's action bar, not to this fragment's layout,
        // so they are looked up through getActivity().
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);

        TextView actionTitle = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        actionTitle.setVisibility(View.VISIBLE);
        actionTitle.setText(com.module.base.R.string.k1_setting_z_wave_aborted);

        actionBack.setImageResource(R.drawable.k1_settings_white_back);
        actionBack.setOnClickListener(this);

        ImageButton settings = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);

        settings.setVisibility(View.GONE);
    }

    private void initView() {
        mListView = (ListView) view.findViewById(R.id.zwave_lw);
        zwave_offline_tv = (TextView) view.findViewById(R.id.zwave_offline_tv);
        // updateView toggles zwave_offline_tv and mListView, so it must run after both are found,
        // and it fills the list before the adapter wraps it.
        updateView();
        mAdapter = new MyAdapter(mTmpZwaveList, getContext());
        mListView.setAdapter(mAdapter);
    }

    /**
     * Builds a full-screen yes/no dialog in which both buttons only dismiss it. The local build
     * hides the field, so onStop does not close this dialog.
     */
    private void delVideo(final int position) {
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        // 窗口铺满屏幕
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置显示视图
        window.setContentView(R.layout.zwave_dialog);
        Button cancel = (Button) build.findViewById(com.module.base.R.id.btn_cancel);
        Button ok = (Button) build.findViewById(com.module.base.R.id.btn_ok);
        TextView zwave_delete_textt = (TextView) build.findViewById(R.id.title_name_tv);
        TextView zwave_delete_reminder_one = (TextView) build.findViewById(R.id.title_msg_tv);

        ok.setText(com.module.base.R.string.selnevik_yes);
        cancel.setText(com.module.base.R.string.selnevik_no);
        zwave_delete_textt.setText(getString(R.string.selnevik_reminder));

        // 设置监听
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        ok.setBackgroundResource(com.module.cloud.R.drawable.pt180_btn_share_white_selector);
        ok.setTextColor(getResources().getColor(R.color.toggle_offColor));
        cancel.setBackgroundResource(R.drawable.pt180_btn_wifi_yellow_selector);
        cancel.setTextColor(getResources().getColor(R.color.K1_wifiselection_eye));
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the dialog here keeps it from outliving the fragment's window.
        if (build != null && build.isShowing()) {
            build.dismiss();
        }
        // Drops a pending DEL_SUCC. If the fragment stops within the 2-second delay, the row is
        // not removed and no success dialog appears in this instance.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * Tells the user the device cannot be deleted; the adapter shows it instead of the delete flow
     * for type "0" devices when auth is not 0. Any earlier copy is dismissed first so only one
     * stays open.
     */
    private void showBuildEarseOK() {
        if (build2 != null && build2.isShowing()) {
            build2.dismiss();
        }
        build2 = new Dialog(getActivity(), R.style.dialog);
        build2.show();
        Window window = build2.getWindow();
        //设置显示视图
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.zwave_dialog_tips);
        TextView zwave_delete_textt = (TextView) build2.findViewById(R.id.title_name_tv);
        TextView zwave_delete_reminder_one = (TextView) build2.findViewById(R.id.title_msg_tv);
        TextView zwave_delete_reminder_two = (TextView) build2.findViewById(R.id.title_msg_tv2);
        LinearLayout llt = (LinearLayout) build2.findViewById(R.id.btn_tow_llt);
        ProgressBar buildProgessBer = (ProgressBar) build2.findViewById(com.module.base.R.id.step3_progressBar);
        Button btn_all = (Button) build2.findViewById(R.id.btn_all);
        EditText pwd_ent_edit = (EditText) build2.findViewById(R.id.pwd_ent_edt);
        llt.setVisibility(View.GONE);
        pwd_ent_edit.setVisibility(View.GONE);
        buildProgessBer.setVisibility(View.GONE);
        btn_all.setVisibility(View.VISIBLE);
        zwave_delete_textt.setText(R.string.selnevik_reminder);
        zwave_delete_reminder_one.setText(com.module.base.R.string.selnevik_zwave_delete);
        zwave_delete_reminder_two.setVisibility(View.GONE);
        btn_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                build2.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.module.cloud.R.id.action_menuAndback) {
            onBack();
        }
    }

    /**
     * Confirmation step shared by both row actions: type 1 re-adds (replaces) the device and type
     * 2 deletes it. position and deviceID come from the tapped row. The dialog is stored in the
     * field so later steps can close it.
     */
    private void showBuild(final int type, final int position, final String deviceID) {
        if (build != null && build.isShowing()) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        //设置显示视图
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.zwave_dialog_tips);
        TextView zwave_delete_textt = (TextView) build.findViewById(R.id.title_name_tv);
        TextView zwave_delete_reminder_one = (TextView) build.findViewById(R.id.title_msg_tv);
        TextView zwave_delete_reminder_two = (TextView) build.findViewById(R.id.title_msg_tv2);
        TextView tip_reminder = (TextView) build.findViewById(com.module.base.R.id.k2_zwave_ass_msg_tips);
        TextView tip_reminder_two = (TextView) build.findViewById(com.module.base.R.id.k2_zwave_ass_msg2);
        final Button btn_all = (Button) build.findViewById(R.id.btn_all);
        LinearLayout llt = (LinearLayout) build.findViewById(R.id.btn_tow_llt);
        Button cancel = (Button) build.findViewById(com.module.base.R.id.btn_cancel);
        Button ok = (Button) build.findViewById(com.module.base.R.id.btn_ok);
        llt.setVisibility(View.VISIBLE);
        btn_all.setVisibility(View.GONE);
        final ProgressBar buildProgessBer = (ProgressBar) build.findViewById(com.module.base.R.id.step3_progressBar);
        zwave_delete_textt.setText(R.string.selnevik_reminder);
        // Only the message text depends on type; any other value leaves the layout's default text.
        if (type == 1) {
            zwave_delete_reminder_one.setText(com.module.base.R.string.k1_setting_z_wave_replace);
        } else if (type == 2) {
            zwave_delete_reminder_one.setText(com.module.base.R.string.k1_setting_z_wave_del_device);
        }
        zwave_delete_reminder_two.setVisibility(View.GONE);
        buildProgessBer.setVisibility(View.GONE);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 超过 300 秒需重新输入管理密码
                long s1 = System.currentTimeMillis() / 1000;
                // Example: firstTime 1000 and now 1250 gives 250, so the action runs directly; at
                // 1301 the gap is 301 and the password dialog opens instead. With firstTime 0 the
                // gap is always huge.
                if (s1 - firstTime > 300) {
                    build.dismiss();
                    if (type == 1) {
                        showBuildPwd(1, position, deviceID);
                    } else if (type == 2) {
                        showBuildPwd(2, position, deviceID);
                    }
                } else {
                    if (type == 1) {
                        build.dismiss();
                        // The replace request is sent before navigating, and the guide fragment
                        // goes on the back stack so Back returns to this list.
                        sendZwaveReplaceSleepDevice("zwaveRF", deviceID);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        K1AccessoriesZWaveLinkageGuideFragment frag = new K1AccessoriesZWaveLinkageGuideFragment();
                        transaction.replace(R.id.content_frame, frag);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else if (type == 2) {
                        // The dialog stays open with a spinner while the delete runs; it is closed
                        // by the DEL_SUCC handler, not here.
                        buildProgessBer.setVisibility(View.VISIBLE);
                        btn_all.setVisibility(View.GONE);
                        // Recorded before sending so the finish event can tell that a delete is in
                        // progress.
                        mPosition = position;
                        sendZwaveDelSleepDevice("zwaveRF", deviceID);
                    }
                }
            }
        });
    }

    /**
     * Asks for the manager password and, on a match, performs the same action as showBuild. It
     * compares against the password the device reported, which is cached under
     * "K2_Manger_pwd_new".
     */
    private void showBuildPwd(final int type, final int position, final String deviceID) {
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        //设置显示视图
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.zwave_dialog_tips);
        TextView zwave_delete_textt = (TextView) build.findViewById(R.id.title_name_tv);
        final TextView zwave_delete_reminder_one = (TextView) build.findViewById(R.id.title_msg_tv);
        TextView zwave_delete_reminder_two = (TextView) build.findViewById(R.id.title_msg_tv2);
        final LinearLayout llt = (LinearLayout) build.findViewById(R.id.btn_tow_llt);
        final Button btn_all = (Button) build.findViewById(R.id.btn_all);
        Button cancel = (Button) build.findViewById(com.module.base.R.id.btn_cancel);
        final Button ok = (Button) build.findViewById(com.module.base.R.id.btn_ok);
        final EditText pwd_ent_edit = (EditText) build.findViewById(R.id.pwd_ent_edt);
        llt.setVisibility(View.VISIBLE);
        btn_all.setVisibility(View.GONE);
        pwd_ent_edit.setVisibility(View.VISIBLE);
        final ProgressBar buildProgessBer = (ProgressBar) build.findViewById(com.module.base.R.id.step3_progressBar);
        zwave_delete_textt.setText(R.string.selnevik_reminder);
        zwave_delete_reminder_one.setText(com.module.base.R.string.k1_setting_z_wave_manag_ent_pwd_msg);
        zwave_delete_reminder_two.setVisibility(View.GONE);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String msg = pwd_ent_edit.getText().toString();
                // If the password reply has not arrived yet, s is null and every entry is treated
                // as wrong.
                String s = mMemoryCache.get("K2_Manger_pwd_new" + email + dev);
                if (msg != null && s != null && s.equals(msg)) {
                    // Starts a new 300-second window and saves it, so the next fragment instance
                    // reads it back in onCreateView.
                    firstTime = System.currentTimeMillis() / 1000;
                    mMemoryCache.set("K2_Manger_Time" + email + dev, firstTime + "");

                    // Remembering the verified password lets the next password report keep the
                    // window open when the password is unchanged.
                    mOldPwd = s;
                    mMemoryCache.set("K2_Manger_pwd_old" + email + dev, mOldPwd);

                    if (type == 1) {
                        build.dismiss();
                        sendZwaveReplaceSleepDevice("zwaveRF", deviceID);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        K1AccessoriesZWaveLinkageGuideFragment frag = new K1AccessoriesZWaveLinkageGuideFragment();
                        transaction.replace(R.id.content_frame, frag);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else if (type == 2) {
                        zwave_delete_reminder_one.setText(com.module.base.R.string.k1_setting_z_wave_del_device);
                        pwd_ent_edit.setVisibility(View.GONE);
                        ok.setVisibility(View.GONE);
                        buildProgessBer.setVisibility(View.VISIBLE);
                        // The local dialog becomes the shared in-progress dialog, so the DEL_SUCC
                        // handler and onStop can dismiss it.
                        K1ZwaveAbortedDeviceManageFragment.this.build = build;
                        mPosition = position;
                        sendZwaveDelSleepDevice("zwaveRF", deviceID);
                    }
                } else {
                    // A wrong or missing password closes the prompt and shows the error dialog;
                    // the action is not carried out.
                    build.dismiss();
                    showBuildPwdError();
                }
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    /**
     * Single-button dialog reporting a wrong manager password.
     */
    private void showBuildPwdError() {
        final Dialog build4 = new Dialog(getActivity(), R.style.dialog);
        build4.show();
        Window window = build4.getWindow();
        //设置显示视图
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.zwave_dialog_tips);
        TextView zwave_delete_textt = (TextView) build4.findViewById(R.id.title_name_tv);
        TextView zwave_delete_reminder_one = (TextView) build4.findViewById(R.id.title_msg_tv);
        TextView zwave_delete_reminder_two = (TextView) build4.findViewById(R.id.title_msg_tv2);
        LinearLayout llt = (LinearLayout) build4.findViewById(R.id.btn_tow_llt);
        Button btn_all = (Button) build4.findViewById(R.id.btn_all);
        EditText pwd_ent_edit = (EditText) build4.findViewById(R.id.pwd_ent_edt);
        llt.setVisibility(View.GONE);
        pwd_ent_edit.setVisibility(View.GONE);
        btn_all.setVisibility(View.VISIBLE);
        zwave_delete_textt.setText(R.string.selnevik_reminder);
        zwave_delete_reminder_one.setText(com.module.base.R.string.k1_setting_z_wave_manag_pwd_error);
        zwave_delete_reminder_two.setVisibility(View.GONE);
        btn_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                build4.dismiss();
            }
        });
    }

    /**
     * Event bus callback on the main thread for device responses. The payload is JSON whose
     * "message" field is itself a JSON string, whose "response" field is a further JSON string
     * holding "action". A missing key throws JSONException, which ends handling for that event.
     */
    public void onEventMainThread(ResponseMessageEvent response) {

        String msg = response.getMsg();
        // Messages containing "return_bridges_info" are skipped before any parsing.
        if (!msg.contains("return_bridges_info")) {
            String response2;
            try {
                msg = response.getMsg();
                JSONObject jsonRoot = new JSONObject(msg);
                String getMessage = jsonRoot.getString("message");
                JSONObject jsonRoot2 = new JSONObject(getMessage);
                response2 = jsonRoot2.getString("response");
                JSONObject jsonRoot3 = new JSONObject(response2);
                String action = jsonRoot3.getString("action");
                String result = "";
                if (action != null) {
                    if (action.equals("report_zwave_host_dsk")) {
                        JSONObject jsonRoot4 = new JSONObject(response2);
                        result = jsonRoot4.getString("result");
                    } else if (action.equals("get_zwave_manager_passwd")) {
                        JSONObject jsonRoot4 = new JSONObject(response2);
                        passwd = jsonRoot4.getString("passwd");
                        // Caches the reported password per user and device for the check in
                        // showBuildPwd.
                        mMemoryCache.set("K2_Manger_pwd_new" + email + dev, passwd);
                        // 密码变更后需重新验证
                        if (mOldPwd == null || !mOldPwd.equals(passwd)) {
                            // For example, if the saved old password is "1234" and the device now
                            // reports "5678", the 300-second window is void and the next action
                            // asks again.
                            firstTime = 0;
                        }
                    } else if (action.equals("last_operation")) {
                        if (response2.contains("result")) {
                            JSONObject jsonRoot4 = new JSONObject(response2);
                            result = jsonRoot4.getString("result");
                            // Both "ALL_Finish" and "Finish" count as a completed operation. The
                            // device list is refreshed either way, but a row is removed only when
                            // a delete is pending.
                            if (result != null && (result.equals("ALL_Finish") || result.equals("Finish"))) {
                                if (mPosition >= 0) {
                                    // Clearing an earlier DEL_SUCC first means several finish
                                    // events inside 2 seconds give a single removal and one
                                    // success dialog.
                                    handler.removeMessages(DEL_SUCC);
                                    handler.sendEmptyMessageDelayed(DEL_SUCC, 2000);
                                }
                                sendGetAllDevices();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed response is logged and ignored, leaving any pending delete spinner
                // on screen.
                e.printStackTrace();
            }
        }
    }

    private static final int DEL_SUCC = 2;

    /**
     * Runs on the main thread, so it can touch views directly. onStop clears its queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEL_SUCC:
                    // Closes the in-progress dialog that showBuild or showBuildPwd left open.
                    if (build != null && build.isShowing()) {
                        build.dismiss();
                    }
                    // The bounds check guards against the list having shrunk since the delete
                    // started; mPosition is reset so a later finish event does not remove another
                    // row.
                    if (mPosition >= 0 && mTmpZwaveList.size() > mPosition) {
                        mTmpZwaveList.remove(mPosition);
                        mPosition = -1;
                    }
                    // Same empty-state rule as updateView: no rows shows the offline text instead
                    // of the list.
                    if (mTmpZwaveList.size() == 0) {
                        zwave_offline_tv.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        zwave_offline_tv.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                    showBuildDelSucc();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
        return super.onBack();
    }

    /**
     * Rebuilds mTmpZwaveList in place, so the adapter that shares it stays valid, keeping only
     * devices whose status is "1". A null source list is treated as empty.
     */
    private void updateView() {
        List<K1DeviceListCache> tmpList = k1MgerSensor.getZwaveList();
        if (tmpList == null) {
            tmpList = new ArrayList<K1DeviceListCache>();
        }
        mTmpZwaveList.clear();
        for (int i = 0; i < tmpList.size(); i++) {
            if (tmpList.get(i).getmStatus().equals("1")) {
                mTmpZwaveList.add(tmpList.get(i));
            }
        }
        if (mTmpZwaveList.size() == 0) {
            zwave_offline_tv.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            zwave_offline_tv.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single-button dialog confirming that the delete finished; each call creates a new dialog.
     */
    private void showBuildDelSucc() {
        final Dialog build3 = new Dialog(getActivity(), R.style.dialog);
        build3.show();
        Window window = build3.getWindow();
        //设置显示视图
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.zwave_dialog_tips);
        TextView zwave_delete_textt = (TextView) build3.findViewById(R.id.title_name_tv);
        TextView zwave_delete_reminder_one = (TextView) build3.findViewById(R.id.title_msg_tv);
        TextView zwave_delete_reminder_two = (TextView) build3.findViewById(R.id.title_msg_tv2);
        LinearLayout llt = (LinearLayout) build3.findViewById(R.id.btn_tow_llt);
        Button btn_all = (Button) build3.findViewById(R.id.btn_all);
        EditText pwd_ent_edit = (EditText) build3.findViewById(R.id.pwd_ent_edt);
        llt.setVisibility(View.GONE);
        pwd_ent_edit.setVisibility(View.GONE);
        btn_all.setVisibility(View.VISIBLE);
        zwave_delete_textt.setText(R.string.selnevik_reminder);
        zwave_delete_reminder_one.setText(com.module.base.R.string.k2_setting_z_wave_del_succ);
        zwave_delete_reminder_two.setVisibility(View.GONE);
        btn_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                build3.dismiss();
            }
        });
    }

    /**
     * Binds each device row to its name and two action icons. Clicks call back into the fragment's
     * dialog methods.
     */
    public class MyAdapter extends BaseAdapter {

        private List<K1DeviceListCache> list;
        private boolean isShowCheck = false;
        private LayoutInflater inflater = null;
        private Context context;

        public MyAdapter(List<K1DeviceListCache> list, Context context) {
            super();
            this.context = context;
            // When given a non-null list the adapter keeps that reference rather than a copy,
            // which is how the fragment's removals reach it.
            this.list = list == null ? new ArrayList<K1DeviceListCache>() : list;

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so ids shift after a removal.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder holder = null;
            // Views are recycled: a new row is inflated and its holder stored as the tag only when
            // no old view is passed in.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.k1zwave_aborteddevice_item, null);
                holder.name = (TextView) view.findViewById(R.id.zwave_abordevice_name_tv);
                holder.del = (ImageView) view.findViewById(R.id.zwave_abor_del);
                holder.reAdd = (ImageView) view.findViewById(R.id.zwave_abor_re_add);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Listeners are set again on every bind because a recycled row may now show a
            // different position i.
            holder.name.setText(list.get(i).getmDevName());
            holder.del.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The device is read at click time from the current list. A type "0" device
                    // with non-zero account auth gets the informational dialog instead of the
                    // delete flow.
                    if (list.get(i).getmDevType().equals("0") && mApp.getAccount().getAuth() != 0) {
                        showBuildEarseOK();
                    } else {
                        showBuild(2, i, list.get(i).getmDeviceId());
                    }
                }
            });
            holder.reAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-add always goes through the type 1 confirmation, which may lead to the
                    // password dialog.
                    showBuild(1, i, list.get(i).getmDeviceId());
                }
            });
            return view;
        }

        /**
         * Caches the row's child views so getView skips findViewById on recycled rows.
         */
        public final class ViewHolder {
            public TextView name;
            public ImageView del, reAdd;
        }

        /**
         * Replaces the list reference; after this the adapter no longer shares mTmpZwaveList, so
         * the fragment's later removals would not appear in it.
         */
        public void updateMyAdapterData(List<K1DeviceListCache> list) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

}
