/*
 * Finishes the DB20 access-point Wi-Fi setup when the user taps start on the success screen. The
 * click always refreshes the device list. When a device id was passed in the arguments, it also
 * queues a timezone_set request for that device and fetches the device's push ringtone over HTTP,
 * caching the index of the chosen ringtone. It then resets the static state of
 * DB20APGuideFragment, closes the hosting DB20APWifiActivity and, when
 * AddDevicesTypeFragment.isAddDB20 is set, posts a DB20WifiSetEvent. mGid is filled in onResume
 * and read by onClick and sendSetTimezone, so the click only sends device requests once the
 * fragment has resumed with arguments.
 */
package com.selnevik.db20.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.base.event.DB20WifiSetEvent;
import com.base.event.GetDeviceList;
import com.base.event.SendMessage;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.fragment.AddDevicesTypeFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20SetWifiSuccessfullyFragment extends Fragment implements View.OnClickListener{
    private static final Log LOG = Log.getLog();
    /**
     * Host activity, cast in onCreateView; the host must be a DB20APWifiActivity or the cast
     * throws ClassCastException.
     */
    private DB20APWifiActivity apActivity;
    private View view;
    private FragmentManager ftm;
    private Button retry;
    private Button start;
    private Button cancel;
    private String timeZoneID;
    private ProgressBar progressBar1;
    /**
     * Device id from the "deviceId" argument; it stays null when no arguments were set, which
     * makes onClick skip the timezone and ringtone requests.
     */
    private String mGid;

    /**
     * Inflates without a parent, keeps the fragment manager and host activity, and wires the start
     * button to this fragment's onClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ftm = getActivity().getSupportFragmentManager();

        view = inflater.inflate(R.layout.db20_frag_setwifisuccessfully, null);
        apActivity = (DB20APWifiActivity) getActivity();
        start = (Button) view.findViewById(R.id.star_tbtn);
        start.setOnClickListener(this);
        return  view;
    }

    /**
     * Reads the device id on every resume; without arguments mGid keeps whatever value it already
     * had.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            mGid = getArguments().getString("deviceId");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.star_tbtn) {
            // The cached account credentials are reused for both the device-list refresh and the
            // ringtone query.
            String username = MainApplication.getInstance().getCache().getUsername();
            String selnevikPass = MainApplication.getInstance().getCache().getPassword();
            // Posted whether or not a device id is known, so the device list is refreshed however
            // the flow ends.
            EventBusFactory.getInstance().postDelayed(new GetDeviceList(getActivity(), username, selnevikPass), 200);

            // Both device requests need a device id; a null or empty mGid skips them.
            if (!TextUtils.isEmpty(mGid)){
                Log.e("tag","gid = " + mGid);
                // The phone's default zone id, for example "Europe/Oslo", is the value the device
                // is asked to adopt.
                timeZoneID = TimeZone.getDefault().getID();
                sendSetTimezone(timeZoneID);

                sendGetPsbInfo(username, selnevikPass, mGid);
            }

            // These fields are static, so they outlive the activity finished next; they are set
            // back to pageCount 1, AP 0 and isSetAp false for the guide's next use.
            DB20APGuideFragment.pageCount = 1;
            DB20APGuideFragment.AP = 0;
            DB20APGuideFragment.isSetAp = false;
            apActivity.finish();

            LOG.e("isAddDB20..............." + AddDevicesTypeFragment.isAddDB20);
            // The DB20WifiSetEvent is posted only when the add-device screen set isAddDB20, 100 ms
            // after the activity was asked to finish.
            if (AddDevicesTypeFragment.isAddDB20){
                EventBusFactory.getInstance().postDelayed(new DB20WifiSetEvent(), 100);
            }
        }
    }

    /**
     * 时间同步
     *
     * @param seletimeZoneID
     */
    public void sendSetTimezone(String seletimeZoneID) {
        // Builds {"action":"timezone_set","timezone":<id>}; buildMessage wraps it and doSendChat
        // queues it for mGid, posting nothing if mGid is null.
        JSONObject jsonObject0 = new JSONObject();
        try {
            jsonObject0.put("action", "timezone_set");
            jsonObject0.put("timezone", seletimeZoneID);
        } catch (Exception e) {

        }
        String msg = buildMessage(jsonObject0);
        doSendChat(mGid, msg);
    }

    /**
     * 构建App通知消息
     *
     * @param msg
     * @return
     */
    private String buildMessage(JSONObject msg) {
        // Wraps a request as {"message":{"request":<msg>,"subject":"video"}}. For example,
        // Europe/Oslo gives
        // {"message":{"request":{"action":"timezone_set","timezone":"Europe/Oslo"},"subject":"video"}},
        // though org.json does not fix the key order.
        JSONObject out = new JSONObject();
        JSONObject message = new JSONObject();
        try {
            message.put("request", msg);
            message.put("subject", "video");
            out.put("message", message);
        } catch (Exception e) {

        }
        return out.toString();
    }

    /**
     * Queues a SendMessage for the device 100 ms later; a null id or message posts nothing.
     */
    protected void doSendChat(String gid, String jsonString) {
        if (gid != null && jsonString != null) {
            EventBusFactory.getInstance().postDelayed(new SendMessage(gid, jsonString), 100L);
        }
    }

    /**
     * 拿APP推送信息铃声
     */
    private void sendGetPsbInfo(String username, String password, final String gid) {
        // The query URL is built from the user name and the device id.
        final String url = SystemUtility.getPsbInfo2(username, gid);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        try {
            // The password is URL-encoded as UTF-8 before it goes into a header; UTF-8 is always
            // supported, so the catch does not run in practice and would leave the raw password in
            // place.
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Credentials travel in the dcsn header, not in the URL.
        asyncHttpClient.addHeader("dcsn", password);
        asyncHttpClient.setURLEncodingEnabled(true);
        // Asynchronous GET whose result only updates the cache, so nothing waits on it; failures
        // are ignored.
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A success reply without a body is dropped.
                if (responseBody == null) {
                    return;
                }
                // Decoded with the platform default charset, which is UTF-8 on Android.
                String response = new String(responseBody);
                Response(response, gid);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Parses the ringtone reply and stores, under gid, the position 0 to 5 of the tone among the
     * six localized ringtone names.
     */
    private void Response(String response, String gid) {
        try {
            JSONObject object = new JSONObject(response);
            // getString throws JSONException when "status" is missing, which lands in the catch
            // below with nothing cached.
            String status = object.getString("status");
            if (status != null) {
                // A status of "467" stops here; any other value goes on to read "data".
                if (status.equals("467")) {
                    return;
                }
            }
            // getJSONArray throws when "data" is missing or not an array; only the first element
            // is used.
            JSONArray arr = object.getJSONArray("data");
            if (arr != null && arr.length() > 0) {
                JSONObject object_2 = arr.getJSONObject(0);
                String tone = object_2.optString("tone", "");
                String deviceID = object_2.optString("deviceID", "");
                String sources[] = null;
                // The reply can arrive after apActivity.finish(), so the names are read through
                // the activity's resources rather than the fragment's. Without an activity, empty
                // names are used instead.
                if (apActivity != null) {
                    sources = new String[]{
                            apActivity.getString(com.module.base.R.string.db20_set_notification_ringtone),
                            apActivity.getString(com.module.base.R.string.db20_set_notification_doorbell1),
                            apActivity.getString(com.module.base.R.string.db20_set_notification_doorbell2),
                            apActivity.getString(com.module.base.R.string.db20_set_notification_doorbell3),
                            apActivity.getString(com.module.base.R.string.db20_set_notification_doorbell4),
                            apActivity.getString(com.module.base.R.string.db20_set_notification_doorbell5)};
                } else {
                    sources = new String[]{"", "", "", "", "", "", ""};
                }
                // Only a reply for the same device is cached, so it cannot overwrite another
                // device's entry.
                if (deviceID.equals(gid)) {
                    // optString already returns "" for a missing tone, so an absent tone becomes
                    // the first name and caches index 0.
                    if (tone == null || tone.length() == 0) {
                        tone = sources[0];
                    }

                    // Maps the tone name to its position; a name matching none of the six also
                    // keeps 0. For example, a tone equal to the doorbell3 string gives i = 3,
                    // stored as "3".
                    int i = 0;
                    if (tone.equals(sources[0])) {
                        i = 0;
                    } else if (tone.equals(sources[1])) {
                        i = 1;
                    } else if (tone.equals(sources[2])) {
                        i = 2;
                    } else if (tone.equals(sources[3])) {
                        i = 3;
                    } else if (tone.equals(sources[4])) {
                        i = 4;
                    } else if (tone.equals(sources[5])) {
                        i = 5;
                    }
                    MainApplication.getInstance().getCache().setPusMsgRingtone(gid, i + "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
