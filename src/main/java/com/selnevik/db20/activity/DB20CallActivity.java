/*
 * Shows an incoming call from the device named by the gid extra and lets the user accept or
 * decline it. On create it connects to that device through NativeAgent and queues a snapshot
 * request after one second and an automatic close after fifteen seconds on its handler. The accept
 * button stays grey and unclickable until EventBus delivers either a P2P status of 20 for this
 * device or a snapshot. Accepting marks the call as read in the cloud, answers, and hands over to
 * DB20MainActivity. Declining answers with 0. Static flags on DB20MainActivity and
 * DB20LiveVideoFragment decide whether the connection is dropped when the screen closes.
 */
package com.selnevik.db20.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.CallSnapEvent;
import com.base.event.P2PstatusEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.db20.fragment.DB20LiveVideoFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20CallActivity extends Activity implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
    private LinearLayout settingLinearTimesyn;
    private LinearLayout settingLinearPIR;
    private LinearLayout settingLinearNetwork;
    private LinearLayout settingLinearGeneral;
    private LinearLayout settingLinearRingtone;
    private LinearLayout setting_notification;
    private LinearLayout settingLinearVoiceMessage;
    private LinearLayout settingLinearOthers;
    private FragmentManager ftm;
    private LinearLayout call_ll;
    private RelativeLayout call_rl;
    private RoundedImageView db20_call_pic;
    private TextView call_load;
    private Button call_decline_btn;
    private Button accept_btn;
    private TextView call_con_tv;
    private ImageView pic_imagv;
    /**
     * Message codes for handler; SNAPSHOT_PIC is received as a no-op.
     */
    private final int SNAPSHOT = 0;
    private final int SNAPSHOT_PIC = 1;
    private final int TIME_OUT = 2;
    /**
     * True between onResume and onStop; P2P status events are ignored while it is false.
     */
    private boolean isActyStart = false;
    /**
     * Device id from the intent; used to connect, to match P2P events, in the cloud request and in
     * the intent to DB20MainActivity.
     */
    private String callGid = "";
    /**
     * Event time from the timeStamp extra, 0 when absent; sent as a string when the call is
     * accepted.
     */
    private long timeStamp;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
        this.setContentView(R.layout.db20_frag_call);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        initView();
        // If the user does nothing, the timeout finishes the activity 15 s after creation.
        handler.sendEmptyMessageDelayed(TIME_OUT, 15 * 1000);
        handler.sendEmptyMessageDelayed(SNAPSHOT, 1000);
        changeLayout(this.getResources().getConfiguration());
    }

    private void initView() {
        Intent intent = this.getIntent();
        timeStamp = intent.getLongExtra("timeStamp", 0);

        // Null when the extra is missing; gid.equals(callGid) is then false for every P2P event,
        // so only a snapshot can enable accept.
        callGid = intent.getStringExtra("gid");

        NativeAgent.getInstance().onConnect(callGid, 0);
        LOG.e("timeStamp ============= " + callGid);
        call_rl = (RelativeLayout) findViewById(R.id.db20_call_rl);
        call_ll = (LinearLayout) findViewById(R.id.db20_call_llt);
        db20_call_pic = (RoundedImageView) findViewById(R.id.db20_call_pic);
        call_load = (TextView) findViewById(R.id.db20_call_load_tv);
        call_con_tv = (TextView) findViewById(R.id.db20_call_con_tv);
        call_decline_btn = (Button) findViewById(R.id.db20_call_decline_btn);
        accept_btn = (Button) findViewById(R.id.db20_call_accept_btn);
        pic_imagv = (ImageView) findViewById(R.id.db20_call_pic_imagv);
        call_decline_btn.setOnClickListener(this);
        accept_btn.setOnClickListener(this);

        // Accept stays disabled until the device reports status 20 or a snapshot is shown.
        accept_btn.setClickable(false);
        accept_btn.setBackgroundResource(R.drawable.gray_shape_nor);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    /**
     * Landscape uses a 5 dp top margin and no bottom padding on the status text; portrait uses 100
     * dp and 15 dp. Any other orientation value leaves the layout unchanged. The cast needs
     * call_rl's parent to be a RelativeLayout.
     */
    private void changeLayout(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) call_rl.getLayoutParams();
            layoutParams.setMargins(0, SystemUtility.dip2px(this, 5), 0, 0);
            call_rl.setLayoutParams(layoutParams);
            call_con_tv.setPadding(0, 0, 0, 0);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) call_rl.getLayoutParams();
            layoutParams.setMargins(0, SystemUtility.dip2px(this, 100), 0, 0);
            call_rl.setLayoutParams(layoutParams);
            call_con_tv.setPadding(0, 0, 0, SystemUtility.dip2px(this, 15));
        }
    }

    /**
     * 刷新p2p状态
     */
    public void onEventMainThread(P2PstatusEvent event) {
        // Events arriving while stopped are dropped, not queued.
        if (isActyStart == false) {
            return;
        }
        String gid = event.getGid();
        int status = event.getStatus();
        // Only events for the ringing device count, and only status 20 changes the UI.
        if (gid.equals(callGid)) {
            switch (status) {
                case 20:
                    accept_btn.setClickable(true);
                    accept_btn.setBackgroundResource(R.drawable.green_shape_sel);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Unlike P2P events, snapshots are shown even while isActyStart is false.
     */
    public void onEventMainThread(CallSnapEvent event) {
        Bitmap mImg = event.getBmp();
        if (mImg != null && db20_call_pic != null) {
            // Crop the centered square of the snapshot
            int w = mImg.getHeight();
            // The side is the height and x is half the spare width: a 1280x720 frame gives x = 280
            // and a 720x720 square. Needs width >= height, otherwise x is negative and
            // createBitmap throws IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(mImg, (mImg.getWidth() - w) / 2, 0, w, w);
            db20_call_pic.setImageBitmap(bitmap);

            // A shown snapshot swaps the loading text for the picture overlay and enables accept,
            // as status 20 does; the status text is set and then hidden.
            call_load.setVisibility(View.GONE);
            pic_imagv.setVisibility(View.VISIBLE);
            accept_btn.setClickable(true);
            accept_btn.setBackgroundResource(R.drawable.green_shape_sel);
            call_con_tv.setText(com.module.base.R.string.db20_call_connect_succ);
            call_con_tv.setVisibility(View.GONE);

        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SNAPSHOT:
                    // avSnapshot is static; its picture comes back later as a CallSnapEvent.
                    NativeAgent.getInstance();
                    NativeAgent.avSnapshot();
                    break;

                case SNAPSHOT_PIC:
                    break;

                case TIME_OUT:
                    // Disconnects only when the live-video fragment is not both in a call and
                    // flagged by the home key, and DB20MainActivity has no call; the activity
                    // finishes in every case.
                    if (DB20LiveVideoFragment.isCallStatus && DB20LiveVideoFragment.onHomeKeyDown) {

                    } else {
                        if (!DB20MainActivity.isCall) {
                            NativeAgent.getInstance().onDisConnect();
                            DB20MainActivity.isCall = false;
                        }
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both pending messages so neither acts on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActyStart = true;
        // Runs on every resume, including the first one straight after initView's own onConnect,
        // with the same keep-connection test as the timeout.
        if (DB20LiveVideoFragment.onHomeKeyDown && DB20LiveVideoFragment.isCallStatus) {

        } else {
            if (!DB20MainActivity.isCall) {
                NativeAgent.getInstance().onConnect(callGid, 0);
            }
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    }

    @Override
    public void onStop() {
        super.onStop();
        // From here until the next resume, P2P status events are ignored.
        isActyStart = false;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.db20_call_decline_btn:
                NativeAgent.getInstance();
                // Decline sends answer code 0 to the device; accept sends 1.
                NativeAgent.avAnswer(0);

                if (DB20LiveVideoFragment.isCallStatus && DB20LiveVideoFragment.onHomeKeyDown) {

                } else {
                    if (!DB20MainActivity.isCall) {
                        NativeAgent.getInstance().onDisConnect();
                    }
                }
                // Unlike the timeout, decline clears isCall whichever branch ran.
                DB20MainActivity.isCall = false;
                finish();
                break;
            case R.id.db20_call_accept_btn:
                // Marks the call event as read in the cloud; the post is asynchronous and its
                // result is not used.
                sendSetHaveRead("35", String.valueOf(timeStamp));
                NativeAgent.getInstance();
                NativeAgent.avAnswer(1);
                Intent intent = new Intent(DB20CallActivity.this, DB20MainActivity.class);
                intent.putExtra("gid", callGid);
                // Set before startActivity so the static flag is already true when
                // DB20MainActivity starts; the extra carries the same value.
                DB20MainActivity.isCall = true;
                intent.putExtra("isCall", true);

                finish();
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the JSON fields token, device_id, itemEvent and timeStamp to the cloud alarm-info URL,
     * with the token taken from the application's memory cache under Cloud_token. A JSONException
     * leaves the object partly filled and the post still goes out; an encoding failure leaves the
     * entity null and nothing is sent.
     */
    private void sendSetHaveRead(String itemEvent, String timeStamp) {
        String cloudAlarmInfoUrl = SystemUtility.getCloudSetAlarmInfoUrl();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(true);
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("token", MainApplication.getInstance().getMemoryCache().get("Cloud_token"));
            paramsJson.put("device_id", callGid);
            paramsJson.put("itemEvent", itemEvent);
            paramsJson.put("timeStamp", timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ByteArrayEntity byteArrayEntity = null;
        try {
            byteArrayEntity = new ByteArrayEntity(paramsJson.toString().getBytes("UTF-8"));
            byteArrayEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (byteArrayEntity != null) {
            client.post(DB20CallActivity.this, cloudAlarmInfoUrl, byteArrayEntity, "application/json",
                    new JsonHttpResponseHandler() {

                        // Both callbacks only defer to the base handler, so success and failure
                        // change nothing here.
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                                  JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }

                    });
        }
    }

}
