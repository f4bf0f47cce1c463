/*
 * Lets a user submit an email, a password and a typed code, with the code image downloaded from
 * the server. onCreate binds the views and fetches the image. Tapping the image fetches a fresh
 * one, and the send button validates the three fields, posts them as JSON and shows a toast for
 * the outcome. A progress dialog opened before the post is closed by each response callback shown
 * here. No state is kept between requests beyond the view references.
 */
package com.selnevik.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LostMobileActivity extends Activity implements View.OnClickListener{

    /**
     * Set in initView, which onCreate calls before the first image request, so the download
     * callback finds this view ready.
     */
    private ImageView code_iv;
    private EditText email_et;
    private EditText pwd_et;
    private EditText code_et;
    private Button send_bt;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_frag_lost_mobile);
        initView();

        // Runs once per creation; later images are fetched only when code_iv is tapped.
        getLostPhoneCode();
    }

    /**
     * Downloads the code image with a new client on each call and shows it in code_iv; a failed
     * request leaves the previous image in place.
     */
    private void getLostPhoneCode(){
        String lostPhoneUrl = SystemUtility.getLostPhoneCodeUrl();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(lostPhoneUrl, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // decodeByteArray returns null for bytes that are not a decodable image, and
                // setImageBitmap(null) then clears the view.
                Bitmap bm = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                code_iv.setImageBitmap(bm);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
            }
        });
    }
    /**
     * Styles the status bar, wires the back arrow to finish() and looks up the input views; clicks
     * on the image and the send button are routed to this activity's onClick.
     */
    private void initView(){
        StatusBarUtils.INSTANCE.setTransparent(this);
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(this, R.color.color_285598);
        StatusBarUtils.INSTANCE.setStatusBar(this, 444451);

        ImageView back_im = (ImageView) findViewById(R.id.back_im);
        // Tints the back arrow with the white colour resource from the base module.
        back_im.setColorFilter(this.getResources().getColor(com.module.base.R.color.white));
        back_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        code_iv = (ImageView)findViewById(R.id.code_iv);
        email_et = (EditText)findViewById(R.id.lost_phone_email);
        pwd_et = (EditText)findViewById(R.id.lost_phone_pwd);
        code_et = (EditText)findViewById(R.id.lost_phone_code);
        send_bt = (Button)findViewById(R.id.lost_phone_send_bt);

        code_iv.setOnClickListener(this);
        send_bt.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this activity in the static SystemUtility.activity field on every resume, so
        // another activity that does the same replaces it when that one resumes.
        SystemUtility.activity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the image refreshes the code, the button sends the form, and any
        // other view is ignored.
        switch (v.getId()){
            case R.id.code_iv:
                getLostPhoneCode();
                break;
            case R.id.lost_phone_send_bt:
                sendLostPhone();
                break;
                default:
                    break;

        }
    }

    /**
     * Sends user, pwd, code, type ("dc") and lang as a JSON body.
     */
    private void sendLostPhone(){
        // Inputs are trimmed, so text made only of spaces counts as empty and is rejected below.
        String mail = email_et.getText().toString().trim();
        String pwd = pwd_et.getText().toString().trim();
        String code = code_et.getText().toString().trim();
        // Checks run in the order email, password, code; the first empty one shows its toast and
        // returns before the dialog opens or any request is sent.
        if(TextUtils.isEmpty(mail)){
            ToastUtil.showToast(com.module.base.R.string.lost_phone_toast_no_email);
            return;
        }

        if(TextUtils.isEmpty(pwd)){
            ToastUtil.showToast(com.module.base.R.string.lost_phone_toast_no_pwd);
            return;
        }

        if(TextUtils.isEmpty(code)){
            ToastUtil.showToast(com.module.base.R.string.lost_phone_toast_no_code);
            return;
        }

        // 15 * 1000 = 15000 is passed to the dialog; the response callbacks close it.
        SelnevikDialog.showUploading.show(15 * 1000);

        String url = SystemUtility.getLostPhoneSendUrl();

        JSONObject jsonParams  = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, and neither occurs
        // with these string values, so this catch is not reached in practice.
        try {
            jsonParams.put("user", mail);
            jsonParams.put("pwd", pwd);
            jsonParams.put("code", code);
            jsonParams.put("type", "dc");
            jsonParams.put("lang", SystemUtility.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ByteArrayEntity entity = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the encoding catch does not
            // fire and entity is set before the post.
            entity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader
                    ("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
        client.post(MainApplication.mApp, url, entity, "application/json",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // The dialog is closed before parsing, so it goes away even when the body
                        // lacks the expected fields.
                        SelnevikDialog.showUploading.close();
                        if(response != null){
                            try {
                                // getString throws JSONException when a key is absent, so a body
                                // without status or desc reaches the catch and shows no toast.
                                String status = response.getString("status");
                                response.getString("desc");
                                // Each recognised status string maps to its own toast resource;
                                // any other status value shows nothing.
                                if("460".equals(status)){
                                    ToastUtil.showToast(com.module.base.R.string.lost_phone_status_invalid_code);
                                }else if("464".equals(status)){
                                    ToastUtil.showToast(com.module.base.R.string.lost_phone_status_wrong_pwd);
                                }else if("466".equals(status)){
                                    ToastUtil.showToast(com.module.base.R.string.lost_phone_status_user_not_exist);
                                }else if("200".equals(status)){
                                    ToastUtil.showToast(com.module.base.R.string.lost_phone_status_sucess);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ToastUtil.showToast(com.module.base.R.string.lost_phone_fail);
                        SelnevikDialog.showUploading.close();
                        if(errorResponse != null){
                            Log.e("lostMobile", "errorResponse.................." + errorResponse.toString());
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ToastUtil.showToast(com.module.base.R.string.lost_phone_fail);
                        SelnevikDialog.showUploading.close();
                    }
        });
    }
}
