/*
 * Runs the sign-in screen. It plays a looping background video and animates the logo, then either
 * signs in with credentials remembered in the application cache or shows a welcome panel from
 * which the user opens the login form. A login passes through a main-thread Handler: LoginCheck or
 * the end of the intro animation calls startRequest, which posts LOGIN_SIN, which calls
 * sendUserLogin. responseMsg parses the reply, and on success posts a GetDeviceList event whose
 * DeviceListEvent reply makes onEventMainThread open MainActivity. A ten-second runnable falls
 * back to the login form if no reply arrives, and the fields email, pwd, isStop and isNotification
 * are shared across these callbacks.
 */
package com.selnevik.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.database.SelnevikManager;
import com.base.event.DeviceListEvent;
import com.base.event.GetDeviceList;
import com.base.event.LoginUserEvent;
import com.base.mqttServer.PushMsgService;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.AppManager;
import com.selnevik.MainApplication;
import com.selnevik.PermissionUtils;
import com.selnevik.SystemUtility;
import com.selnevik.db20.bean.SimplePlayer;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LoginActivity.java
 * The activity is login page; When logging in successfully, it will got MianActivity.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private static final Log LOG = Log.getLog();

    /**
     * Lets a hosting component take over the back key: when one is set, onKeyDown returns its
     * onBack() result instead of running the double-press exit logic.
     */
    public interface OnBackClickListener {
        boolean onBack();
    }

    private static final int REQUEST_ACCOUNT_PICKER = 2;
    private static final int REQUEST_AUTHORIZATION = 1;
    /**
     * Message codes handled by the handler below: LOGIN_SIN sends the login request, LOGIN_AGAIN
     * checks the token before showing the progress state, and LOGIN_START shows the login form.
     */
    private static final int LOGIN_SIN = 0;
    private static final int LOGIN_AGAIN = 1;
    private static final int LOGIN_START = 2;

    private TranslateAnimation mTopTranslateanimation;
    private AlphaAnimation disappearAnimation;
    private VideoView customVideoView;
    private MainApplication mApp;
    private SimplePlayer player;
    private EditText loginEditEmail;
    private EditText loginEditPass;
    private TextView loginForgetpwd;
    private TextView loginLost_moblie;
    private TextView signUp_tv;
    private String mLoginPwd;
    private String mLoginEmail;
    private LinearLayout Login_btn_layout;
    private LinearLayout progressBarlayout;
    private RelativeLayout Login_sigin;
    private RelativeLayout Login_welcome;
    private ImageView selnevikIcon;
    private RelativeLayout selnevik_login_rel;
    private ImageView mNameClear;
    private ImageView smanoslogo;
    private Button siginBtn;
    private OnBackClickListener onBackClickListener;
    /**
     * Time of the first back press in the current three-second window and the number of presses
     * counted in it; see onKeyDown.
     */
    private long t0 = 0;
    private int clicks = 0;
    private CheckBox loginSaveCheckbox;
    /**
     * True while the password is masked, so the next eye tap reveals it; onResume resets it to
     * true together with the masked input type.
     */
    private boolean isChecked = false;
    private ImageView btn_eye;
    private Button loginBtnLogin;
    /**
     * Credentials used by the login request and by GetDeviceList; set from the cache on auto-login
     * and from the text fields in LoginCheck.
     */
    private String pwd;
    private String email;
    /**
     * Set in onStop and cleared in onResume and onDestroy; while true, DeviceListEvent replies are
     * ignored, and returning to the screen reopens the login form.
     */
    private boolean isStop = false;
    /**
     * Set once onEventMainThread has launched MainActivity, so a repeated device list reply does
     * not rerun the notification branch.
     */
    private boolean isNotification = false;
    private FrameLayout login_fl;
    /**
     * Notification data (device id, time zone, timestamps, event item) taken from the launching or
     * a new intent; the device id is dropped when the user clears the email or auto-login is not
     * possible.
     */
    private String deviceIDNotif;
    private String timeZone;
    protected static final int REQUEST_CODE_RESOLUTION = 1;
    private Long db20TimeStamp;
    private Long db20PhoneTime;
    private String itemEvent;
    /**
     * Created on the main thread, so every message runs there only after the posting method has
     * returned. LOGIN_SIN arms the ten-second fallback first, then clears
     * MainApplication.AccountManager before the request is sent.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_SIN:
                    // If neither response callback removes this runnable within 10000 ms, it posts
                    // LOGIN_START and the login form replaces the progress view.
                    handler.postDelayed(runnable, 10000);
                    MainApplication.AccountManager.clear();
                    sendUserLogin(email, pwd);
                    break;
                case LOGIN_AGAIN:
                    // Moves to the progress state only when SystemUtility.checkLoginToke() returns
                    // true; otherwise the message has no effect.
                    if (SystemUtility.checkLoginToke())
                        startRequest();
                    break;
                case LOGIN_START:
                    startLogin();
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Fallback timer body; it only posts LOGIN_START, so startLogin still runs through the
     * handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(LOGIN_START);
        }
    };

    /**
     * Starts the push service, sets up the views and the intro animations, and logs in
     * automatically when the credentials are remembered.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with AppManager and with the event bus so onEventMainThread and onEvent
        // receive events; the bus registration is undone in onDestroy.
        AppManager.getAppManager().addActivity(this);
        EventBusFactory.getInstance().register(this);
        // Must precede setContentView; the platform rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.selnevik_login_activity);
        // Static reference to this activity used by SystemUtility helpers; LoginCheck sets it
        // again before each manual login.
        SystemUtility.activity = this;
        isStop = false;
        if (mApp == null) {
            mApp = (MainApplication) getApplication();
        }
        Intent intent = new Intent(this, PushMsgService.class);
        // From API 26 the service is started through startForegroundService, which requires the
        // service to call startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= 26) {
            this.startForegroundService(intent);
        } else {
            startService(intent);
        }

        // findViews must run after setContentView because it looks up views in the inflated
        // layout; it also creates the video player that onResume plays.
        findViews();
        mApp.getCache().setSignUpEnabled(true);
        // Slides the icon up from 20% of the parent's height below its place to its final place;
        // fill-after keeps it at the end position.
        mTopTranslateanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.2f, Animation.RELATIVE_TO_PARENT, 0.0f);
        mTopTranslateanimation.setRepeatMode(Animation.REVERSE);
        mTopTranslateanimation.setFillAfter(true);
        selnevikIcon.setAnimation(mTopTranslateanimation);
        // Fades the lower logo from opaque to transparent over four seconds; its listener hides
        // the logo once the fade ends.
        disappearAnimation = new AlphaAnimation(1.0f, 0.0f);
        disappearAnimation.setDuration(4000);
        smanoslogo.setAnimation(disappearAnimation);
        disappearAnimation.startNow();
        Bundle bundle = getIntent().getExtras();

        // Any extras, such as those of a notification launch, shorten the intro to 500 ms instead
        // of 1500 ms; missing long extras default to 0.
        if (bundle != null) {
            this.deviceIDNotif = bundle.getString("notificationGid");
            this.timeZone = bundle.getString("timeZone");
            this.db20TimeStamp = bundle.getLong("timeStamp", 0);
            this.db20PhoneTime = bundle.getLong("phoneTime", 0);
            this.itemEvent = bundle.getString("itemEvent");
            mTopTranslateanimation.setDuration(500);
        } else {
            mTopTranslateanimation.setDuration(1500);
        }

        mTopTranslateanimation.startNow();
        // Auto-login waits for the icon animation to end.
        mTopTranslateanimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Auto-login runs only when remember is on and both the cached email and the
                // cached password are non-empty, and isImportance records which case happened.
                // Otherwise the notification device id is dropped and runtime permissions are
                // requested, so permissions are only asked on this branch.
                if (mApp.getCache().isRemember()) {
                    email = mApp.getCache().getUsername();
                    pwd = mApp.getCache().getPassword();

                    // 如果记住密码且存在邮箱和密码，则登录
                    if (pwd != null && !pwd.isEmpty() && email != null && !email.isEmpty()) {
                        loginEditEmail.setText(email);
                        loginEditPass.setText(pwd);
                        // startRequest reads the email and pwd fields set just above, not the text
                        // boxes.
                        startRequest();
                        MainApplication.isImportance = true;
                    } else {
                        deviceIDNotif = null;
                        MainApplication.isImportance = false;
                        PermissionUtils.onRequestPermissions(LoginActivity.this);
                    }
                } else {
                    deviceIDNotif = null;
                    MainApplication.isImportance = false;
                    PermissionUtils.onRequestPermissions(LoginActivity.this);
                }
            }
        });

        disappearAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                smanoslogo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                smanoslogo.setVisibility(View.GONE);
            }
        });

        // Fetches the Firebase messaging token asynchronously; only a successful result is written
        // to the CM cache, and a failure stores nothing.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {

                if (task.isSuccessful()) {
                    String token = task.getResult().getToken();
                    CM.Companion.getMCache().setFCMToken(token);
                    LOG.e("fcm", "fcm ======>>>> " + token);
                }

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the notification data when this existing instance is relaunched; getIntent() is
        // not updated here, so onResume still reads "tlag" from the first intent.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            this.deviceIDNotif = bundle.getString("notificationGid");
            this.timeZone = bundle.getString("timeZone");
            this.db20TimeStamp = bundle.getLong("timeStamp", 0);
            this.db20PhoneTime = bundle.getLong("phoneTime", 0);
            this.itemEvent = bundle.getString("itemEvent");
        }
    }

    /**
     * When reply be on this activity, check the state of login page.
     */
    @Override
    public void onResume() {
        // Records this screen as the current one for the push code in SystemUy, then restarts the
        // background video.
        SystemUy.pushActivity = LoginActivity.class.getCanonicalName();
        player.play();
        super.onResume();
        // Each resume masks the password again, keeping isChecked = true in step with the
        // closed-eye icon; the selection puts the cursor back at the end after the input type
        // change.
        isChecked = true;
        this.loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.loginEditPass.setTypeface(loginEditEmail.getTypeface());
        this.btn_eye.setImageResource(R.drawable.selnevik_eye_hide);
        this.loginEditPass.setSelection(this.loginEditPass.getText().toString().length());

        // 显示欢迎页
        this.login_fl.setVisibility(View.GONE);
        // The welcome panel is the default. The form is shown instead after a stop (isStop) or
        // when the launching intent carries tlag "1".
        startWelcome();

        String tlag = getIntent().getStringExtra("tlag");
        if (isStop || (tlag!=null&&tlag.equals("1"))) {

            startLogin();
        }
        isStop = false;
        // A pending deleteSuccess flag forces the welcome panel, even if the form was just opened
        // above, and the flag is consumed here.
        if (SystemUy.deleteSuccess) {
            startWelcome();
            SystemUy.deleteSuccess = false;
        }
    }

    // init the views
    private void findViews() {
        // Binds the views, hides the welcome, form, progress and bottom-button panels, and routes
        // clicks to onClick. Panel visibility is later driven by startWelcome, startLogin and
        // startRequest.
        LinearLayout loginEmailPwdLl = (LinearLayout) findViewById(R.id.login_email_pwd_ll);
        loginEmailPwdLl.setBackgroundColor(getResources().getColor(R.color.login_email_pwd_back));
        customVideoView = (VideoView) findViewById(R.id.videoview);

        Login_welcome = (RelativeLayout) findViewById(R.id.login_welcome_rl);
        Login_sigin = (RelativeLayout) findViewById(R.id.login_in_rl);
        selnevik_login_rel = (RelativeLayout) findViewById(R.id.selnevik_login_rel);

        Login_sigin.setVisibility(View.GONE);
        Login_welcome.setVisibility(View.GONE);
        smanoslogo = (ImageView) findViewById(R.id.selnevik_logo);
        selnevikIcon = (ImageView) findViewById(R.id.selnevik_icon);
        progressBarlayout = (LinearLayout) findViewById(R.id.bootm_ProgressBar);
        progressBarlayout.setVisibility(View.GONE);
        signUp_tv = (TextView) findViewById(R.id.signUp);
        signUp_tv.setOnClickListener(this);
        signUp_tv.setVisibility(View.VISIBLE);
        siginBtn = (Button) findViewById(R.id.login_btn);
        siginBtn.setOnClickListener(this);
        siginBtn.setVisibility(View.VISIBLE);
        Login_btn_layout = (LinearLayout) findViewById(R.id.bootm);
        Login_btn_layout.setVisibility(View.GONE);
        btn_eye = (ImageView) findViewById(R.id.btn_eye);
        btn_eye.setOnClickListener(this);
        loginBtnLogin = (Button) findViewById(R.id.loginBtnLogin);
        loginEditEmail = (EditText) findViewById(R.id.loginEditEmail);
        loginEditPass = (EditText) findViewById(R.id.loginEditPass);
        loginSaveCheckbox = (CheckBox) findViewById(R.id.loginSaveCheckbox);
        loginForgetpwd = (TextView) findViewById(R.id.loginForgetpwd);
        ImageView back_im = (ImageView) findViewById(R.id.back_im);
        loginLost_moblie = (TextView) findViewById(R.id.loginLost_Mobile);
        login_fl = (FrameLayout) findViewById(R.id.content_frame);
        loginLost_moblie.setOnClickListener(this);
        back_im.setOnClickListener(this);
        loginSaveCheckbox.setOnClickListener(this);
        loginBtnLogin.setOnClickListener(this);
        loginForgetpwd.setOnClickListener(this);
        selnevikIcon.setOnClickListener(this);
        mNameClear = (ImageView) findViewById(R.id.imageView_name_clear);
        // Clearing the email also clears the password and drops any notification device id, so
        // onEventMainThread then takes its plain branch.
        mNameClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LoginActivity.this.loginEditEmail.setText("");
                LoginActivity.this.loginEditPass.setText("");
                deviceIDNotif = null;
                mNameClear.setVisibility(View.INVISIBLE);
            }
        });

        // Shows the clear button only while the email field has text.
        loginEditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    mNameClear.setVisibility(View.VISIBLE);
                } else {
                    mNameClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

        // Done on the keyboard runs the same validation as the login button; returning false lets
        // the editor's default handling run as well.
        loginEditPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginCheck();
                }
                return false;
            }

        });
        // The key listener reports a password input type; onResume later sets the input type
        // explicitly.
        loginEditPass.setKeyListener(new DigitsKeyListener() {

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

        });

        // Plays the bundled video resource through SimplePlayer; onCompletion starts it again, so
        // it loops until onStop stops it.
        player = new SimplePlayer(this, customVideoView,
                "android.resource://" + getPackageName() + "/" + R.raw.selnevik_ic_db20_videoplay);
        player.setSimplePlayCallback(new SimplePlayer.SimplePlayCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                player.play();
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }
        });

    }

    /**
     * Focuses the field and asks the given activity's window to keep the soft keyboard visible.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatch for every view that registered this activity as its listener in findViews.
        switch (v.getId()) {
            case R.id.loginForgetpwd:
                // The forgot-password and sign-up links open the same SignUpEmailActivity. This
                // path sets the signUpEnabled flag to false, and startLogin sets it back to true.
                // CLEAR_TOP finishes the activities above an existing instance in the task.
                mApp.getCache().setSignUpEnabled(false);
                Intent SignUpEmail_intent = new Intent(LoginActivity.this, SignUpEmailActivity.class);
                SignUpEmail_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(SignUpEmail_intent);

                break;
            case R.id.loginLost_Mobile:
                Intent loginlostMobile_intent = new Intent(LoginActivity.this, LostMobileActivity.class);
                startActivity(loginlostMobile_intent);

                break;
            case R.id.loginSaveCheckbox:
                // The remember flag follows the checkbox immediately; LoginCheck writes it again
                // on submit.
                if (loginSaveCheckbox.isChecked()) {
                    mApp.getCache().setRemember(true);
                } else {
                    mApp.getCache().setRemember(false);
                }

                break;
            case R.id.loginBtnLogin:
                LoginCheck();
                // A manual login clears isImportance, which the auto-login path sets to true.
                MainApplication.isImportance = false;

                break;
            case R.id.back_im:

                startWelcome();
                break;
            case R.id.btn_eye:
                String eText = loginEditPass.getText().toString();
                // An empty password leaves the mask state and the icon unchanged.
                if (eText == null || eText.length() == 0) {
                    return;
                }
                // isChecked true means the text is masked. The tap switches to a visible-password
                // type and the open-eye icon, then flips the flag. The cursor is put back at the
                // end after the type change.
                if (isChecked) {
                    loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btn_eye.setImageResource(R.drawable.selnevik_eye_show);
                    loginEditPass.setSelection(loginEditPass.getText().toString().length());
                } else {
                    loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btn_eye.setImageResource(R.drawable.selnevik_eye_hide);
                    loginEditPass.setSelection(loginEditPass.getText().toString().length());
                }
                isChecked = !isChecked;

                break;
            case R.id.login_btn:
                startLogin();
                break;
            case R.id.signUp:
                Intent SignUp_intent = new Intent(LoginActivity.this, SignUpEmailActivity.class);
                SignUp_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(SignUp_intent);
                break;


            default:
                break;
        }
    }

    // 起始欢迎页
    private void startWelcome() {

        // Welcome state: the form and progress bar are hidden and the sign-in button bar is shown.
        Login_sigin.setVisibility(View.GONE);
        Login_welcome.setVisibility(View.VISIBLE);
        progressBarlayout.setVisibility(View.GONE);
        siginBtn.setVisibility(View.VISIBLE);
        Login_btn_layout.setVisibility(View.VISIBLE);

    }

    // 登录页
    private void startLogin() {

        // Form state: the fields are filled from the cache, the password only when an email is
        // cached, and the password box is cleared again when remember is off. Example: cached
        // email set, password "x", remember off; the email is shown, the password box is empty and
        // the checkbox is unchecked.
        Login_sigin.setVisibility(View.VISIBLE);
        Login_welcome.setVisibility(View.GONE);
        mApp.getCache().setSignUpEnabled(true);
        email = mApp.getCache().getUsername();
        if (null == email || email.equals("")) {
            loginEditEmail.setText("");
        } else {
            loginEditEmail.setText(email);
            loginEditEmail.setSelection(email.length());
            pwd = mApp.getCache().getPassword();
            if (null == pwd || pwd.equals("")) {

            } else {
                loginEditPass.setText(pwd);
                loginEditPass.setSelection(pwd.length());
            }
        }

        if (mApp.getCache().isRemember()) {
            loginSaveCheckbox.setChecked(true);
        } else {
            loginEditPass.setText("");
            loginSaveCheckbox.setChecked(false);
        }

        // The background resource is decoded and blurred again on each call.
        blur(BitmapFactory.decodeResource(getResources(), R.drawable.selnevik_ic_login_bg_db20), Login_sigin);
    }

    /**
     * Apply Gaussian Blur to background to Login_sigin
     * @param bkg
     */
    @SuppressLint("NewApi")
    private void blur(Bitmap bkg, View view) {
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25 pixels.
        float radius = 20;

        // The copy is ARGB_8888 so its allocation element matches the intrinsic created from it.
        // The canvas translation shifts the image by the view's left and top; for a view at top
        // 120 px, row 0 of the overlay shows row 120 of the source.
        Bitmap overlay = Bitmap.createBitmap(bkg.getWidth(), bkg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bkg, 0, 0, null);

        // Each call creates its own RenderScript context and destroys it at the end, so nothing is
        // held between calls.
        RenderScript rs = RenderScript.create(this);

        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());

        blur.setInput(overlayAlloc);

        blur.setRadius(radius);

        // forEach writes the blurred pixels into overlayAlloc, and copyTo moves them back into the
        // overlay bitmap before it becomes the view's background.
        blur.forEach(overlayAlloc);

        overlayAlloc.copyTo(overlay);

        view.setBackground(new BitmapDrawable(getResources(), overlay));

        rs.destroy();
    }

    /**
     * Initialize and show the request loading progressBarlayout.
     */
    private void startRequest() {
        // Progress state: the welcome panel shows only the progress bar. The request is queued
        // only when both email and pwd are non-empty; otherwise the screen stays in this state.
        Login_sigin.setVisibility(View.GONE);
        Login_welcome.setVisibility(View.VISIBLE);
        siginBtn.setVisibility(View.GONE);
        Login_btn_layout.setVisibility(View.GONE);
        progressBarlayout.setVisibility(View.VISIBLE);
        if (pwd != null && !pwd.isEmpty() && email != null && !email.isEmpty()) {
            handler.sendEmptyMessageDelayed(LOGIN_SIN, 100);
        }
    }

    /**
     * If the login information is correct, request user interface, else show toast.
     */
    private void LoginCheck() {
        // Validation order is: empty email, then email format through SystemUtility.isCheckEmail,
        // then a password that is empty after trimming. Each failure shows a toast and sends
        // nothing.
        mLoginEmail = loginEditEmail.getText().toString();
        if (mLoginEmail == null || mLoginEmail.equals("")) {
            ToastUtil.showToast(com.module.base.R.string.selnevik_toast_qingshuruyouxiang);
        } else if (SystemUtility.isCheckEmail(mLoginEmail)) {
            mLoginPwd = loginEditPass.getText().toString();
            if (mLoginPwd != null) {
                mLoginPwd = mLoginPwd.trim();
            }
            if (mLoginPwd == null || mLoginPwd.equals("")) {
                ToastUtil.showToast(com.module.base.R.string.selnevik_toast_qingshuruyouxiang);
            } else {
                // Remember stores the trimmed password; otherwise the cached password is blanked.
                if (loginSaveCheckbox.isChecked()) {
                    mApp.getCache().setRemember(true);
                    mApp.getCache().setPassword(mLoginPwd);
                } else {
                    mApp.getCache().setRemember(false);
                    mApp.getCache().setPassword("");
                }

                String oldUserName = mApp.getCache().getUsername();
                SystemUtility.activity = this;
                // Both fields are read again untrimmed, and these raw values become email and pwd
                // for the request and for the cache writes that follow. Example: a password typed
                // as "ab " passes the check as "ab" but is sent as "ab ".
                mLoginEmail = loginEditEmail.getText().toString();
                mLoginPwd = loginEditPass.getText().toString();
                email = mLoginEmail;
                pwd = mLoginPwd;
                // The delayed message runs only after this method returns on the main thread, so
                // the username and password written below are already in the cache by then.
                handler.sendEmptyMessageDelayed(LOGIN_AGAIN, 100);

                if (null != mLoginEmail && !mLoginEmail.isEmpty()) {
                    mApp.getCache().setUsername(mLoginEmail);
                    // An email different from the previously cached one clears the stored account
                    // list; a first login with no cached name keeps the list.
                    if (oldUserName != null
                            && !oldUserName.equals(email)) {
                        SelnevikManager.getAccountManager().clearAccountList();
                    }
                } else {
                    mApp.getCache().setUsername("");
                }
                // This write replaces the one made above: non-empty password text is cached as
                // typed, and an empty one is stored as "".
                if (null != mLoginPwd && (!mLoginPwd.isEmpty() || mApp.getCache().isRemember())) {
                    mApp.getCache().setPassword(mLoginPwd);
                } else {
                    mApp.getCache().setPassword("");
                }
            }
        } else {
            ToastUtil.showToast(com.module.base.R.string.selnevik_toast_youxianggeshibuzhengque);
        }
    }

    private void sendUserLogin(String email, String password) {
        // The URL carries the email with an empty second argument; the password goes URL-encoded
        // in the dcsn request header instead. A null password returns before any request, leaving
        // the ten-second fallback to show the form.
        String url = SystemUtility.userLogin3(email, "");
        AsyncHttpClient thisHttpClient = new AsyncHttpClient();
        if (password == null) {
            return;
        }
        try {
            // UTF-8 is always available on Java, so the catch is not expected to run; if it did,
            // the raw password would be sent.
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        thisHttpClient.addHeader("dcsn", password);
        thisHttpClient.setURLEncodingEnabled(true);
        thisHttpClient.get(url,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] arg1,
                                          byte[] responseBody, Throwable arg3) {
                        // A failure without a body does nothing here, so the ten-second fallback
                        // shows the form. With a body, responseMsg handles the error status, the
                        // form is shown and the fallback is cancelled.
                        if (responseBody != null) {
                            String responseResult = new String(responseBody);

                            responseMsg(responseResult);
                            startLogin();
                            handler.removeCallbacks(runnable);

                        }


                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] header,
                                          byte[] responseBody) {


                        // Decodes the body with the platform default charset. Cancelling the
                        // fallback before parsing leaves responseMsg alone to decide the next
                        // screen.
                        String responseResult = new String(responseBody);
                        handler.removeCallbacks(runnable);
                        responseMsg(responseResult);
                    }

                });
    }

    private void SelnevikCloudLogin() {
        // Reads the credentials from the cache, which LoginCheck or auto-login has filled, and
        // posts them as a JSON body. Results go only into the in-memory cache, under keys starting
        // with "Cloud_".
        String email = mApp.getCache().getUsername();
        String pwd = mApp.getCache().getPassword();

        String url = SystemUtility.getSelnevikCloudLoginURL();
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("password", pwd);

            ByteArrayEntity entity = null;
            try {
                // If encoding failed, entity would stay null and the post would carry no body.
                entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }

            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.post(MainApplication.mApp, url, entity, "application/json", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject json) {
                    super.onSuccess(statusCode, headers, json);
                    try {
                        // A successful login stores the token, the flag "1" and every field of the
                        // user object under the prefix; for example, user {"id":"7"} becomes
                        // Cloud_id = "7". A missing key throws JSONException, which is only
                        // printed, so fields stored before it remain set.
                        boolean isLogin = json.getBoolean("isLogin");
                        if (isLogin) {
                            String token = json.getString("token");
                            mApp.getMemoryCache().set("Cloud_token", token);
                            mApp.getMemoryCache().set("Cloud_isLogin", "1");
                            JSONObject userJson = json.getJSONObject("user");
                            Iterator keys = userJson.keys();
                            while (keys.hasNext()) {
                                String key = keys.next().toString();
                                String value = userJson.getString(key);
                                mApp.getMemoryCache().set("Cloud_" + key, value);
                            }
                        } else {
                            // A refused login stores "0"; a request failure changes no cache entry
                            // and only logs the error body.
                            mApp.getMemoryCache().set("Cloud_isLogin", "0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (errorResponse != null) {
                        Log.i("SelnevikCloud", errorResponse.toString());
                    }
                }

            });

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    private void responseMsg(String responseBody) {
        try {
            // Collects status, token and prvt by scanning the keys. Absent keys keep "", and an
            // empty status falls through to the final else branch.
            JSONObject jsonResult_over = new JSONObject(responseBody);

            Iterator iterator = jsonResult_over.keys();
            String prvt = "";
            String statusCode = "";
            String token = "";

            while (iterator.hasNext()) {
                String tempKey = iterator.next().toString();
                if (tempKey.equals("status")) {
                    statusCode = jsonResult_over.getString(tempKey);
                } else if (tempKey.equals("token")) {
                    token = jsonResult_over.getString(tempKey);
                } else if (tempKey.equals("prvt")) {
                    prvt = jsonResult_over.getString(tempKey);
                }
            }
            if (statusCode == null) {
                JSONObject json = new JSONObject(responseBody);
                statusCode = json.getString("status");
            }

            // Status 200 with an empty prvt opens SeviceTermsActivity with isService "0" and does
            // not start the device list load. Status 200 with a non-empty prvt completes the login
            // below.
            if (statusCode.equals("200") && prvt.equals("")) {
                // A non-empty token goes into SystemUtility.AMToken and is then percent-encoded
                // and stored by setToken.
                if (!TextUtils.isEmpty(token)) {
                    SystemUtility.AMToken = token;
                    setToken();
                }
                Intent privacyPolicy_intent = new Intent(LoginActivity.this, SeviceTermsActivity.class);
                privacyPolicy_intent.putExtra("isService", "0");
                startActivity(privacyPolicy_intent);
            } else if (statusCode.equals("200") && !prvt.equals("")) {
                if (!TextUtils.isEmpty(token)) {
                    SystemUtility.AMToken = token;
                    setToken();
                }
                // Completion order: connect the user MQTT session, clear the password box, request
                // the photo and user info, post GetDeviceList after 200 ms (its DeviceListEvent
                // reply drives onEventMainThread), then run the cloud login.
                PushMsgService.onConnectUserMqtt();
                loginEditPass.setText("");
                SystemUtility.sendGetUserPhoto(email);
                SystemUtility.sendGetUserInfo();
                EventBusFactory.getInstance().postDelayed(new GetDeviceList(LoginActivity.this, email, pwd), 200);
                SelnevikCloudLogin();

            } else if ("462".equals(statusCode)) {
                // Statuses 462 and 466 show their own toasts and return to the welcome panel; 465
                // and 404 go to SystemUtility.doDownloadUacToken instead.
                ToastUtil.showToast(com.module.base.R.string.selnevik_toast_zhanghaoweizhuce);
                startWelcome();
            } else if ("466".equals(statusCode)) {
                ToastUtil.showToast(com.module.base.R.string.selnevik_toast_status_accounterror);
                startWelcome();
            } else if ("465".equals(statusCode) || "404".equals(statusCode)) {
                SystemUtility.doDownloadUacToken(this, true);
            } else {
                // Any other status shows the form with the message SystemUtility.getFailType
                // returns for that code.
                startLogin();
                ToastUtil.showToast(SystemUtility.getFailType(statusCode));
            }
        } catch (JSONException e) {
            // A body that is not JSON, or a value of the wrong type, also ends on the login form.
            startLogin();
        }
    }

    /**
     * Percent-encodes the token and stores it in the cache and the CGI settings.
     */
    private void setToken() {
        // Percent-encodes seven characters in place, and '%' must go first so that the '%' of
        // later escapes is not encoded again. Example: "a+b%c" becomes "a%2Bb%25c"; with '%' done
        // last it would end as "a%252Bb%25c". The result is then written to the persistent cache
        // and to CGI.
        SystemUtility.AMToken = SystemUtility.AMToken.replaceAll("\\%","%25");
        SystemUtility.AMToken = SystemUtility.AMToken.replaceAll(" ","%20");
        SystemUtility.AMToken = SystemUtility.AMToken.replaceAll("\\+","%2B");
        SystemUtility.AMToken = SystemUtility.AMToken.replaceAll("\\/","%2F");
        SystemUtility.AMToken = SystemUtility.AMToken.replaceAll("\\?","%3F");
        SystemUtility.AMToken = SystemUtility.AMToken.replaceAll("\\#","%23");
        SystemUtility.AMToken = SystemUtility.AMToken.replaceAll("\\&","%26");
        MainApplication.mApp.getCache().setAMToken(SystemUtility.AMToken);
        CGI.INSTANCE.setUAC_TOKEN(SystemUtility.AMToken);
    }

    /**
     * Enter MainActivity when DeviceList has been sent in the background.
     *
     * @param userEvent 设备列表返回的消息实体类
     */
    public void onEventMainThread(DeviceListEvent userEvent) {
        // Ignores the reply while stopped or without a cached username. With no notification
        // device, MainActivity opens plainly. Otherwise, once only, push subscriptions are set up
        // for the account list, the notified device is selected and stored as gid, and
        // MainActivity receives the notification extras.
        String username = mApp.getCache().getUsername();
        if (isStop || username == null || username.isEmpty()) {
            return;
        }
        if (this.deviceIDNotif == null || this.deviceIDNotif.length() == 0) {
            isNotification = true;
            // Clears the logout flag before MainActivity starts.
            SystemUy.isLogout = false;
            Intent intent = new Intent(LoginActivity.this,
                    MainActivity.class);
            intent.putExtra("from", "login");
            // The Long fields resolve to the Serializable putExtra overload, so a null timestamp
            // is passed as null rather than unboxed.
            intent.putExtra("timeStamp", this.db20TimeStamp);
            intent.putExtra("phoneTime", this.db20PhoneTime);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (isNotification == false) {
            try {
                SystemUtility.psbUserListSub(SelnevikManager.getAccountManager().getAccountList(), LoginActivity.this);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            isNotification = true;
            SelnevikManager.getAccountManager().getAccount(this.deviceIDNotif);
            mApp.getCache().setGid(this.deviceIDNotif);
            SystemUy.isLogout = false;
            Intent intent = new Intent(LoginActivity.this,
                    MainActivity.class);
            intent.putExtra("from", "login");
            intent.putExtra("notificationGid", this.deviceIDNotif);
            intent.putExtra("itemEvent", this.itemEvent);
            intent.putExtra("timeStamp", this.db20TimeStamp);
            intent.putExtra("timeZone", this.timeZone);
            intent.putExtra("phoneTime", this.db20PhoneTime);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }


    }

    public void onEvent(LoginUserEvent userEvent) {
        // A LoginUserEvent resends the login with the email and pwd currently held, without the
        // progress state or a new fallback timer.
        sendUserLogin(email, pwd);
    }

    @Override
    public void onStop() {
        // Cancels the fallback so the form is not shown while stopped. isStop then makes onResume
        // show the form and makes onEventMainThread ignore replies.
        handler.removeCallbacks(runnable);
        super.onStop();
        isStop = true;
        if (player != null) {
            player.stopPlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStop = false;
        // Unregistering stops event delivery to this destroyed instance.
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK，3秒内按两次则退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A registered back listener decides alone, and its result is returned.
            if (onBackClickListener != null) {
                return onBackClickListener.onBack();
            }

            // Double-press exit: a press more than 3000 ms after the window start begins a new
            // window with one click, and a second press inside the window exits. Example: presses
            // at 0 ms and 1500 ms exit; presses at 0 ms and 3500 ms only restart the count.
            long t1 = System.currentTimeMillis();
            long dif = t1 - t0;
            clicks += 1;
            if (dif > 3000) {
                t0 = t1;
                clicks = 1;
            }

            if (clicks == 2) {
                // Before the process is ended, the exit flag is stored as "0" and the push service
                // is stopped. System.exit ends the process without finishing the activities.
                mApp.getCache().setExit("0");
                stopService(new Intent(this, PushMsgService.class));
                System.exit(0);
            }
            // Activity.onKeyDown is not called for BACK, so its default back handling does not run
            // here.
            return false;
        } else return super.onKeyDown(keyCode, event);
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 2018, a denial of RECORD_AUDIO or WRITE_EXTERNAL_STORAGE opens the
        // settings dialog; other denials are only logged. Empty result arrays, as on a cancelled
        // request, show nothing.
        Boolean hasBlockHint = false;
        switch (requestCode) {
            case 2018:
                for (int i = 0; i < grantResults.length; i++) {
                    if (!(grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                        if (permissions[i].equals(Manifest.permission.RECORD_AUDIO) || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            hasBlockHint = true;
                        }
                        LOG.e("permissions == " + permissions[i]);
                    }
                }

                if (hasBlockHint) {
                    permissionDialog();
                }
                break;
        }
    }

    private void permissionDialog() {
        // Full-screen dialog on a translucent background. The window is sized and given its layout
        // after show(), and the prv_background section is hidden so only the two-button dialog
        // appears. Touching outside does not dismiss it.
        final Dialog permissionBuild = new Dialog(LoginActivity.this, R.style.dialog);
        permissionBuild.show();
        Window permissionWindow = permissionBuild.getWindow();
        permissionWindow.getDecorView().setBackgroundColor(getResources()
                .getColor(R.color.color_a0000000));
        permissionWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        permissionWindow.setContentView(R.layout.pt180_formatsd_dialog);
        LinearLayout prv_layou=(LinearLayout)permissionBuild.findViewById(R.id.prv_background);
        prv_layou.setVisibility(View.GONE);
        permissionBuild.setCanceledOnTouchOutside(false);
        LinearLayout dialog_layout = (LinearLayout) permissionBuild.findViewById(R.id.dialog_back);
        dialog_layout.setVisibility(View.VISIBLE);
        Button deregister = (Button) permissionBuild.findViewById(R.id.dialog_cancel);
        Button cencal = (Button) permissionBuild.findViewById(R.id.dialog_ok);
        TextView titleTV = (TextView) permissionBuild.findViewById(com.module.base.R.id.dialog_title);
        TextView contentTV = (TextView) permissionBuild.findViewById(R.id.dialog_content);
        deregister.setText(com.module.base.R.string.selnevik_yes2);
        cencal.setText(com.module.base.R.string.selnevik_no2);
        titleTV.setText(com.module.base.R.string.selnevik_main_left_log_out_notice);
        contentTV.setText(com.module.base.R.string.selnevik_open_permission);
        // The dialog_cancel button carries the yes label and opens this app's system settings page
        // before dismissing; dialog_ok carries the no label and only dismisses.
        deregister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                permissionBuild.dismiss();

            }
        });
        cencal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionBuild.dismiss();
            }
        });
    }
}
