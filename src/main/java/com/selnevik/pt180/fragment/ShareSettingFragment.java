/*
 * Lets the user edit a device nickname. onCreateView reads the gid, styles the activity's shared
 * title bar, binds the name field and then requests device info. Leaving through either title
 * control sends a non-empty nickname to the server. The local account takes the new name only when
 * the server reports success. The keyboard is then hidden and the activity navigates away at once,
 * without waiting for the reply. The system back key leaves without saving.
 */
package com.selnevik.pt180.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.db20.inter.OnCallbackListener;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSettingFragment extends SettingBaseFragment {

    private static final Log LOG = Log.getLog();
    private View view;
    private FragmentManager ftm;
    private EditText deviceUsername;
    private String nickName;
    private String gid;
    private String mtimeZone;

    public ShareSettingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pt180_fragment_general_1, null);
        // The gid is read once here; onClick later uses it for the memory cache key and for the
        // rename call.
        gid = getCache().getGid();
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        initView();
        sendGetDeviceInfo();
        return view;
    }

    private void initActionTitle() {
        RelativeLayout bgLayout;
        ImageButton backBtn;

        setActionTitle();
        bgLayout = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        bgLayout.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));

        backBtn = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView leftName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
        leftName.setText(com.module.base.R.string.pt180_setting);
        leftName.setTextColor(getResources().getColor(R.color.color_1C2229));
        leftName.setOnClickListener(this);
        leftName.setVisibility(View.VISIBLE);
        backBtn.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        backBtn.setOnClickListener(this);
    }

    private void initView() {
        final RelativeLayout general_ly = (RelativeLayout) view.findViewById(R.id.general_ly);

        deviceUsername = (EditText) view.findViewById(R.id.device_username);
        // The watcher is attached before the saved nickname is set, so the initial text also
        // passes through it.
        ByteLimitWatcher watcher = new ByteLimitWatcher(deviceUsername);
        deviceUsername.addTextChangedListener(watcher);
        deviceUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, focus moves to the surrounding layout and the keyboard is hidden.
                // Returning false still lets the default editor action run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    general_ly.setFocusable(true);
                    general_ly.setFocusableInTouchMode(true);
                    general_ly.requestFocus();
                    general_ly.findFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });

        ImageView po = (ImageView) view.findViewById(R.id.imageView1);
        po.setColorFilter(getResources().getColor(R.color.textcolot));
        RelativeLayout indicatorLight = (RelativeLayout) view.findViewById(R.id.indicatorLight);
        // This screen hides the indicator light row and shows the ac_text label instead.
        indicatorLight.setVisibility(View.GONE);
        TextView acText = (TextView) view.findViewById(R.id.ac_text);
        acText.setVisibility(View.VISIBLE);
        // With no current account, the field starts empty, and leaving saves nothing unless the
        // user types a name.
        Account account = mApp.getAccount();
        if (account != null) {
            nickName = account.getNickName();
            deviceUsername.setText(nickName);
        }
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            // Both title controls share one path: save the name if present, hide the keyboard and
            // navigate away.
            case com.module.cloud.R.id.action_menuAndback_leftName:
            case com.module.cloud.R.id.action_menuAndback:
                String nickname = deviceUsername.getText().toString();
                mtimeZone = getMemoryCache().get(gid + "timezone");
                // An empty name skips the server call, so the old nickname stays.
                if (nickname != null && !nickname.isEmpty()) {
                    Account ownerAccount = mApp.getAccount();
                    if (ownerAccount != null) {
                        try {
                            // The local account name is updated only once the server accepts it.
                            SystemUtility.deviceNikeName(nickname, gid, new OnCallbackListener() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    ownerAccount.setNickName(nickname);
                                }

                                @Override
                                public void onFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                }
                            });
                        } catch (JSONException e) {
                            // A JSONException from building the request is only printed; the
                            // keyboard is still hidden and the screen still closes.
                            e.printStackTrace();
                        }
                    }
                }
                // The keyboard is hidden whether or not a save was attempted.
                imm.hideSoftInputFromWindow(deviceUsername.getWindowToken(), 0);

                // Navigation happens right away, so the success callback may run after this screen
                // is gone.
                if (PT180MainActivity.IS_PT180_H) {
                    ((PT180MainActivity) getActivity()).startFragment(0);
                } else {
                    pt180Finish();
                }

                break;
        }
    }

    /**
     * The system back key goes straight to fragment 0 and skips the nickname save done by the
     * title controls.
     */
    @Override
    public boolean onBack() {
        ((PT180MainActivity) getActivity()).startFragment(0);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
