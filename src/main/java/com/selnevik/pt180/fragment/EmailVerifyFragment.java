/*
 * Lets the user add a push-notification email for the current device in two steps. First a code is
 * requested for the typed address, then that code is submitted. The send button starts a 60-second
 * countdown that relabels and disables the button, and it fires the code request. The verify
 * button submits the code together with the address saved at the last send press, and shows a
 * modal progress dialog. A positive reply closes the dialog, stops the countdown and pops this
 * fragment. Both requests are async HTTP GETs whose URLs are built by SystemUtility.
 */
package com.selnevik.pt180.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import org.apache.http.Header;

public class EmailVerifyFragment extends SettingBaseFragment{
    private View view;
    private ImageView verify_del,code_del;
    private Dialog build;
    private Button verify_send;
    private EditText verify_code,verify_email;
    private FragmentManager ftm;
    private String gid,email;
    /**
     * Set to true when a countdown finishes. Nothing else in this class reads it.
     */
    private boolean isSend = false;
    private ImageButton actionBack;
    /**
     * Created lazily on the first valid send press, then reused for every later send. It is
     * cancelled and dropped in onDestroyView.
     */
    private MyCountDownTimer mc;
    /**
     * Seconds left, shown on the send button. Each onTick lowers it by one and onFinish puts it
     * back to 60.
     */
    private int number;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pt180_email_verify, null);
        ftm = getFragmentManager();
        // The gid is read once here and passed to both the code request and the verification
        // request.
        gid = mApp.getCache().getGid();
        initActionTitle();
        initView();
        // Starts at 60 to match the 60 * 1000 ms, 1000 ms timer, so the first tick shows 59.
        number = 60;
        return view;
    }

    private void initView() {
        verify_email = (EditText) view.findViewById(R.id.ip116s_email_verify_email);
        verify_code = (EditText) view.findViewById(R.id.ip116_email_verify_code);
        verify_del = (ImageView) view.findViewById(R.id.ip116_email_verify_del);
        verify_send = (Button) view.findViewById(R.id.ip116_email_verify_send);
        Button bt = (Button) view.findViewById(R.id.ip116s_email_verify_bt);
        code_del = (ImageView) view.findViewById(R.id.ip116_verify_code_del);
        verify_send.setOnClickListener(this);
        bt.setOnClickListener(this);
        setTextDelete(verify_email, verify_del);
        setTextDelete(verify_code, code_del);
    }
    
    /**
     * Wires a clear icon to a text field. The icon is visible only while the field has focus and
     * holds text. Tapping the icon empties the field.
     */
    private void setTextDelete(final EditText editText, final ImageView deleteView) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    deleteView.setVisibility(View.GONE);
                } else {
                    // Gaining focus on an empty field leaves the icon as it was. Text changes
                    // while focused hide it again.
                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                        deleteView.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String username = editText.getText().toString();
                // Text changes made while the field is unfocused never touch the icon, so a
                // programmatic fill does not show it.
                if (editText.isFocused()) {
                    if (TextUtils.isEmpty(username)) {
                        deleteView.setVisibility(View.GONE);
                    } else {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With the field focused, this empty text goes through onTextChanged, which then
                // hides the icon.
                editText.setText("");
            }
        });
    }
    
    /**
     * Restyles the activity's shared title bar for this screen. The label and back button click
     * listeners both go to this fragment's onClick, and the right-side image button is hidden.
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout topLayout = (RelativeLayout) getActivity().findViewById(
                com.module.cloud.R.id.action_title_background);
        topLayout.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));

        ImageButton actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView tv_name = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
        tv_name.setText(com.module.base.R.string.selnevik_add_email);
        tv_name.setTextColor(getResources().getColor(R.color.color_1C2229));
        tv_name.setOnClickListener(this);
        tv_name.setVisibility(View.VISIBLE);
        actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);

        actionBack.setOnClickListener(this);
        ImageButton actionok = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        actionok.setVisibility(View.GONE);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops onTick and onFinish from updating verify_send after the view is
        // gone. Nulling mc makes a rebuilt view create a fresh timer.
        if(mc != null){
            mc.cancel();
            mc = null;
        }
    }
    @Override
    public boolean onBack() {
        ftm.popBackStack();
        return true;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.module.cloud.R.id.action_menuAndback) {
            hideSoftKeyboard();
            ftm.popBackStack();
        } else if (id == R.id.ip116_email_verify_send) {
            // The address is stored in the field email, and the verify branch later reuses it. So
            // the code is submitted for the address present at the last send press, not for
            // whatever the box holds now.
            email = verify_email.getText().toString();
            if(TextUtils.isEmpty(email)) {
                ToastUtil.showToast(com.module.base.R.string.selnevik_share_qingshuruyouxiang);
                return;
            }
            if(!SystemUtility.isCheckEmail(email)) {
                ToastUtil.showToast(com.module.base.R.string.selnevik_wrong_email_format);
                return;
            }
            // Reusing one timer is possible because onTick disables the button. A new send press
            // only arrives after onFinish has re-enabled it.
            if (mc == null) {
                mc = new MyCountDownTimer(60 * 1000, 1000);
            }
            mc.start();
            // The countdown starts before the request and keeps running whatever the request's
            // outcome.
            getEmailCode(gid, email);
        } else if (id == R.id.ip116s_email_verify_bt) {
            String code = verify_code.getText().toString();
            if(TextUtils.isEmpty(code)) {
                ToastUtil.showToast(com.module.base.R.string.selnevik_toast_shuruyanzhengma);
                return;
            }
            // Email stays null until a valid send press. In that case this check blocks
            // verification with a toast.
            if(TextUtils.isEmpty(email)) {
                ToastUtil.showToast(getString(com.module.base.R.string.selnevik_toast_qingshuruyouxiang));
                return;
            }
            addPushEmail(gid,email,code);
            // The dialog is created after the request is queued. The response handler runs later,
            // when build is already assigned and can be dismissed.
            showBuild();
        }
    }
    
    /**
     * 提交验证码，添加推送邮箱
     */
    private void addPushEmail(String gid, String email, String code) {
        // The gid, address and code are all carried in the query URL that SystemUtility builds.
        String url = SystemUtility.addPushEmail(gid, email, code);
        AsyncHttpClient client = new AsyncHttpClient();
        SSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
        // Encoding is enabled so characters in the address such as '@' are escaped in the URL.
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(socketFactory);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                // Success means the body text contains "200" somewhere, not just an HTTP success
                // status. For example, a body of {"code":200} dismisses the dialog, stops the
                // countdown and leaves the screen. Any other body leaves everything as it is.
                if(!TextUtils.isEmpty(result) && result.contains("200")) {
                    if (build != null) {
                        build.dismiss();
                    }
                    if (mc != null) {
                        mc.cancel();
                    }
                    ftm.popBackStack();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only a failure that carries a body closes the dialog and shows the wrong-code
                // toast. Without a body, the dialog stays until the user cancels it.
                if(responseBody != null) {
                    String result = new String(responseBody);
                    if (build != null) {
                        build.dismiss();
                    }
                    ToastUtil.showToast(com.module.base.R.string.selnevik_toast_status_wrong_code);
                }
            }
        });
    }
    
    /**
     * 获取验证码，讲验证码发送到邮箱
     */
    private void getEmailCode(String gid, String email) {
        String url = SystemUtility.getEmailVerifyCode(gid, email);
        AsyncHttpClient client = new AsyncHttpClient();
        SSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(socketFactory);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                // This reply only decides whether the "code sent" toast appears. The countdown is
                // already running either way.
                if(!TextUtils.isEmpty(result) && result.contains("200")) {
                    ToastUtil.showToast(com.module.base.R.string.selnevik_toast_codesendok);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(responseBody != null) {
                    String result = new String(responseBody);
                }
            }
        });
    }
    
    private void showBuild() {
        // Dismisses any earlier dialog first, so at most one progress dialog is open at a time.
        if (build != null) {
            build.dismiss();
            build = null;
        }
        build = new Dialog(mContext, R.style.dialog);
        // The window is sized and given its layout only after show().
        build.show();

        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        // Outside touches cannot close the dialog. Closing it needs the cancel button or a reply
        // from addPushEmail.
        build.setCanceledOnTouchOutside(false);
        TextView tv = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        tv.setText(com.module.base.R.string.selnevik_main_device_list_connecting);

        ProgressBar pb1 = (ProgressBar) build.findViewById(com.module.base.R.id.step3_progressBar);
        pb1.setIndeterminateDrawable(getResources().getDrawable(R.drawable.k1_accessory_progress));
        ProgressBar pb2 = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        // Only the spinning bar is visible. The determinate bar stays hidden even though its max
        // is set.
        pb1.setVisibility(View.VISIBLE);
        pb2.setVisibility(View.GONE);
        pb2.setMax(60);
        Button cancel = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing here does not cancel the request. A later positive reply still pops
                // the fragment.
                build.dismiss();
            }
        });
    }
    
    class MyCountDownTimer extends CountDownTimer {  
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);  
            
        }  

        @Override  
        public void onFinish() {  
            // Resetting here makes the next countdown start again from 60 and show 59 first.
            number = 60;
            verify_send.setText(com.module.base.R.string.selnevik_email_sinup_send);
            isSend = true;
            verify_send.setBackgroundResource(R.drawable.pt180_shape_btn_next_def);
            verify_send.setTextColor(getResources().getColor(com.module.base.R.color.white));
            verify_send.setEnabled(true);
        }  

        @Override  
        public void onTick(long millisUntilFinished){  
            Log.i("MainActivity", millisUntilFinished + "");
            number--;
            verify_send.setEnabled(false);
            verify_send.setBackgroundResource(R.drawable.db20_email_bt_gray);
            verify_send.setText(getString(com.module.base.R.string.selnevik_add_email_resend) + "("+ number + ")");
            verify_send.setTextColor(getResources().getColor(R.color.textwrite_80));
        }   
    }
}
