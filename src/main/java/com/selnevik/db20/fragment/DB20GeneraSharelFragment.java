/*
 * Shows a device's general settings screen: its nickname, a choice among six notification tones,
 * and remote- and fingerprint-unlock switches. onCreateView styles the activity's shared title bar
 * and binds the layout, restoring the nickname from the app's account and the tone index from the
 * memory cache under gid plus "ring_index". Clicks from the title bar and the rows all route
 * through onClick. The right title button sends a changed nickname to the server while a
 * full-screen progress dialog is shown. Picking a tone moves the check mark and previews the sound
 * through a single MediaPlayer, which is released whenever the preview is replaced, the list
 * closes or the fragment stops.
 */
package com.selnevik.db20.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.RecvIOCtrlRESP;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.inter.OnCallbackListener;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits gid, mApp, mContext and the memory cache used here, and serves as the click listener
 * for its own views and the title bar buttons.
 */
public class DB20GeneraSharelFragment extends DB20SettingBaseFragment {
    /**
     * The volume is the same for all sounds
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Preview player; at most one exists. Each path that replaces or ends it (playMusic,
     * hidePromptList, onStop) stops, releases and nulls it, so the next preview builds a fresh
     * one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set by initBeepSound from the ringer mode; stopSoundAndVibrate stops the player only when
     * this is true.
     */
    private boolean playBeep;
    /**
     * Rewinds a finished preview so the prepared player sits at its start; the parameter shadows
     * the field of the same name.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            mediaPlayer.seekTo(0);
        }
    };
    private static Log LOG = Log.getLog();
    private View view;
    /**
     * Raw sounds indexed by tone position: 0 is the classic ringtone and 1 to 5 the doorbell
     * sounds, in the same order as iv_list and prompt_value, so position 3 (silk) plays doorbell3.
     */
    private static Integer[] sound = {R.raw.ringtone1, com.module.wdb80.R.raw.doorbell1,
                                      com.module.wdb80.R.raw.doorbell2, com.module.wdb80.R.raw.doorbell3,
                                      com.module.wdb80.R.raw.doorbell4, com.module.wdb80.R.raw.doorbell5};
    private RelativeLayout wave_rl, hello_rl, silk_rl,  warning_rl, woof_rl, ringtone_rl, ringtone_set_rl;
    private ImageView wave_iv, hello_iv, silk_iv,  warning_iv, woof_iv, ringtone_iv;
    private LinearLayout prompt_tone_ly;
    private View yeyincang;
    private LinearLayout generalLinearResetPassword;
    private EditText deviceUsername;
    private ImageView name_del, generalImageName;
    private SwitchButton remoteUnlock, fingerprintUnlock;
    private TextView actionCenterName, prompt_tone_tv, mBatteryShow;
    private String[] prompt_value;
    private String mtimeZone;
    private Dialog build;
    private FragmentManager ftm;
    private String name;
    //提示音ListView是否显示
    private boolean isTone = false;
    /**
     * Check-mark images in tone order; showImageByPosition makes only the entry at the chosen
     * index visible.
     */
    private List<ImageView> iv_list  = new ArrayList<ImageView>();
    //在ImageView上显示的下标
    private int prompt_index =0;

