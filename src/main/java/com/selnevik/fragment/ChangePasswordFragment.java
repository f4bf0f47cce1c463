/*
 * Lets the signed-in user change their password on one screen with two flows. The next button
 * checks the typed old password against the locally cached one and, on a match, swaps to
 * ChangePasswordNewPasswordFragment. The submit branch checks the old, new and confirm fields and
 * posts them as JSON to the server. responseMsg then reads the reply's status, closes the upload
 * dialog, updates the cached password on "200" and pops back. Text watchers drive the hint labels
 * and a three-bar strength meter, while the eye button toggles masking of both new-password
 * fields.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.PassWordUtil;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title back arrow, the next button and the eye button. onClick
 * tells them apart by view id.
 */
public class ChangePasswordFragment extends AccountBaseFragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();

    private EditText newPwd;

    /**
     * Confirmation field; the submit branch requires it to equal newPwd exactly.
     */
    private EditText conNewPwd;
    /**
     * Old-password field used by the next-button flow; oldPwd is the one the submit branch reads.
     */
    private EditText edOldPassWord;

    private ImageButton pwdEye;

    private EditText oldPwd;
    /**
     * Starts false, so the first tap on the eye masks both new-password fields; each tap flips it
     * after the fields are updated.
     */
    private boolean isChecked = false;

    /**
     * Three bars plus a label form the strength meter; pwd_current_rl wraps them and is hidden
     * while newPwd is empty.
     */
    private View pwd_current_ly_1;
    private View pwd_current_ly_2;
    private View pwd_current_ly_3;
    private TextView pwd_current_ly_tv;
    private RelativeLayout pwd_current_rl;

    private TextView oldPwdTips;
    private TextView tvWrongOldPwd;

    /**
     * Set in onCreateView and used for back navigation and for the transaction that opens the
     * new-password screen.
     */
    private FragmentManager ftm;

    private Button btnNext;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params on the root element of the layout are
        // not applied.
        view = inflater.inflate(R.layout.selnevik_fragment_changepassword, null);
        // ftm and view must be set before initActionTitle and initView, because both register this
        // fragment as a click listener that uses them.
        ftm = getFragmentManager();
        initActionTitle();
        initView();
        return view;
    }

    /**
     * 初始化动作栏
     *
     */
    private void initActionTitle() {
        // Makes the status bar transparent and tints it with the same dark color used for the
        // title bar below.
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_1C2229);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 444451);
        // These views belong to the hosting activity's layout, not to this fragment's view, so
        // they are looked up through getActivity().
        getActivity().findViewById(R.id.smaons_action_title).setBackgroundColor(getResources().getColor(R.color.color_1C2229));
        ImageView titleBack = getActivity().findViewById(R.id.titleBack_iv);
        titleBack.setImageResource(R.drawable.superapp_sidebar_white_back);
        TextView tv_title = getActivity().findViewById(R.id.titleName_tv);
        tv_title.setTextColor(getResources().getColor(R.color.color_ffffff));
        tv_title.setText(R.string.selnevik_main_left_accout_change);
        // A tap on the back arrow reaches the titleBack_iv case, which pops the back stack.
        titleBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_right_right_image:
                // An empty old password stops here with a toast, before any other check.
                String password = oldPwd.getText().toString();
                if (password == null || password.equals("")) {
                    ToastUtil.showToast(R.string.selnevik_change_password_edit_old);
                    break;
                }
                String newPassWord = newPwd.getText().toString();
                String conNewPassWord = conNewPwd.getText().toString();
                // Compared exactly and untrimmed, so "abc " and "abc" count as different and show
                // the mismatch toast.
                if (!newPassWord.equals(conNewPassWord)) {
                    ToastUtil.showToast(R.string.selnevik_email_sinup_confirm_hint);
                    break;
                }
                // Whether the new password is acceptable is decided entirely by
                // SystemUtility.getIsSpecialPass.
                if (!SystemUtility.getIsSpecialPass(newPassWord)) {
                    ToastUtil.showToast(R.string.selnevik_toast_wuxiaomima);
                    break;
                }
                // The cached username is sent as the email. If it is empty, no request is sent and
                // no dialog is shown.
                String email = mApp.getCache().getUsername();
                if (!email.isEmpty()) {
                    sendChangePassword(email, password, newPassWord);
                    // The dialog is opened with an argument of 10 * 1000 (10000). responseMsg
                    // closes it when any reply or failure arrives.
                    SelnevikDialog.showUploading.show(10 * 1000);
                }
                break;
            case R.id.titleBack_iv:
                ftm.popBackStack();
                break;
            case R.id.btnNext:
                // Checked only against the locally cached password; no server call is made in this
                // flow.
                String pwd = mApp.getCache().getPassword();
                String old_pwd = edOldPassWord.getText().toString();
                if (old_pwd == null || old_pwd.equals("")) {
                    ToastUtil.showToast(R.string.selnevik_change_password_edit_old);
                    break;
                }
                if (pwd.equals(old_pwd)) {
                    // Pops the current back-stack entry first, so that leaving the new-password
                    // screen does not return to this one. The replace then shows the new screen in
                    // content_frame with its own back-stack entry.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.popBackStack();
                    ChangePasswordNewPasswordFragment fragment = new ChangePasswordNewPasswordFragment();
                    FragmentTransaction ft = ftm.beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    // A wrong old password only reveals the error label; the user stays on this
                    // screen.
                    tvWrongOldPwd.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.pwd_eye:
                if (isChecked) {
                    // Changing the input type can move the cursor to the start, so the selection
                    // is put back at the end afterwards.
                    newPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if (newPwd.getText().toString().length() != 0) {
                        newPwd.setSelection(newPwd.length());
                    }

                    conNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if (conNewPwd.getText().toString().length() != 0) {
                        conNewPwd.setSelection(conNewPwd.length());
                    }

                    pwdEye.setImageResource(R.drawable.selnevik_eye_gray_show);
                } else {
                    // Masked branch; setSelection is called even on empty fields, where length 0
                    // is a valid position.
                    newPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    conNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPwd.setSelection(newPwd.length());
                    conNewPwd.setSelection(conNewPwd.length());
                    pwdEye.setImageResource(R.drawable.selnevik_eye_gray_hide);
                }
                // Runs after either branch and overrides the earlier cursor move for newPwd using
                // the trimmed length. For example, "abc  " (5 chars) trims to "abc", so the cursor
                // lands at 3, not at 5.
                String strPwd = newPwd.getText().toString();
                if (strPwd != null) strPwd = strPwd.trim();
                if (strPwd != null && !strPwd.equals("")) {
                    newPwd.setSelection(strPwd.length());
                    conNewPwd.setSelection(conNewPwd.length());
                }
                isChecked = !isChecked;
                break;
            default:
                break;
        }
    }

    private void initView() {
        edOldPassWord = view.findViewById(R.id.edOldPassWord);
        btnNext = view.findViewById(R.id.btnNext);
        tvWrongOldPwd = view.findViewById(R.id.tvWrongOldPwd);
        btnNext.setOnClickListener(this);

        pwd_current_ly_1 = view.findViewById(R.id.pwd_current_ly_1);
        pwd_current_ly_2 = view.findViewById(R.id.pwd_current_ly_2);
        pwd_current_ly_3 = view.findViewById(R.id.pwd_current_ly_3);
        pwd_current_ly_tv = view.findViewById(R.id.pwd_current_ly_tv);
        pwd_current_rl = (RelativeLayout) view.findViewById(R.id.pwd_current_rl);
        // The meter stays hidden until the first character is typed into newPwd.
        pwd_current_rl.setVisibility(View.GONE);


        oldPwd = (EditText) view.findViewById(R.id.oldPwdEditText);
        newPwd = (EditText) view.findViewById(R.id.newPwdEditText);
        conNewPwd = (EditText) view.findViewById(R.id.conNewPwdEditText);
        pwdEye = (ImageButton) view.findViewById(R.id.pwd_eye);
        pwdEye.setOnClickListener(this);
        // Tints the eye icon; the drawable swaps in the eye case keep the same tint.
        pwdEye.setColorFilter(getResources().getColor(R.color.titBlue3));

        oldPwdTips = (TextView) view.findViewById(R.id.oldPwdTips);
        // Declared final so the anonymous watchers below can capture them.
        final TextView newPwdTips = (TextView) view.findViewById(R.id.newPwdTips);
        final TextView conNewPwdTips = (TextView) view.findViewById(R.id.conNewPwdTips);
        // Each watcher shows its hint while the field has text and hides it with INVISIBLE, which
        // keeps the layout space.
        oldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    oldPwdTips.setVisibility(View.VISIBLE);
                } else {
                    oldPwdTips.setVisibility(View.INVISIBLE);
                }
            }

        });
        newPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-reads the whole field on every edit and rates it through PassWordUtil, so the
                // meter always reflects the current text.
                String pwd = newPwd.getText().toString();
                if (pwd != null && pwd.length() != 0) {
                    pwd_current_rl.setVisibility(View.VISIBLE);
                    String pwdSecurity = PassWordUtil.getPwdSecurityLevel(pwd);
                    // A null rating falls back to "Weak".
                    if (pwdSecurity == null)
                        pwdSecurity = "Weak";

                    // Each level lights exactly one bar at full alpha and dims the other two to
                    // 0.4. Weak lights bar 1, Medium bar 2 and Strong bar 3, so Medium does not
                    // also light bar 1. Any unrecognized string falls through to the weak styling.
                    switch (pwdSecurity) {
                        case "Medium":
                            pwd_current_ly_tv.setText(R.string.selnevik_login_new_password_medium);
                            pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_medium));
                            pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.item_divider));
                            pwd_current_ly_1.setAlpha(0.4f);
                            pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_medium));
                            pwd_current_ly_2.setAlpha(1.0f);
                            pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.item_divider));
                            pwd_current_ly_3.setAlpha(0.4f);
                            break;
                        case "Strong":
                            pwd_current_ly_tv.setText(R.string.selnevik_login_new_password_strong);
                            pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_strong));
                            pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.item_divider));
                            pwd_current_ly_1.setAlpha(0.4f);
                            pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.item_divider));
                            pwd_current_ly_2.setAlpha(0.4f);
                            pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_strong));
                            pwd_current_ly_3.setAlpha(1.0f);
                            break;
                        case "Weak":
                        default:
                            pwd_current_ly_tv.setText(R.string.selnevik_login_new_password_weak);
                            pwd_current_ly_tv.setTextColor(getResources().getColor(R.color.selnevik_login_pwd_weak));
                            pwd_current_ly_1.setBackgroundColor(getResources().getColor(R.color.selnevik_login_pwd_weak));
                            pwd_current_ly_1.setAlpha(1.0f);
                            pwd_current_ly_2.setBackgroundColor(getResources().getColor(R.color.item_divider));
                            pwd_current_ly_2.setAlpha(0.4f);
                            pwd_current_ly_3.setBackgroundColor(getResources().getColor(R.color.item_divider));
                            pwd_current_ly_3.setAlpha(0.4f);
                            break;
                    }
                } else {
                    // Clearing the field hides the whole meter again.
                    pwd_current_rl.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    newPwdTips.setVisibility(View.VISIBLE);
                } else {
                    newPwdTips.setVisibility(View.INVISIBLE);
                }
            }
        });
        conNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    conNewPwdTips.setVisibility(View.VISIBLE);
                } else {
                    conNewPwdTips.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    /**
     * Saves nothing of its own; after re-creation isChecked starts from false again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * 发送修改密码请求
     *
     */
    private void sendChangePassword(String email, String oldPw, final String newPw) {
        // Request body has three string fields: userEmail, oldPw and newPw.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userEmail", email);
            jsonObject.put("oldPw", oldPw);
            jsonObject.put("newPw", newPw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ByteArrayEntity entity = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = SystemUtility.setChangePw2();
        AsyncHttpClient client = new AsyncHttpClient();
        // The SSL socket factory comes from SystemUtility rather than the client's default.
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        // The handler is created inside onClick on the UI thread, so loopj delivers its callbacks
        // there, which lets responseMsg update views and show dialogs.
        client.post(getActivity(), url, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // newPw is passed through so a successful reply can update the cached password.
                responseMsg(response.toString(), newPw);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // no body (e.g. no network): fall through to the generic failure message
                responseMsg(errorResponse == null ? "" : errorResponse.toString(), newPw);
            }
        });
    }

    /**
     * Parses the server reply, finds its "status" value, and shows either a success toast or a
     * failure dialog whose text SystemUtility.getFailType picks from that status.
     */
    private void responseMsg(String response, String newPw) {
        // Closed first, so the dialog goes away on every path, including unparseable replies.
        SelnevikDialog.showUploading.close();
        try {
            // An empty string from onFailure, or a body that is not a JSON object, throws here and
            // ends in the catch below.
            JSONObject jsonObject = new JSONObject(response);
            Iterator<String> keys = jsonObject.keys();
            String state = null;
            // Android's getString converts non-string values, so {"status":200} yields "200" just
            // like {"status":"200"}.
            while (keys.hasNext()) {
                String key = keys.next().toString();
                if (key.equals("status")) {
                    state = jsonObject.getString(key);
                    break;
                }
            }
            // With no status key, getString throws JSONException, so a reply without status gets
            // the generic failure message from the catch.
            if (state == null) {
                jsonObject = new JSONObject(response);
                state = jsonObject.getString("status");
            }
            // Only the exact string "200" counts as success; every other status goes to the
            // failure dialog.
            if (state.equals("200")) {
                ToastUtil.showToast(R.string.selnevik_toast_mimaxiugaichenggong);
                // Updating the cache makes the next-button check compare against the new password
                // from now on.
                mApp.getCache().setPassword(newPw);
                // The user may have gone back already; then no other screen is popped.
                if (isAdded()) {
                    ftm.popBackStack();
                }
            } else {
                // If the requested new password equals the cached one, the server's status is
                // replaced by "464" before the message is looked up.
                if (newPw.equals(mApp.getCache().getPassword()))
                    state = "464";
                SelnevikDialog.showMessageDialog(SystemUtility.getFailType(state));
            }
        } catch (JSONException e) {
            // An empty state gives the same generic message as an empty or malformed body.
            String state = "";
            SelnevikDialog.showMessageDialog(SystemUtility.getFailType(state));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
