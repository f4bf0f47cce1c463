/*
 * Runs the password step of sign-up for the email passed in the launching Intent's extras. The
 * user types the password twice, and a three-bar strength meter updates as the first field
 * changes. The Next button, or Done on the confirm field, calls setPassWord, which checks both
 * entries, shows an uploading dialog and calls sendSetPassword. That method sends an asynchronous
 * GET with the URL-encoded password in a "dcsn" header, and every response ends in responseMsg. On
 * status "200", responseMsg caches the credentials and opens the nickname screen or the completion
 * screen, chosen by the cache's isSignUpEnabled flag, passing the email and password on.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.PassWordUtil;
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
public class SignUpSetPwdActivity extends BaseActivity {
    private ImageView signUpBack;
    private TextView signUpNext;
    private EditText signUpPwd;
    private TextView signUpPwdTips;
    private EditText reSignUpPwd;
    private TextView reSignUpTips;
    /**
     * True while both fields mask their text; the eye button reads it to pick the next input type,
     * then flips it.
     */
    private boolean isChecked = true;
    private ImageButton pwdEye;
    /**
     * Assigned only in responseMsg, when status "200" selects the next screen.
     */
    private Intent intent;
    private String email;
    /**
     * Three strength bars: each strength level draws exactly one of them in its colour at full
     * alpha and the other two dimmed to 0.4.
     */
    private View pwd_current_ly_1;
    private View pwd_current_ly_2;
    private View pwd_current_ly_3;
    private TextView pwd_current_ly_tv;
    private TextView textView;
    private RelativeLayout pwd_current_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is added, so this
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_sign_up3);
        // The launcher must supply extras with an "email" key; if there are no extras at all,
        // bundle is null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        email = bundle.getString("email");
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this screen in a static field on every resume, so it is current again when the
        // user comes back from a later step.
        SystemUtility.activity = this;
    }

    // Find layout file components
    private void findViews() {
        StatusBarUtils.INSTANCE.setTransparent(this);
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(this, R.color.titleBack);
        StatusBarUtils.INSTANCE.setStatusBar(this, 444451);

        signUpBack = (ImageView) findViewById(R.id.signUpBack);
        signUpNext = (TextView) findViewById(R.id.signUpNext);
        signUpPwdTips = (TextView) findViewById(R.id.signUpPwdTips);
        signUpPwd = (EditText) findViewById(R.id.signUpPwd);
        reSignUpTips = (TextView) findViewById(R.id.reSignUpTips);
        reSignUpPwd = (EditText) findViewById(R.id.reSignUpPwd);
        textView = (TextView) findViewById(R.id.selnevik_sinUP_pwd);
        textView.setText(com.module.base.R.string.selnevik_email_sinup_characters);
        pwd_current_ly_1 = findViewById(R.id.pwd_current_ly_1);
        pwd_current_ly_2 = findViewById(R.id.pwd_current_ly_2);
        pwd_current_ly_3 = findViewById(R.id.pwd_current_ly_3);
        pwd_current_ly_tv = (TextView) findViewById(R.id.pwd_current_ly_tv);
        pwd_current_rl = (RelativeLayout) findViewById(R.id.pwd_current_rl);
        pwdEye = (ImageButton) findViewById(R.id.pwd_eye);
        pwdEye.setColorFilter(getResources().getColor(R.color.titBlue3));

        // Every click listener here is this activity, so all taps route through onClick; taps on
        // the two text fields fall to its default branch.
        pwdEye.setOnClickListener(this);
        signUpBack.setOnClickListener(this);
        signUpNext.setOnClickListener(this);
        signUpPwd.setOnClickListener(this);
        reSignUpPwd.setOnClickListener(this);
        final TextView signUpPage = (TextView) findViewById(R.id.signUpPage);
        // This is the same cache flag responseMsg uses to choose between the nickname screen and
        // the completion screen, so the step label agrees with the path taken.
        boolean isShowNickName = mApp.getCache().isSignUpEnabled();
        if (isShowNickName) {
            signUpPage.setText(getString(com.module.base.R.string.selnevik_email_sinup_3of4));
        } else {
            signUpPage.setText(getString(com.module.base.R.string.selnevik_email_sinup_3of3));
        }

        reSignUpPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the confirm field submits. Returning false leaves the action unconsumed,
                // so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setPassWord();
                }
                return false;
            }
        });
        signUpPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the first field does not submit; it moves focus to the confirm field.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    reSignUpPwd.setFocusable(true);
                    reSignUpPwd.setFocusableInTouchMode(true);
                    reSignUpPwd.requestFocus();
                    reSignUpPwd.findFocus();
                }
                return false;
            }
        });
        //Real-time monitor of the first password
        signUpPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputText = signUpPwd.getText().toString();
                // An empty field leaves the meter as it is; afterTextChanged hides its container
                // instead.
                if (inputText != null && inputText.length() != 0) {
                    String pwdSecurityLevel = PassWordUtil.getPwdSecurityLevel(inputText); //Get password strength
                    // A switch on a null String throws NullPointerException, so a null level is
                    // mapped to "Weak" first.
                    if (pwdSecurityLevel == null)
                        pwdSecurityLevel = "Weak";
                    switch (pwdSecurityLevel) {
                        // Any unrecognised level shares this branch. For example, "Weak" draws bar
                        // 1 in the weak colour at alpha 1.0 and dims bars 2 and 3 to 0.4.
                        case "Weak": //Weak
                        default:
                            pwd_current_ly_tv.setText(com.module.base.R.string.selnevik_login_new_password_weak);
                            pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_weak));
                            pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_weak));
                            pwd_current_ly_1.setAlpha(1.0f);
                            pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.device_set_top));
                            pwd_current_ly_2.setAlpha(0.4f);
                            pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.device_set_top));
                            pwd_current_ly_3.setAlpha(0.4f);
                            break;
                        // Medium draws only the middle bar at full strength.
                        case "Medium": //Medium
                            pwd_current_ly_tv.setText(com.module.base.R.string.selnevik_login_new_password_medium);
                            pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_medium));
                            pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.device_set_top));
                            pwd_current_ly_1.setAlpha(0.4f);
                            pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_medium));
                            pwd_current_ly_2.setAlpha(1.0f);
                            pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.device_set_top));
                            pwd_current_ly_3.setAlpha(0.4f);
                            break;
                        // Strong draws only the third bar at full strength.
                        case "Strong": //Strong
                            pwd_current_ly_tv.setText(com.module.base.R.string.selnevik_login_new_password_strong);
                            pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_strong));
                            pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.device_set_top));
                            pwd_current_ly_1.setAlpha(0.4f);
                            pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.device_set_top));
                            pwd_current_ly_2.setAlpha(0.4f);
                            pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_strong));
                            pwd_current_ly_3.setAlpha(1.0f);
                            break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int textLength;
                textLength = s.length();
                // The hint text, the tips and the meter appear together once anything is typed. On
                // clearing, the meter becomes INVISIBLE rather than GONE, so it keeps its space in
                // the layout.
                if (textLength > 0) {
                    textView.setVisibility(View.VISIBLE);
                    signUpPwdTips.setVisibility(View.VISIBLE);
                    pwd_current_rl.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                    signUpPwdTips.setVisibility(View.GONE);
                    pwd_current_rl.setVisibility(View.INVISIBLE);
                }

            }
        });
        reSignUpPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next turns fully opaque only when the confirm entry reaches the first entry's
                // length. For example, first "abc123" (6 characters) and confirm typed up to 6
                // characters gives alpha 1.0. It returns to 0.5 only when the confirm field is
                // emptied. Alpha is visual only, because setPassWord runs its own checks.
                int textLength = reSignUpPwd.getText().length();
                if (textLength > 0) {
                    reSignUpTips.setVisibility(View.VISIBLE);
                    if (textLength == signUpPwd.length()) {
                        signUpNext.setAlpha(1.0f);
                    }
                } else {
                    reSignUpTips.setVisibility(View.GONE);
                    signUpNext.setAlpha(0.5f);
                }
            }
        });
    }

    /**
     * 注册设置密码
     */
    private void setPassWord() {
        // Both entries are trimmed. The checks run in order and stop at the first failure, each
        // with its own toast: empty first entry, empty confirmation, mismatch, then
        // getIsSpecialPass rejecting the password. For example, "abc1" against "abd1" passes the
        // first two checks and stops at the mismatch.
        String password = signUpPwd.getText().toString().trim();
        String reSignUpPassword = reSignUpPwd.getText().toString().trim();
        if (password != null) {
            password = password.trim();
        }
        if (reSignUpPassword != null) {
            reSignUpPassword = reSignUpPassword.trim();
        }
        if (password == null || password.length() == 0) {
            ToastUtil.showToast(com.module.base.R.string.selnevik_toast_qingshurumima);
            return;
        }
        if (reSignUpPassword == null || reSignUpPassword.equals("")) {
            ToastUtil.showToast(com.module.base.R.string.selnevik_toast_pwd);
            return;
        } else if (!password.equals(reSignUpPassword)) {
            ToastUtil.showToast(com.module.base.R.string.selnevik_toast_liangcimimashurubuyizhi);
            return;
        } else if (!SystemUtility.getIsSpecialPass(password)) {
            ToastUtil.showToast(com.module.base.R.string.selnevik_toast_lmimabixushishuzihezimuzucheng);
            return;
        }
        // The dialog is shown with 10000 ms (ten seconds) before the request. responseMsg and
        // onStop both close it.
        SelnevikDialog.showUploading.show(1000 * 10);
        // request interface
        sendSetPassword(email, password);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signUpBack:
                finish();
                break;
            case R.id.signUpNext:
                setPassWord();
                break;
            case R.id.pwd_eye:
                // Both fields switch between visible and masked password input together, and the
                // eye icon changes to match.
                if (isChecked) {
                    signUpPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    reSignUpPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEye.setImageResource(R.drawable.selnevik_eye_show);
                } else {
                    signUpPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    reSignUpPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEye.setImageResource(R.drawable.selnevik_eye_hide);
                }
                // After the type change, the cursor is placed after the trimmed text of each
                // non-empty field. For example, "abc " (4 characters) trims to 3, so the cursor
                // sits at 3.
                String pwd = signUpPwd.getText().toString();
                String resetPwd = reSignUpPwd.getText().toString();
                if (pwd != null) {
                    pwd = pwd.trim();
                }
                if (pwd != null && !pwd.equals("")) {
                    signUpPwd.setSelection(pwd.length());
                }
                if (resetPwd != null) {
                    resetPwd = resetPwd.trim();
                }
                if (resetPwd != null && !resetPwd.equals("")) {
                    reSignUpPwd.setSelection(resetPwd.length());
                }
                // Flipped after the new type is applied, so the next tap reverses it.
                isChecked = !isChecked;
                break;
            default:
                break;
        }
    }

    /**
     * 处理设置密码返回信息
     *
     * @param json     返回json
     * @param email    用户名
     * @param password 密码
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void responseMsg(String json, String email, String password) {
        // The dialog is closed before any parsing, so every path below, including the JSON error
        // path, leaves it closed.
        SelnevikDialog.showUploading.close();
        String status = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Scans the top-level keys for "status". If the key is absent, the fallback getString
            // throws JSONException, so a body like "{}" ends in the catch block.
            Iterator iterator = jsonObj.keys();
            String key = null;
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
            // getString stringifies numbers, so both a JSON number 200 and a string "200" pass.
            if (status.equals("200")) {
                // The credentials are cached before the next screen starts.
                mApp.getCache().setUsername(email);
                mApp.getCache().setPassword(password);
                SelnevikDialog.showUploading.close();
                boolean isShowNickName = mApp.getCache().isSignUpEnabled();
                if (isShowNickName) {
                    intent = new Intent(SignUpSetPwdActivity.this, SignUpUserNameActivity.class);
                } else {
                    intent = new Intent(SignUpSetPwdActivity.this, SignUpOKActivity.class);
                }
                // The next screen receives both the email and the password. SignUpUserNameActivity
                // reads both keys from its extras.
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                bundle.putString("password", password);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // Any other status is turned into a message by getFailType and shown in a dialog;
                // the user stays on this screen.
                String failType = SystemUtility.getFailType(status);
                SelnevikDialog.showMessageDialog(failType);
                return;
            }

        } catch (JSONException e) {
            // An unparsable body, including the empty string passed from onFailure, ends here with
            // the message for an empty fail type.
            String failType = SystemUtility.getFailType("");
            SelnevikDialog.showMessageDialog(failType);
        }
    }

    /**
     * 发送设置账号密码
     *
     * @param email    用户名
     * @param password 密码
     */
    private void sendSetPassword(final String email, final String password) {
        // 获取url地址
        String url = SystemUtility.setPw2(email, "");
        AsyncHttpClient client = new AsyncHttpClient();
        String userCertif = null;
        try {
            // The password is sent URL-encoded as UTF-8 in the "dcsn" header rather than in the
            // URL. UTF-8 is always supported, so the catch is not expected to run.
            userCertif = password;
            userCertif = URLEncoder.encode(userCertif, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client.addHeader("dcsn", userCertif);
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
        // loopj delivers these callbacks on the thread that created the handler, here the main
        // thread, so responseMsg can update views and start activities.
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset, which is UTF-8 on
                // Android.
                String json = new String(responseBody);
                // 处理返回信息
                responseMsg(json, email, password);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Error responses with a body go through the same status handling. Without a body
                // the failure is reported like a body that is not JSON.
                if (responseBody != null) {
                    String json = new String(responseBody);
                    // 处理返回信息
                    responseMsg(json, email, password);
                } else {
                    responseMsg("", email, password);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the uploading dialog whenever this screen stops, including when the next screen
        // covers it after success.
        SelnevikDialog.showUploading.close();
    }
}
