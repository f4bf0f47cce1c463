/*
 * Lets the user enter a new password twice and sends it to the server. Each field has a clear icon
 * that shows only while the field holds text. The done button checks three things in order: the
 * field is not empty, both entries match, and the password passes SystemUtility.getIsSpecialPass.
 * It then posts the cached username, the cached old password and the new password as JSON. The
 * success and failure callbacks both pass their body to responseMsg, which closes the uploading
 * dialog and turns the status into a toast or a message dialog.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordNewPasswordFragment extends SelnevikBaseFragment {

    private View view;

    private EditText edNewPassword;
    private ImageView ivClose;
    private TextView tvPasswordSpecification;
    private Button btnChangePwdDone;
    private EditText edReNewPassword;
    private ImageView ivReClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout_* attributes on the layout's root are not applied against
        // the container.
        view = inflater.inflate(R.layout.change_password_new_password_fragment, null);

        // initActionTitle restyles views found through the activity, so the activity's shared
        // title bar must exist by now; initRes reads from the view inflated above.
        initActionTitle();
        initRes();
        return view;
    }

    private void initActionTitle(){
        // The title bar belongs to the activity, not to this layout, so each screen that uses it
        // sets its own colours, icon and text when it is created.
        RelativeLayout smaons_action_title = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
        smaons_action_title.setBackgroundColor(getResources().getColor(R.color.color_1C2229));

        ImageView titleBack_iv = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        titleBack_iv.setImageResource(R.drawable.superapp_sidebar_white_back);

        TextView titleName_tv = (TextView) getActivity().findViewById(R.id.titleName_tv);
        titleName_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
        titleName_tv.setText(com.module.base.R.string.selnevik_main_left_accout_change);

        titleBack_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
    }

    private void initRes() {
        edNewPassword = (EditText) view.findViewById(R.id.edNewPassword);
        edReNewPassword = (EditText) view.findViewById(R.id.edReNewPassword);
        ivClose = (ImageView) view.findViewById(R.id.ivClose);
        ivReClose = (ImageView) view.findViewById(R.id.ivReClose);
        tvPasswordSpecification = (TextView) view.findViewById(R.id.tvPasswordSpecification);
        btnChangePwdDone = (Button) view.findViewById(R.id.btnChangePwdDone);

        // All three clicks go to this fragment's onClick, which tells them apart by view id.
        ivClose.setOnClickListener(this);
        ivReClose.setOnClickListener(this);
        btnChangePwdDone.setOnClickListener(this);

        edNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tapping ivClose sets the text to "" and so lands here with length 0, which also
                // hides the icon.
                if (s.length() > 0)
                    ivClose.setVisibility(View.VISIBLE);
                else
                    ivClose.setVisibility(View.GONE);
            }
        });

        edReNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                    ivReClose.setVisibility(View.VISIBLE);
                else
                    ivReClose.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public boolean onBack() {
        // popBackStack is queued on the activity's manager and does not run at once; the base
        // class result is still returned.
        getActivity().getSupportFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                edNewPassword.setText("");
                break;
            case R.id.ivReClose:
                edReNewPassword.setText("");
                break;
            case R.id.btnChangePwdDone:
                    // The order of checks decides which message shows. An empty first field gives
                    // the enter-password text even if the second has text. "abc" against "abd"
                    // gives the mismatch text. The rule check runs only once both are equal, so
                    // the second field cannot then be empty.
                    String newPwd = edNewPassword.getText().toString();
                    String reNewPwd = edReNewPassword.getText().toString();
                    if(TextUtils.isEmpty(newPwd)) {
                        tvPasswordSpecification.setVisibility(View.VISIBLE);
                        tvPasswordSpecification.setText(this.getResources().getString(com.module.base.R.string.selnevik_toast_qingshurumima));
                        return;
                    } else if(!TextUtils.equals(newPwd, reNewPwd)) {
                        tvPasswordSpecification.setVisibility(View.VISIBLE);
                        tvPasswordSpecification.setText(this.getResources().getString(com.module.base.R.string.password_different));
                        return;
                    } else {
                        // Each passed check hides the message, so text left from an earlier tap is
                        // cleared before the next step.
                        tvPasswordSpecification.setVisibility(View.GONE);
                    }
                    if(!SystemUtility.getIsSpecialPass(newPwd)) {
                        tvPasswordSpecification.setVisibility(View.VISIBLE);
                        tvPasswordSpecification.setText(this.getResources().getString(com.module.base.R.string.password_specification));
                        return;
                    } else {
                        tvPasswordSpecification.setVisibility(View.GONE);
                    }
                    String username = mApp.getCache().getUsername();
                    // The old password comes from the cache, not from user input, and is sent as
                    // it is stored.
                    String oldPwd = mApp.getCache().getPassword();
                    // With an empty cached username nothing is sent and no dialog appears.
                    if (!username.isEmpty()) {
                        sendChangePassword(username,oldPwd, newPwd);
                        // The dialog is shown after post returns; the request runs in the
                        // background, and responseMsg closes the dialog on every outcome.
                        SelnevikDialog.showUploading.show(10000);
                    }
                break;
        }
    }

    /**
     * newPwd is final so the response callbacks can pass it on to responseMsg.
     */
    private void sendChangePassword(String username, String oldPwd, final String newPwd) {
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("userEmail", username);
            jsonobj.put("oldPw", oldPwd);
            jsonobj.put("newPw", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ByteArrayEntity entityJson = null;
        try {
            // The body is sent as UTF-8 bytes, with the JSON content type set both on the entity
            // and in the post call.
            entityJson = new ByteArrayEntity(jsonobj.toString().getBytes("UTF-8"));
            entityJson.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = SystemUtility.setChangePw2();
        // A new client is built for each request and given the socket factory from SystemUtility
        // before posting.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        httpClient.post(getActivity(), url, entityJson, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                responseMsg(response.toString(), newPwd);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // a failure without a JSON body is reported as a generic failure
                responseMsg(errorResponse != null ? errorResponse.toString() : "", newPwd);
            }
        });
    }

    /**
     * The dialog is closed before parsing, so it also closes when the body is not valid JSON. An
     * empty body, as sent for a failure without JSON, makes the JSONObject constructor throw. That
     * ends at getFailType("").
     */
    private void responseMsg(String responseMsg, String newPwd) {
        SelnevikDialog.showUploading.close();
        String status = null;
        try {
            JSONObject jsonObject = new JSONObject(responseMsg);
            // The loop keeps the value of the "status" key if one exists; getString turns a number
            // such as 200 into the string "200".
            Iterator<?> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                if (key.equals("status")) {
                    status = jsonObject.getString(key);
                }
            }
            if (status == null) {
                // Reached only when no "status" key was found, so getString throws here and the
                // catch below shows the generic failure.
                jsonObject = new JSONObject(responseMsg);
                status = jsonObject.getString("status");
            }

            // Only the status string "200" counts as success. Only then is the cached password
            // replaced and this screen popped, unless the user has already gone back.
            if (status.equals("200")) {
                ToastUtil.showToast(com.module.base.R.string.selnevik_toast_mimaxiugaichenggong);
                mApp.getCache().setPassword(newPwd);
                if (isAdded()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            } else {
                // On any non-200 status, a new password equal to the cached one shows the message
                // for code "464" instead of the server's status. For example, cached "Abc123",
                // typed "Abc123", server status "400" gives the dialog for "464".
                if (newPwd.equals(mApp.getCache().getPassword())) {
                    SelnevikDialog.showMessageDialog(SystemUtility.getFailType("464"));
                    return;
                }
                SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
            }
        } catch (JSONException e) {
            SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
        }
    }
}
