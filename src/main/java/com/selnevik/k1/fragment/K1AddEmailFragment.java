/*
 * Lets the user bind an extra email address in two steps: request a verification code for the
 * typed address, then submit that address with the code. Both taps are validated in onClick, then
 * sendEmailCode or sendEmailCodeAdd builds a URL from the cached user name and device gid and
 * issues an HTTPS GET. Each non-null reply body goes to responseMsg, which closes the loading
 * dialog and branches on the JSON "status". The isSend flag and the 60-second MyCountDownTimer
 * together gate the code button. The flag is cleared while a request or countdown runs, and set
 * again by the reply handlers, the timer's finish, or a successful bind.
 */
package com.selnevik.k1.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * K1添加邮箱 内部调用
 */
public class K1AddEmailFragment extends k1SettingBaseFragment implements View.OnClickListener {
    private View view;
    private EditText email_edit, emailCode_edit;
    private ImageView email_cloes;
    private ImageView code_cloes;

    private Button sendEmailCode_btn, sendAddEmail_btn;
    /**
     * One timer instance is reused for every countdown. It is started only from responseMsg and
     * cancelled in onDestroy.
     */
    private MyCountDownTimer mc;
    /**
     * Count shown on the code button during the countdown. It is set to 60 before each start and
     * decremented before each label update, so the first tick shows 59.
     */
    private int number;
    /**
     * True when the code button may send. It starts true so the first tap is accepted.
     */
    private boolean isSend = true;
    /**
     * Filled from the cache's user name in onCreateView and sent as the account in both request
     * URLs.
     */
    private String userEmail;
    private String deviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.k1_fragment_set_addemail, null);
        initView();
        initActionTitle();
        // Both values are read before any click can send, since the request methods build their
        // URLs from them.
        userEmail = mApp.getCache().getUsername();
        deviceId = mApp.getCache().getGid();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 初始化actionbar 右侧的图片为不可见
    private void initActionTitle() {
        // The action bar views belong to the activity, so they are looked up through getActivity()
        // rather than the fragment's view.
        ImageButton action_menuAndback = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        ImageButton acticon_right_right_image = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        TextView action_center_tx = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        action_center_tx.setText(com.module.base.R.string.pt180_setting_messages);
        action_center_tx.setVisibility(View.VISIBLE);


        acticon_right_right_image.setVisibility(View.GONE);
        action_menuAndback.setOnClickListener(this);
    }

    private void initView() {
        email_edit = (EditText) view.findViewById(R.id.add_email_et);
        emailCode_edit = (EditText) view.findViewById(R.id.number_code_et);
        email_cloes = (ImageView) view.findViewById(R.id.email_del);
        sendEmailCode_btn = (Button) view.findViewById(com.module.wdb80.R.id.send_btn);
        sendAddEmail_btn = (Button) view.findViewById(R.id.send_add_email_btn);

        code_cloes = (ImageView) view.findViewById(R.id.code_del);
        // 60000 ms in total with a tick every 1000 ms.
        mc = new MyCountDownTimer(60000, 1000);

        // 监听删除事件
        sendAddEmail_btn.setOnClickListener(this);
        sendEmailCode_btn.setOnClickListener(this);
        email_cloes.setOnClickListener(this);
        code_cloes.setOnClickListener(this);

        // 监听控件焦点；
        email_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon is visible only while its own field has focus, so tapping it
                // clears the field being edited.
                if (hasFocus) {
                    email_cloes.setVisibility(View.VISIBLE);
                } else {
                    email_cloes.setVisibility(View.GONE);
                }
            }
        });
        emailCode_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    code_cloes.setVisibility(View.VISIBLE);
                } else {
                    code_cloes.setVisibility(View.GONE);
                }
            }
        });
        //监听软键盘，关闭软键盘
        email_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(email_edit.getWindowToken(), 0);
                }
                // Returning false lets the editor's default Done handling still run after the
                // keyboard is hidden.
                return false;
            }
        });

    }

    @Override
    public boolean onBack() {
        // This fragment is popped off the back stack before the base class handles back.
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.module.cloud.R.id.action_menuAndback:
                getFragmentManager().popBackStack();
                break;
            case R.id.email_del://删除邮箱中的文字
                email_edit.setText("");
                break;
            case R.id.code_del://删除验证码中的文字
                emailCode_edit.setText("");
                break;
            case com.module.wdb80.R.id.send_btn://发送邮箱码
                if (!isSend) {//倒计时没有结束，不能发送邮箱
                    return;
                }
                // Empty input is rejected before the format check. The address is not trimmed, so
                // surrounding spaces reach isCheckEmail as typed.
                String sendEmail = email_edit.getText().toString();
                if (sendEmail == null || sendEmail.equals("")) {
                    ToastUtil.showToast(getString(com.module.base.R.string.selnevik_share_qingshuruyouxiang));
                } else if (!SystemUtility.isCheckEmail(sendEmail)) {
                    ToastUtil.showToast(getString(com.module.base.R.string.selnevik_toast_youxianggeshibuzhengque));
                } else {
                    // isSend is cleared before the request, so further taps return early until a
                    // reply arrives. The dialog opened here is closed in responseMsg.
                    isSend = false;
                    SelnevikDialog.showUploading.show(10000);
                    sendEmailCode(sendEmail, 1);
                }
                break;
            case R.id.send_add_email_btn://发送绑定邮箱
                // Only the code is trimmed. The checks run as empty email, then empty code, then
                // email format, so a malformed address with an empty code is reported as a missing
                // code.
                String code = emailCode_edit.getText().toString().trim();
                String addEmail = email_edit.getText().toString();

                if (addEmail == null || addEmail.equals("")) {
                    ToastUtil.showToast(getString(com.module.base.R.string.selnevik_share_qingshuruyouxiang));
                } else if (code == null || code.equals("")) {
                    ToastUtil.showToast(getString(com.module.base.R.string.selnevik_add_enter_code));
                } else if (!SystemUtility.isCheckEmail(addEmail)) {
                    ToastUtil.showToast(getString(com.module.base.R.string.selnevik_toast_youxianggeshibuzhengque));
                } else {
                    // No isSend gate applies here, so each valid tap sends another bind request.
                    SelnevikDialog.showUploading.show(50000);
                    sendEmailCodeAdd(addEmail, code, 2);
                }
                break;
        }
    }

    private void sendEmailCode(String toEmail, final int type) {

        // The same SSL socket factory from SystemUtility is set on each new client. The URL
        // carries the account name, target address, device gid and the fixed "dc" argument.
        String httpUrl = SystemUtility.sendEmailCode(userEmail, toEmail, deviceId, "dc");
        SSLSocketFactory mySSLSocketFactory = SystemUtility.getMySSLSocketFactory();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(mySSLSocketFactory);
        // The server's status comes in the JSON body on both success and failure. A missing body
        // skips responseMsg and leaves the loading dialog open. Any reply allows a new request
        // until responseMsg starts the countdown.
        client.get(httpUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                isSend = true;
                if (responseBody == null)
                    return;
                String content = new String(responseBody);
                responseMsg(content, type);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isSend = true;
                if (responseBody != null) {
                    String content = new String(responseBody);
                    responseMsg(content, type);
                }
            }
        });
    }

    //发送添加邮箱码
    private void sendEmailCodeAdd(String toEmail, String code, final int type) {

        // Unlike sendEmailCode, this leaves isSend alone and passes the user's code in the URL.
        // Replies take the same path into responseMsg with type 2.
        String httpUrl = SystemUtility.sendAddPushEmail(userEmail, toEmail, deviceId, code);
        SSLSocketFactory mySSLSocketFactory = SystemUtility.getMySSLSocketFactory();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(mySSLSocketFactory);
        client.get(httpUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody == null)
                    return;
                String content = new String(responseBody);
                responseMsg(content, type);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String content = new String(responseBody);
                    responseMsg(content, type);
                }
            }
        });
    }


    /**
     * Handles the reply of both requests: type 1 is the code request, type 2 the bind. The loading
     * dialog is closed first whatever the outcome; after the user has left the screen nothing else
     * happens. A body that is not JSON, or has no "status", ends in the empty catch and shows
     * nothing.
     */
    private void responseMsg(String content, final int type) {

        SelnevikDialog.showUploading.close();
        if (!isAdded()) {
            return;
        }
        try {
            JSONObject j = new JSONObject(content);
            Iterator it = j.keys();
            String status = null;
            while (it.hasNext()) {
                String key = it.next().toString();
                if (key.equals("status")) {
                    status = j.getString(key);
                }
            }
            if (status == null) {
                JSONObject json = new JSONObject(content);
                status = json.getString("status");
            }

            // && binds tighter than ||, so the second branch matches 201 for either type, or 200
            // for type 2. A 201 reply to a code request therefore also leaves the screen, and a
            // 200 never reaches the error dialog.
            if (status.equals("200") && type == 1) { //发邮件验证码成功
                Log.i("send", "------------senf-" + status);
                ToastUtil.showToast(getString(com.module.base.R.string.selnevik_toast_codesendok));
                // isSend is cleared again here because the reply handler set it true just before
                // calling responseMsg.
                number = 60;
                isSend = false;
                mc.start();//开始计数；
            }

            else if (status.equals("201") || (status.equals("200")) && type == 2) {//绑定成功
                // The timer is not cancelled here. The button text and isSend are reset, and
                // onDestroy cancels the timer.
                getFragmentManager().popBackStack();
                number = 60;
                sendEmailCode_btn.setText(getString(com.module.base.R.string.selnevik_email_sinup_send));
                isSend = true;
            } else if (status.equals("463"))//邮箱已经绑定，不能再绑定
            {
                ToastUtil.showToast(com.module.base.R.string.selnevik_email_sinup);
            }
            else {//其他错误，弹窗提示
                // The status string is turned into a message by SystemUtility.getFailType and
                // shown in a modal dialog.
                String error = SystemUtility.getFailType(status);
                showUserBuild(error);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 界面控件提示
     *
     * @param titleStr
     */
    private void showUserBuild(String titleStr) {

        // Builds a full-screen dialog whose content is set on its window after show(). Views are
        // then found through the dialog, which searches that content. Outside touches do not close
        // it, and the OK button dismisses it.
        final Dialog Build = new Dialog(getActivity(), R.style.dialog);
        Build.show();
        //dialog全屏
        Window window = Build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(com.module.cloud.R.layout.selnevik_pushmsg_dialog);
        //设置点击外部区域时dialog不会dismiss
        Build.setCanceledOnTouchOutside(false);


        TextView pushmsg_title = (TextView) Build.findViewById(com.module.cloud.R.id.pushmsg_name);
        TextView pushmsg_time = (TextView) Build.findViewById(com.module.cloud.R.id.pushmsg_time);
        pushmsg_title.setVisibility(View.VISIBLE);
        // Only the title line carries the message; the time line is hidden.
        pushmsg_time.setVisibility(View.GONE);
        pushmsg_title.setText(titleStr);

        //设置OK按钮点击事件
        Button btnbuilt_ok = (Button) Build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        btnbuilt_ok.setText(R.string.selnevik_ok);
        btnbuilt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Build.dismiss();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from changing the button after the fragment is destroyed.
        if (mc != null)
            mc.cancel();
        super.onDestroy();
    }

    /**
     * Drives the resend countdown on sendEmailCode_btn. Each tick dims the button and shows the
     * remaining count; finish restores its text, colours and background and allows sending again.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // number returns to 60, the same value responseMsg sets before each start.
            number = 60;
            sendEmailCode_btn.setText(getString(com.module.base.R.string.selnevik_email_sinup_send));
            sendEmailCode_btn.setTextColor(getResources().getColor(R.color.color_ffffff));
            isSend = true;
            sendEmailCode_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.k1_btn_blck));
        }

        //显示时间的变化
        @Override
        public void onTick(long millisUntilFinished) {
            Log.i("MainActivity", millisUntilFinished + "");
            sendEmailCode_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.k1_btn_alph));
            sendEmailCode_btn.setTextColor(getResources().getColor(R.color.color_BCC3CC));
            // The decrement comes before the text update, so starting from 60 the label reads the
            // resend string with (59), then (58), and so on.
            number--;
            sendEmailCode_btn.setText(getString(com.module.base.R.string.selnevik_add_email_resend) + "(" + number + ")");
        }
    }
}
