/*
 * Collects an e-mail address and a display name for someone to share devices with, checks them
 * locally, then asks a server whether that address is an activated account. A "200" status
 * replaces the content frame with ChooseDeviceFragment. Any other answer opens an invitation
 * dialog, whose confirm button posts a JSON invite and shows a progress dialog until the server
 * replies. The three dialog builders share the single `build` field, and each dismisses the
 * previous dialog before creating its own, so only the latest dialog is tracked. The entered
 * address and name are kept in fields and also copied into MainApplication's static
 * SHARE_USER/SHARE_NAME before the lookup.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.AMShareDevice;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for both clear icons, the next arrow and the title-bar back icon;
 * onClick dispatches on the view id.
 */
public class AddSharingFragment extends SelnevikBaseFragment implements
        View.OnClickListener {
    private static final Log LOG = Log.getLog();

    private View view;
    private ImageView email_clase, name_clase;
    private EditText email_ed, name_ed;
    /**
     * Trimmed input captured when the next arrow is tapped; showBuildEmail's confirm button later
     * reads email from here, so it must be set before that dialog can appear.
     */
    private String email, shareName;

    /**
     * Support fragment manager of the hosting activity; the progress dialog's button pops its back
     * stack to leave this screen.
     */
    private FragmentManager ftm;

    private ImageView add_sharing_next_btn;

    /**
     * The one dialog currently on screen from showBuild, showBuildEmail or showBuildCheckEmail;
     * network callbacks act on whichever of these it holds when they arrive.
     */
    private Dialog build;
    private TextView buildCenter;
    private Button buildButton, cancelButton;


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
        this.view = inflater
                .inflate(R.layout.selnevik_frag_addfriend, null);
        // Assigned before initView so that listeners created there can use it.
        this.ftm = getActivity().getSupportFragmentManager();

        // Reaches into the activity's title bar rather than this fragment's view, so the activity
        // layout must contain those ids; its changes stay on the activity after this fragment
        // leaves.
        initActionTitle();
        initView();
        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        //初始状态栏
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);


        email_clase = (ImageView) this.view.findViewById(R.id.user_email_del);
        email_ed = (EditText) this.view.findViewById(R.id.user_email_et);
        name_clase = (ImageView) this.view.findViewById(R.id.user_name_del);
        name_ed = (EditText) this.view.findViewById(R.id.user_name_et);

        add_sharing_next_btn = (ImageView) this.view.findViewById(R.id.add_sharing_next_btn);
        add_sharing_next_btn.setOnClickListener(this);

        // The name field gets this byte-limit watcher in addition to the arrow-toggling watcher
        // added further down; both receive every edit.
        ByteLimitWatcher nourishLengthWatcher = new ByteLimitWatcher(
                name_ed);
        name_ed.addTextChangedListener(nourishLengthWatcher);

        email_clase.setOnClickListener(this);
        // Clear icons start GONE and appear only while their field has focus. Losing focus sets
        // them INVISIBLE rather than GONE, so after the first focus they keep their layout space.
        email_clase.setVisibility(View.GONE);
        name_clase.setOnClickListener(this);
        name_clase.setVisibility(View.GONE);

        email_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    email_clase.setVisibility(View.VISIBLE);
                } else {
                    email_clase.setVisibility(View.INVISIBLE);
                }
            }
        });

        name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    name_clase.setVisibility(View.VISIBLE);
                else
                    name_clase.setVisibility(View.INVISIBLE);
            }
        });
        // Switches the next arrow to the dark drawable only when the e-mail passes
        // SystemUtility.isCheckEmail and the name is non-empty, and restores the light arrow only
        // when the e-mail is cleared. Example: with name "Ann" and a valid address the arrow turns
        // dark; deleting one character so the address becomes invalid but non-empty leaves it
        // dark. The arrow is therefore only a hint, and onClick re-validates everything.
        email_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String e = email_ed.getText().toString();
                if (email_ed.getText().toString().length() > 0) {

                    if (SystemUtility.isCheckEmail(e) && name_ed.getText().length() > 0) {
                        add_sharing_next_btn.setImageDrawable(getResources().getDrawable(R.drawable.superapp_share_black_next));
                    }

                } else {
                    add_sharing_next_btn.setImageDrawable(getResources().getDrawable(R.drawable.share_next_arrow01));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirror of the e-mail watcher: a non-empty name plus a valid address darkens the arrow,
        // an empty name restores the light one, and any other state leaves the drawable unchanged.
        name_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (name_ed.getText().toString().length() > 0) {
                    String e = email_ed.getText().toString();
                    if (SystemUtility.isCheckEmail(e)) {
                        add_sharing_next_btn.setImageDrawable(getResources().getDrawable(R.drawable.superapp_share_black_next));

                    }
                } else {
                    add_sharing_next_btn.setImageDrawable(getResources().getDrawable(R.drawable.share_next_arrow01));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initActionTitle() {
        RelativeLayout selnevikActionTitle = (RelativeLayout) getActivity().findViewById(
                R.id.smaons_action_title);

        // Same colour as the status-bar tint applied in initView, so the bar and the title area
        // read as one strip.
        selnevikActionTitle.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));

        ImageView titlebackImageView = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        titlebackImageView
                .setImageResource(R.drawable.superapp_home_black_back);
        TextView actionbarTitle = (TextView) getActivity().findViewById(R.id.titleName_tv);
        actionbarTitle.setTextColor(getResources().getColor(R.color.color_1C2229));
        actionbarTitle
                .setText(com.module.base.R.string.selnevik_left_share_add_friend);
        // The back icon goes through onClick to onBack, which finishes the whole hosting activity.
        titlebackImageView.setOnClickListener(this);
    }

    /**
     * Progress dialog built on a connecting layout: it shows the step3 spinner, hides the other
     * texts and buttons, and offers one button that dismisses the dialog and pops the back stack.
     * Outside touches are ignored, so only that button or a network callback closes it.
     */
    private void showBuild() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        // The window is configured after show(), and the child views are looked up only after
        // setContentView, so the findViewById calls must stay below that line.
        Window window = build.getWindow();
        window.getDecorView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_a0000000));

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);

        TextView wifiOthers = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_wifi_others);
        buildCenter = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_center);

        buildCenter.setText(com.module.base.R.string.selnevik_main_device_list_connecting);
        wifiOthers.setText(R.string.selnevik_reminder);
        wifiOthers.setVisibility(View.GONE);
        buildCenter.setVisibility(View.VISIBLE);
        ProgressBar settingProgressBar = (ProgressBar) build
                .findViewById(com.module.base.R.id.step3_progressBar);
        ProgressBar proProgressBar = (ProgressBar) build
                .findViewById(R.id.progressBar_conn);
        settingProgressBar.setVisibility(View.VISIBLE);
        proProgressBar.setVisibility(View.GONE);
        buildButton = (Button) build
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setVisibility(View.VISIBLE);
        cancelButton = (Button) build
                .findViewById(R.id.wifi_slow_dialog_cancel_1);
        cancelButton.setBackgroundResource(com.module.cloud.R.drawable.db20_bt_right_left_blue_selector);
        cancelButton.setVisibility(View.GONE);
        buildButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then leaves this screen by popping the fragment back stack.
                build.dismiss();
                ftm.popBackStack();
            }
        });

    }

    /**
     * Dialog offered when the address is not confirmed as activated: the left button just closes
     * it, and the middle button sends an invite and swaps in the progress dialog.
     */
    private void showBuildEmail() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.getDecorView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_a0000000));

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_myshare_dialog);
        build.setCanceledOnTouchOutside(false);

        Button left_button = (Button) build.findViewById(
                R.id.wifi_slow_dialog_cancel_1);

        left_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();

            }
        });
        Button middle_button = (Button) build.findViewById(
                R.id.wifi_slow_dialog_ok_1);
        middle_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The invite's nick is the signed-in user's cached nickname, not the name typed
                // into name_ed.
                String shareName = mApp.getCache().getUserNickname();
                psbUserInvite(email, shareName);
                // The invite request is asynchronous, so this progress dialog replaces the current
                // one at once, and psbUserInvite's callback later replaces or dismisses it through
                // build.
                showBuild();

            }
        });

    }

    /**
     * Single-button confirmation shown after a successful invite: it hides the left button, sets
     * its message text, and OK only closes the dialog, leaving this fragment in place.
     */
    private void showBuildCheckEmail() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.getDecorView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_a0000000));

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_myshare_dialog);
        build.setCanceledOnTouchOutside(false);

        Button left_button = (Button) build.findViewById(
                R.id.wifi_slow_dialog_cancel_1);
        left_button.setVisibility(View.GONE);
        TextView shareemailtv = (TextView) build.findViewById(
                com.module.wdb80.R.id.login_wifi_others);
        shareemailtv.setText(getString(com.module.base.R.string.selnevik_left_share_friend_shareemail2));
        Button middle_button = (Button) build.findViewById(
                R.id.wifi_slow_dialog_ok_1);
        middle_button.setText(getResources().getText(R.string.selnevik_ok));
        middle_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_email_del:
                email_ed.setText("");
                break;
            case R.id.user_name_del:
                name_ed.setText("");
                break;
            case R.id.titleBack_iv:
                onBack();
                break;
            case R.id.add_sharing_next_btn:
                // Trimming makes whitespace-only input count as empty in the checks below.
                email = email_ed.getText().toString().trim();
                shareName = name_ed.getText().toString().trim();

                // The check order decides the toast. Both empty gives "enter account"; only the
                // e-mail empty gives "enter e-mail". Example: e-mail "x" with an empty name fails
                // the format check before the name check is reached.
                if (email == null
                        || (email.equals("") && (shareName == null || shareName
                        .equals("")))) {
                    ToastUtil.showToast(com.module.base.R.string.selnevik_toast_please_enter_account);
                    return;
                } else if (email.equals("")) {
                    ToastUtil.showToast(com.module.base.R.string.selnevik_share_qingshuruyouxiang);
                    return;
                }
                if (!SystemUtility.isCheckEmail(email)) {
                    ToastUtil.showToast(com.module.base.R.string.selnevik_toast_youxianggeshibuzhengque);
                    return;
                }
                if (shareName == null || shareName.equals("") || shareName.length() == 0) {
                    ToastUtil.showToast(com.module.base.R.string.selnevik_toast_qingbeizhuyonghuming);
                    return;
                }

                String username = mApp.getCache().getUsername();
                // an unknown own account is treated like sharing with oneself
                if (username == null || username.equals(email)) {
                    ToastUtil.showToast(com.module.base.R.string.selnevik_toast_bunengfenxianggeiziji);
                    return;
                }
                // Refuses an address that already has shared devices, so the same person cannot be
                // added twice.
                boolean result = isCheckAcount(email);
                if (result) {
                    ToastUtil.showToast(com.module.base.R.string.selnevik_left_share_share_already);
                    return;
                }

                // The statics are set before the activation lookup, so they hold these values
                // whatever the server answers.
                MainApplication.SHARE_USER = email;
                MainApplication.SHARE_NAME = shareName;
                sendUserActivation(email);
                break;
            default:
                break;
        }
    }

    /**
     * True only when the app's share map has a non-empty device list under exactly this address
     * string. A null map, a missing key or an empty list all give false, and keys differing only
     * in letter case count as different accounts.
     */
    private boolean isCheckAcount(String account) {
        Map<String, List<AMShareDevice>> shares = mApp.getSareList();
        if (shares == null)
            return false;
        List<AMShareDevice> shareList = shares.get(account);
        if (shareList == null || shareList.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Builds a JSON body with the invitee, nick, current username, token and language. If a put
     * throws, the keys added before it are still sent. The body is posted to
     * SystemUtility.psbUserInvite2() using the app's SSL socket factory. Success shows the
     * confirmation dialog when the activity is still alive, and failure dismisses whatever build
     * holds.
     */
    private void psbUserInvite(String inviteEmail, String shareName) {
        JSONObject json_obj1 = new JSONObject();

        try {
            json_obj1.put("appID", "com.selnevik.selnevik");
            json_obj1.put("inviteEmail", inviteEmail);
            json_obj1.put("nick", shareName);
            json_obj1.put("userEmail", MainApplication.mApp.getCache().getUsername());
            json_obj1.put("token", SystemUtility.AMToken);
            json_obj1.put("type", "dc");
            json_obj1.put("lang", SystemUtility.getLanguage());
            json_obj1.put("appname", "selnevik_home");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String server = SystemUtility.psbUserInvite2();
        ByteArrayEntity entity_json = null;
        try {
            // UTF-8 is always available on the Java platform, so this catch does not run in
            // practice.
            entity_json = new ByteArrayEntity(json_obj1.toString().getBytes("UTF-8"));
            entity_json.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.post(getActivity(), server, entity_json,
                "application/json", new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // The reply can arrive after the fragment has detached or the activity is
                        // finishing, so no dialog is built then.
                        if (getActivity() == null || getActivity().isFinishing())
                            return;

                        showBuildCheckEmail();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        build.dismiss();

                    }

                });
    }

    /**
     * Issues a GET to the URL SystemUtility builds from the address and parses the body as JSON. A
     * "status" of "200" opens ChooseDeviceFragment; any other status, or an HTTP failure, opens
     * the invite dialog. An empty body, unparsable JSON or a missing "status" key shows nothing,
     * because getString throws JSONException.
     */
    private void sendUserActivation(String userid) {
        String AMUserid = userid;
        String sever = SystemUtility.getUserActivation2(AMUserid);
        AsyncHttpClient clients = new AsyncHttpClient();
        clients.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        clients.get(sever, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                // Decoded with the platform default charset.
                String jsonAll = new String(response);

                try {
                    if (jsonAll.length() == 0)
                        return;
                    JSONObject jsonObj = new JSONObject(jsonAll);
                    String status = jsonObj.getString("status");
                    if (status != null && status.equals("200")) {
                        ChooseDeviceFragment fragment = new ChooseDeviceFragment();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, fragment);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        // Added to the back stack so that pressing back from device selection
                        // returns to this form.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {
                        showBuildEmail();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response,
                                  Throwable throwable) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                showBuildEmail();

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes the hosting activity before deferring to the base class, whose return value is
     * passed on.
     */
    @Override
    public boolean onBack() {
        getActivity().finish();
        return super.onBack();
    }
}
