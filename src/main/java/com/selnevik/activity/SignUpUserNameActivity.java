/*
 * Runs the nickname step of sign-up, using the email and password passed in the launching Intent's
 * extras. The nickname field is limited by a ByteLimitWatcher, and a second watcher sets the Next
 * button's alpha and the tips. The Next button or the Done key calls setName, which caches the
 * nickname, shows an uploading dialog and calls sendUserStatusInfo. That method encodes the
 * nickname and password into a URL from SystemUtility.userStatusInfo2 and sends an asynchronous
 * GET. responseMsg opens SignUpPhotoActivity when the status is "200" and otherwise shows an error
 * dialog.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class SignUpUserNameActivity extends BaseActivity {
    private ImageView signUpBack;
    private TextView signUpNext;
    private EditText signUpUserName;
    private TextView signUpUserNameTips;
    private String email;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_sign_up4);
        Bundle bundle = getIntent().getExtras();
        // Both extras must be present; SignUpSetPwdActivity.responseMsg puts them under "email"
        // and "password".
        email = bundle.getString("email");
        password = bundle.getString("password");
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this screen in a static field on every resume, so it is current again after
        // returning from the photo step.
        SystemUtility.activity = this;
    }

    // Find layout file components
    private void findViews() {
        StatusBarUtils.INSTANCE.setTransparent(this);
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(this, R.color.titleBack);
        StatusBarUtils.INSTANCE.setStatusBar(this, 444451);

        signUpBack = (ImageView) findViewById(R.id.signUpBack);
        signUpNext = (TextView) findViewById(R.id.signUpNext);
        signUpUserNameTips = (TextView) findViewById(R.id.signUpUserNameTips);
        signUpUserName = (EditText) findViewById(R.id.signUpUserName);
        signUpBack.setOnClickListener(this);
        signUpNext.setOnClickListener(this);
        signUpUserName.setOnClickListener(this);

        //Limit maximum number of entry
        final ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(signUpUserName);
        // The byte limit watcher is added first, and TextView notifies watchers in the order they
        // were added.
        signUpUserName.addTextChangedListener(byteLimitWatcher);
        signUpUserName.addTextChangedListener(new TextWatcher() {

            @Override
            // Text is present, highlight the next button and show the tips
            public void afterTextChanged(Editable s) {
                // Text present means Next at full alpha and the tips shown; empty means alpha 0.4
                // and the tips hidden.
                if (s.length() > 0) {
                    signUpNext.setAlpha(1.0f);
                    signUpUserNameTips.setVisibility(View.VISIBLE);
                } else {
                    signUpNext.setAlpha(0.4f);
                    signUpUserNameTips.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        signUpUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits like the Next button; returning false leaves the editor's default
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setName();
                }
                return false;
            }
        });
    }

    /**
     * 设置名称
     */
    private void setName() {
        String userNickname = signUpUserName.getText().toString();
        // Only an empty field is rejected. A nickname of "  " passes and is cached as typed, then
        // trims to "" for the request.
        if (userNickname == null || userNickname.equals("")) {
            ToastUtil.showToast(com.module.base.R.string.selnevik_toast_qingshuruyonghuming);
            return;
        }
        // The untrimmed text is cached here, and onSuccess caches the field's current text again.
        mApp.getCache().setUserNickname(userNickname);
        userNickname = userNickname.trim();
        // show the ProgressDialog state
        SelnevikDialog.showUploading.show(1000 * 10);
        // request interface，Modify username
        sendUserStatusInfo(email, password, userNickname);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signUpBack:
                finish();
                break;
            case R.id.signUpNext:
                setName();
                break;
            default:
                break;
        }
    }

    /**
     * 发送用户状态信息
     *
     * @param username 用户名
     * @param password 密码
     * @param alias    修改用户名
     */
    private void sendUserStatusInfo(String username, String password, String alias) {
        // The nickname goes through getCheckType and then URL encoding. The password is
        // URL-encoded once, and that same encoded value goes into both the URL and the "dcsn"
        // header.
        String checkType = alias;
        try {
            checkType = SystemUtility.getCheckType(checkType);
            checkType = URLEncoder.encode(checkType, "UTF-8");
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // get url address
        String url = SystemUtility.userStatusInfo2(username, password, checkType);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("dcsn", password);
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                // The nickname is cached on every successful HTTP response, before responseMsg
                // looks at the status.
                mApp.getCache().setUserNickname(signUpUserName.getText().toString());
                responseMsg(json);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure with a body goes through responseMsg. Without a body, this branch
                // closes the dialog and shows the message for an empty fail type.
                if (responseBody != null) {
                    String json = new String(responseBody);
                    responseMsg(json);
                } else {
                    // close the ProgressDialog state
                    SelnevikDialog.showUploading.close();
                    SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
                }
            }
        });
    }

    /**
     * Handling set user name return message
     *
     * @param json
     */
    @SuppressWarnings({"unchecked", "rawtypes"}) // 去掉jdk检查警告
    private void responseMsg(String json) {
        // Reads the status the same way as the password screen: scan the keys, then fall back to
        // getString, which throws when "status" is missing and lands in the catch block.
        String status = null;
        try {
            // 创建一个包含原始json串的json对象
            JSONObject jsonObj = new JSONObject(json);
            // 取得所有的key值
            Iterator iterator = jsonObj.keys();
            String key = null;
            // 获取"status"的值
            while (iterator.hasNext()) {
                key = iterator.next().toString();
                if (key.equals("status")) {
                    status = jsonObj.getString(key);
                }
            }
            if (status == null) {
                JSONObject job = new JSONObject(json);
                status = job.getString("status");
            }
            if (status.equals("200")) {
                // close the ProgressDialog state
                SelnevikDialog.showUploading.close();
                // The photo screen is started without extras.
                Intent intent = new Intent(SignUpUserNameActivity.this, SignUpPhotoActivity.class);
                startActivity(intent);
            } else {
                // close the ProgressDialog state
                SelnevikDialog.showUploading.close();
                // get the error type by the status
                String failType = SystemUtility.getFailType(status);
                // show dialog
                SelnevikDialog.showMessageDialog(failType);
                return;
            }
        } catch (JSONException e) {
            // close the ProgressDialog state
            SelnevikDialog.showUploading.close();
            String failType = SystemUtility.getFailType("");
            SelnevikDialog.showMessageDialog(failType);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the uploading dialog whenever this screen stops, including when the photo screen
        // covers it.
        SelnevikDialog.showUploading.close();
    }
}