    private boolean isNameEditable = false;
    private String batteryNum;
    private boolean batteryBool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent and kept in a field, because findViews, the editor listener
        // and onClick look up children or the window token through it.
        view = inflater.inflate(R.layout.db20_frag_general_share, null);
        // The activity's support fragment manager, used to leave this screen both from the back
        // button and after a successful rename.
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        initActionTitle();
        hideMainBottom();
        findViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume from the cache key gid plus "timezone"; showEdit(false) also
        // returns the name field to read-only each time.
        mtimeZone = getMemoryCache().get(gid + "timezone");
        showEdit(false);
        getBattery1();
    }

    public void getBattery1() {
    }

    private void initActionTitle() {
        setActionTitle();
        // The title bar belongs to the hosting activity, so its views are found through
        // getActivity() and re-styled each time this view is created; both buttons report to
        // onClick.
        ImageButton backbtn = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        RelativeLayout rl_bg = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        rl_bg.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        backbtn.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        TextView tv_title = (TextView) getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
        tv_title.setText(com.module.base.R.string.db20_general);
        tv_title.setTextColor(getResources().getColor(R.color.color_1C2229));
        tv_title.setVisibility(View.VISIBLE);
        backbtn.setOnClickListener(this);
        ImageButton rightbtn = (ImageButton) getActivity().findViewById(R.id.db20_action_right_right_image);
        rightbtn.setImageResource(R.drawable.de20_setting_choice);
        rightbtn.setVisibility(View.VISIBLE);
        rightbtn.setOnClickListener(this);
    }

    private void findViews() {
        //提示音切换控件
        ringtone_set_rl = (RelativeLayout) view.findViewById(R.id.prompt_tone_rl);
        prompt_tone_ly = (LinearLayout) view.findViewById(R.id.prompt_tone_ly);
        prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);
        //提示音列表按钮
        wave_rl = (RelativeLayout) view.findViewById(R.id.wave_rl);
        wave_iv = (ImageView) view.findViewById(R.id.wave_iv);
        hello_rl = (RelativeLayout) view.findViewById(R.id.hello_rl);
        hello_iv = (ImageView) view.findViewById(R.id.hello_iv);
        silk_rl = (RelativeLayout) view.findViewById(R.id.silk_rl);
        silk_iv = (ImageView) view.findViewById(R.id.silk_iv);
        warning_rl = (RelativeLayout) view.findViewById(R.id.warning_rl);
        warning_iv = (ImageView) view.findViewById(R.id.warning_iv);
        woof_iv = (ImageView) view.findViewById(R.id.woof_iv);
        woof_rl = (RelativeLayout) view.findViewById(R.id.woof_rl);
        ringtone_rl = (RelativeLayout) view.findViewById(R.id.ringtone_rl);
        ringtone_iv = (ImageView) view.findViewById(R.id.ringtone_iv);
        wave_rl.setOnClickListener(this);
        hello_rl.setOnClickListener(this);
        silk_rl.setOnClickListener(this);
        ringtone_set_rl.setOnClickListener(this);
        warning_rl.setOnClickListener(this);
        woof_rl.setOnClickListener(this);
        ringtone_rl.setOnClickListener(this);
        prompt_tone_ly.setVisibility(View.GONE);
        // Cleared first because findViews runs on every onCreateView. Without this, images from an
        // earlier view would stay at indexes 0 to 5 and get(position) would never reach the new
        // ones.
        iv_list.clear();
        iv_list.add(ringtone_iv);
        iv_list.add(wave_iv);
        iv_list.add(hello_iv);
        iv_list.add(silk_iv);
        iv_list.add(warning_iv);
        iv_list.add(woof_iv);
        // Labels in the same tone order as iv_list and sound; showImageByPosition writes
        // prompt_value[index] into prompt_tone_tv.
        prompt_value = new String[]{
                this.getString(com.module.base.R.string.db20_set_notification_ringtone),
                this.getString(com.module.base.R.string.db20_set_notification_doorbell1),
                this.getString(com.module.base.R.string.db20_set_notification_doorbell2),
                this.getString(com.module.base.R.string.db20_set_notification_doorbell3),
                this.getString(com.module.base.R.string.db20_set_notification_doorbell4),
                this.getString(com.module.base.R.string.db20_set_notification_doorbell5)};


        //远程授权控件
        yeyincang = view.findViewById(R.id.yeyincang);
        // Hidden until the remote-unlock switch is checked, which shows it together with the
        // reset-password row.
        yeyincang.setVisibility(View.GONE);
        deviceUsername = (EditText) view.findViewById(R.id.device_username);
        generalLinearResetPassword = (LinearLayout) view.findViewById(R.id.generalLinearResetPassword);
        remoteUnlock = (SwitchButton) view.findViewById(R.id.remoteUnlockToggle);
        fingerprintUnlock = (SwitchButton) view.findViewById(R.id.fingerprintUnlockToggle);

        //电池电量
        mBatteryShow = (TextView) view.findViewById(R.id.generalBatteryShow);
        //修改设备名称控件
        generalImageName = (ImageView) view.findViewById(R.id.generalImageName);
        generalImageName.setOnClickListener(this);
        name_del = (ImageView) view.findViewById(R.id.general_delete_name);
        name_del.setOnClickListener(this);
        setListener();

        // The nickname comes from the app's current account and is also kept in the name field,
        // which the confirm button compares against to decide whether anything changed.
        name = mApp.getAccount().getNickName();
        if (!TextUtils.isEmpty(name)) {
            deviceUsername.setText(name);
        } else {
            deviceUsername.setHint(R.string.selnevik_main_add_device_db20);
        }
        // Pressing Done on the keyboard hides it and leaves edit mode; returning false lets the
        // default editor-action handling run as well.
        deviceUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                    }
                    showEdit(false);
                }
                return false;
            }
        });
        // The stored index must parse as a whole number from 0 to 5. A non-numeric value makes
        // parseInt throw and an out-of-range one fails in showImageByPosition; a missing or empty
        // value selects 0, the classic ringtone.
        String ring_index = mMemoryCache.get(gid+"ring_index");
        if (TextUtils.isEmpty(ring_index)){
            prompt_index = 0;
        }else{
            prompt_index = Integer.parseInt(ring_index);
        }
        // Restores the check mark and label only; no sound plays here.
        showImageByPosition(prompt_index);
        LOG.e("ring_index ============== "+ ring_index);

    }

    //设置中的各个控件的各种点击事件的处理
    @Override
    public void onClick(View v) {
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            //标题上的左侧返回按键
            case R.id.db20_action_menuAndback: {
                ftm.popBackStack();
            }
            break;
            //标题上的右侧确认按键
            case R.id.db20_action_right_right_image: {
                // This local name shadows the field. The request is sent only when the text is
                // non-empty, differs from the nickname read when the view was built, and an
                // account exists.
                final String name = deviceUsername.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    if (!TextUtils.equals(name, this.name)) {
                        Log.e("tag", "start to modify the name");
                        final Account account = mApp.getAccount();
                        String mygid = gid;
                        if (account != null) {
                            try {
                                // Asynchronous server call carrying the new name and the device
                                // gid; a JSONException thrown while building it is only printed.
                                SystemUtility.deviceNikeName(name, mygid, new OnCallbackListener() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        // The account's nickname is set only once the server accepts the new name.
                                        account.setNickName(name);
                                        if (build != null) {
                                            build.dismiss();
                                        }
                                        // Leaves this screen only after the server accepted the
                                        // rename.
                                        ftm.popBackStack();
                                    }

                                    @Override
                                    public void onFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        // On failure the dialog closes and the screen stays, with
                                        // the typed name still in the field.
                                        if (build != null) {
                                            build.dismiss();
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                inputMgr.hideSoftInputFromWindow(deviceUsername.getWindowToken(), 0); //强制隐藏键盘
                // showBuild runs after the keyboard is hidden; the callbacks above close the
                // dialog through the build field.
                showBuild();
            }
            break;
            //修改设备名称控件,处理显示状态
            case R.id.generalImageName: {
                // Toggles the soft keyboard and makes the name field editable with the cursor
                // after the existing text.
                inputMgr.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0); // 强制显示键盘
                showEdit(true);
            }
            break;
            //删除设备名称
            case R.id.general_delete_name: {
                deviceUsername.setText("");
            }
            break;
            //水波：提示音选择框
            case R.id.wave_rl:
                // Each tone row first moves the check mark and label to its index, then playMusic
                // previews prompt_index, so the sound matches the row just tapped; wave is index 1
                // and plays doorbell1.
                showImageByPosition(1);
                playMusic();
                break;
            //提示音切换控件
            case R.id.prompt_tone_rl:
                // Opens the tone list when it is closed, and closes it, stopping any preview, when
                // it is open.
                hidePromptList();
                break;
            //HELLO  2
            case R.id.hello_rl:
                showImageByPosition(2);
                playMusic();
                break;
            case R.id.silk_rl:
                showImageByPosition(3);
                playMusic();
                break;
            case R.id.warning_rl:
                showImageByPosition(4);
                playMusic();
                break;
            case R.id.woof_rl:
                showImageByPosition(5);
                playMusic();
                break;
            //经典:铃声
            case R.id.ringtone_rl:
                showImageByPosition(0);
                playMusic();
                break;
            default:
                break;
        }
    }

    //根据要显示的下标进行居文本和选择图表的设置
    private int showImageByPosition(int position) {
        // Stores the index so playMusic previews the same tone; position must be 0 to 5, the size
        // of iv_list and prompt_value.
        prompt_index = position;
        prompt_tone_tv.setText(prompt_value[prompt_index]);
        // Hides every mark rather than tracking the previous one, so exactly one stays visible;
        // INVISIBLE keeps each row's layout unchanged.
        for (ImageView view : iv_list ){
            view.setVisibility(View.INVISIBLE);
        }
        iv_list.get(position).setVisibility(View.VISIBLE);
        return position;
    }
    //播放音乐
    private void playMusic(){
        // Any player left from an earlier preview is stopped and released first, so
        // initBeepSound's null check lets it build a new player for the new index.
        if (mediaPlayer!=null){
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        initBeepSound(prompt_index);
    }
    //切换提示音列表的显示与隐藏
    private void hidePromptList(){
        // isTone records whether the list is open. While it is open, the selected-tone label is
        // INVISIBLE, so it keeps its space in the row.
        if(!isTone){
            prompt_tone_ly.setVisibility(View.VISIBLE);
            prompt_tone_tv.setVisibility(View.INVISIBLE);
        }else{
            prompt_tone_ly.setVisibility(View.GONE);
            prompt_tone_tv.setVisibility(View.VISIBLE);
            // Closing the list also ends any preview, so sound does not continue after the choices
            // are hidden.
            if (mediaPlayer!=null){
                stopSoundAndVibrate();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        isTone =!isTone;
    }
    //关闭提示音
    private void stopSoundAndVibrate() {
        // The player is stopped only when it exists and initBeepSound allowed playback; callers
        // release it afterwards either way.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }
    //显示可编辑样式
    private void showEdit(boolean isEdit) {
        // Edit mode enables and focuses the field, moves the cursor to the end of the current text
        // and swaps the edit icon for the clear icon; read mode disables the field and swaps them
        // back.
        if (isEdit) {
            isNameEditable = true;
            deviceUsername.setEnabled(true);
            deviceUsername.requestFocus();
            deviceUsername.findFocus();
            deviceUsername.setSelection(deviceUsername.getText().length());
            name_del.setVisibility(View.VISIBLE);
            generalImageName.setVisibility(View.GONE);
        } else {
            isNameEditable = false;
            deviceUsername.setEnabled(false);
            name_del.setVisibility(View.GONE);
            generalImageName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the remote-unlock switch has behaviour. Checking it reveals the reset-password row and
     * opens a credentials dialog; unchecking hides the row again.
     */
    private void setListener() {
        remoteUnlock.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    generalLinearResetPassword.setVisibility(View.VISIBLE);
                    yeyincang.setVisibility(View.VISIBLE);
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.change_possword, null);
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    // An EditText is set as the dialog view before show, so the window is created
                    // as one that takes text input. setContentView after show then replaces the
                    // whole window content with the inflated layout.
                    EditText editText = new EditText(getActivity());
                    dialog.setView(editText);
                    dialog.show();
                    dialog.getWindow().setContentView(linearLayout);
                    final Button cancel = (Button) linearLayout.findViewById(com.module.base.R.id.btn_cancel);
                    Button sure_btn = (Button) linearLayout.findViewById(com.module.base.R.id.btn_ok);
                    final EditText username = (EditText) linearLayout.findViewById(R.id.et_email);
                    final EditText password = (EditText) linearLayout.findViewById(R.id.et_password);

                    sure_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String email = username.getText().toString().trim();
                            String passwords = password.getText().toString().trim();
                            // Hides the keyboard before dismissing the dialog.
                            InputMethodManager inputMgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMgr.isActive()) {
                                inputMgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); //强制隐藏键盘
                            }
                            dialog.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    generalLinearResetPassword.setVisibility(View.GONE);
                    yeyincang.setVisibility(View.GONE);
                }
            }
        });
        fingerprintUnlock.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    @Override
    public void onEventMainThread(RecvIOCtrlRESP response){
    }

    /**
     * Playback is skipped when the ringer is silent or on vibrate. With a normal ringer, a new
     * player is built only when none exists, and whichever player results is started.
     */
    private void initBeepSound(int index) {
        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        if (playBeep && mediaPlayer == null) {
            // Play on the music stream.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // The player uses the music stream, the same stream set as the volume-control stream
            // just above, so the hardware volume keys change the preview's loudness.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file;
            try {
                // Raw resources sit inside the package file, so the descriptor comes with the
                // start offset and length that setDataSource needs. It is closed in finally once
                // the data source is set, whether or not that call throws.
                file = getResources().openRawResourceFd(sound[index]);
                try {
                    mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                } finally {
                    file.close();
                }
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.setLooping(false);
                // prepare is synchronous, so the tone is ready to start when it returns.
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed load or prepare discards the player. mediaPlayer is then null, so the
                // start below is skipped and the next tap tries again.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        if (playBeep&&mediaPlayer!=null){
            mediaPlayer.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen returns the name field to read-only and ends any preview, releasing
        // the player.
        showEdit(false);
        if (mediaPlayer != null) {
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showBuild() {
        // Only one progress dialog is kept: an earlier one is dismissed before the new one
        // replaces it in the field the rename callbacks dismiss.
        if (build != null) {
            build.dismiss();
            build = null;
        }
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        // Fills the screen, and touches outside do not close it, so it ends through a rename
        // callback or its cancel button.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView mEditOut_middle = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        ProgressBar progressBar = (ProgressBar) build.findViewById(com.module.base.R.id.step3_progressBar);
        ProgressBar progressBar_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        progressBar.setVisibility(View.VISIBLE);
        // Only the first progress bar is shown; the second stays hidden.
        progressBar_conn.setVisibility(View.GONE);
        progressBar_conn.setMax(60);
        Button button = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        button.setBackgroundResource(com.module.base.R.drawable.db20_button_blue_selector);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }
}
