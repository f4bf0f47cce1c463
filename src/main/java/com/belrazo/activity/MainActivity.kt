/*
 * The main screen. It hosts HomeFragment in main_frame, turns notification intents and push events
 * into call screens or alarm dialogs, and offers a firmware update prompt. initData registers on
 * the event bus, reads the cached user and logs in again when no cloud token is cached. onResume
 * requests the device list and checks the overlay permission. A ResponseMessageEvent sends at most
 * one presenter.sendGetLateFw query until initData runs again. The onLateFwSuccess callback stores
 * the result and may show the update dialog. The flags isStopFrag, isStartActy and isLater gate
 * these paths.
 */
package com.belrazo.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.AppManager
import com.base.data.CM
import com.base.data.PubReq
import com.base.database.SelnevikManager
import com.base.event.OnAlarmPushMsgEvent
import com.base.event.OnUserMsgEvent
import com.base.event.ResponseMessageEvent
import com.base.event.ViewUpdatePageEvent
import com.base.interfaces.OnFragmentBackListener
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.base.task.M
import com.base.task.StartModuleActivity
import com.base.utils.DateUtils
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.PermissionUtils
import com.base.utils.ShowDialog
import com.module.wdb80.R
import com.belrazo.fragment.FirmwareUpdateFragment
import com.belrazo.fragment.HomeFragment
import com.belrazo.mvp.contract.MainContract
import com.belrazo.mvp.presenter.MainPresenter

class MainActivity : BaseMvpFragmentActivity<MainContract.IPresenter>(), MainContract.IView {
    override fun onSuccess() {
    }

    override fun onError(errorMsg: String?) {

    }


    private var Current: String? = null
    private var current_Fw: String? = null

    /**
     * Set to true once the user answers the firmware dialog with either button. After that,
     * onLateFwSuccess no longer shows the dialog for the life of this instance.
     */
    private var isLater =false
    private var ftm: FragmentManager? = null

    private var home: HomeFragment? = null
    /**
     * This is true between onResume and onStop. User-message and alarm-push events are only shown
     * while it is true.
     */
    private var isStartActy = false
    /**
     * user email
     */
    private var mUserEmail: String? = null
    /**
     * user nikename
     */
    private var mUserNikeName: String? = null

    private var GET_DEVICE_STATUS = 0

    override fun getLayoutId(): Int {
        return R.layout.wdb80_activity_main
    }

    override fun registerPresenter(): Class<MainPresenter> {
        return MainPresenter::class.java
    }

    /**
     * This starts as true and is cleared in initData. onStop sets it again, and so does the first
     * firmware query, so ResponseMessageEvent does nothing while it is set.
     */
    private var isStopFrag = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppManager.addActivity(this)
        // On recreation the fragment manager restores HomeFragment itself, so a second replace is
        // skipped. In that case home stays null.
        if (savedInstanceState == null) {
            home = HomeFragment()
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.main_frame, home!!)
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft.commit()
        }

        val mIntent = intent
        val notificationGid = mIntent.getStringExtra("notificationGid")
        val timeStamp = mIntent.getLongExtra("timeStamp", 0)
        val phoneTime = mIntent.getLongExtra("phoneTime", 0)
        val timeZone = mIntent.getStringExtra("timeZone")
        val dst = mIntent.getStringExtra("dst")
        if (!TextUtils.isEmpty(notificationGid)) {
            // isAdmin is true unless the account's auth is 2. With auth 2,
            // DateUtils.myChecAuthDate decides.
            var isAdmin: Boolean
            var mAccount = SelnevikManager.getAccountManager().getAccount(notificationGid!!)
            if (mAccount != null) {
                SelnevikManager.getAccountManager().setAccount(notificationGid, mAccount)
                isAdmin = true
                if (mAccount.auth == 2) {
                    isAdmin = DateUtils.myChecAuthDate(mAccount)
                }
                val itemEventIntent = mIntent.getStringExtra("itemEvent")
                val nowTime = System.currentTimeMillis() / 1000
                // nowTime is in seconds, so phoneTime is compared as seconds. A missing extra
                // gives 0, which always passes. For example, phoneTime 1000 opens the call screen
                // at nowTime 1037 (37 < 38) but not at nowTime 1038.
                if (phoneTime == 0L || nowTime - phoneTime < 38) {
                    if (!TextUtils.isEmpty(itemEventIntent)) {
                        // Only itemEvent "35" from an admin opens CallActivity. It receives the
                        // gid, time zone, dst and timeStamp from the notification.
                        if ("35" == itemEventIntent && isAdmin) {
                            val intent = Intent(this, CallActivity::class.java)
                            intent.putExtra("gid", notificationGid)
                            intent.putExtra("timeZone", timeZone)
                            intent.putExtra("dst", dst)
                            intent.putExtra("timeStamp", timeStamp)
                            startActivity(intent)
                        }
                    }
                }
            }
        }


    }


    /**
     * This repeats the notification handling of onCreate for an intent delivered to the running
     * instance. Unlike onCreate, it returns at once when no account matches the gid, and it reads
     * phoneTime and timeStamp from the extras bundle, where a missing key gives 0.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extras: Bundle? = intent.getExtras()
        if (extras != null) {
            val notificationGid = extras.getString("notificationGid")
            if (notificationGid != null) {
                val mAccount = SelnevikManager.getAccountManager().getAccount(notificationGid) ?: return
                SelnevikManager.getAccountManager().setAccount(notificationGid, mAccount)
                val auth = mAccount.auth
                var isAdmin = true
                if (auth == 2) {
                    isAdmin = DateUtils.myChecAuthDate(mAccount)
                }
                val itemEvent = intent.getStringExtra("itemEvent")
                val phoneTime = extras.getLong("phoneTime")
                val timeZone = intent.getStringExtra("timeZone")
                val dst = intent.getStringExtra("dst")
                val timeStamp = extras.getLong("timeStamp")
                val nowTime = System.currentTimeMillis() / 1000
                // This uses the same 38-second freshness window as onCreate, and phoneTime 0
                // always passes.
                if (phoneTime == 0L || nowTime - phoneTime < 38) {
                    if (!TextUtils.isEmpty(itemEvent)) {
                        if ("35" == itemEvent && isAdmin) {
                            val intent = Intent(this, CallActivity::class.java)
                            intent.putExtra("gid", notificationGid)
                            intent.putExtra("timeZone", timeZone)
                            intent.putExtra("dst", dst)
                            intent.putExtra("timeStamp", timeStamp)
                            startActivity(intent)
                        }
                    }
                }
            }
        }


    }


    override fun onResume() {
        super.onResume()
        // These two FGI setters run on every resume. They record this activity for notification
        // handling through FGI.
        FGI.setSendGCMNotifiaction("1")
        FGI.setNotificationActivity("com.belrazo.activity.MainActivity")
        isStartActy = true
        // mUserEmail is the value initData read from CM.mCache.
        PubReq.getDeviceList(mUserEmail)
        checkPermission()
        FGI.getActivity(this)
    }

    /**
     * On API 23 and above, this opens the system overlay-permission page for this package whenever
     * the permission is missing. Because it is called from onResume, the page reopens on each
     * resume until the permission is granted.
     */
    fun checkPermission() {
        /**
         * Android 6.0 及以上需要申请悬浮窗权限
         */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName)), PermissionUtils.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE)
            }
        }
    }

    override fun onStop() {
        super.onStop()

        isStopFrag = true
        isStartActy = false

    }

    override fun initView() {
        super.initView()
        FGI.getActivity(this)
    }


    @SuppressLint("MissingPermission")
    private fun isNetworkAvailable(): Boolean {
        val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val net: NetworkInfo?
        net = cm.getActiveNetworkInfo()
        return if (net != null && net.isConnected()) {
            true
        } else {
            false
        }

    }


    override fun initData() {
        super.initData()
        isStopFrag = false
        // Registering here lets the onEventMainThread handlers below receive bus events. onDestroy
        // unregisters.
        EventBusFactory.getInstance().register(this)
        mUserEmail = CM.mCache?.getUsername()
        mUserNikeName = CM.mCache?.getUserNickname()

        // 当未登陆时重新登陆
        val cloud_token = CM.mMemoryCache?.get("Cloud_token")
        // Either a missing token or an empty one triggers a cloud login with the cached username
        // and password.
        if (cloud_token == null || cloud_token.length == 0) {
            PubReq.sendCloudLogin(mUserEmail, CM.mCache?.getPassword())
        }
    }

    private var mOnFragmentBackListener: OnFragmentBackListener? = null

    /**
     * when back event trigged and the interface on front is about to respond ,will use
     * mOnFragmentBackListener to respond to back event and do back event .
     *
     * @param l OnFragmentBackListener
     */
    fun setOnFragmentBackListener(l: OnFragmentBackListener) {
        mOnFragmentBackListener = l
    }

    /**
     * super.onBackPressed is not called. Back therefore has an effect only through the registered
     * listener, and when onBack returns false nothing further happens.
     */
    override fun onBackPressed() {
        if (mOnFragmentBackListener != null) {
            if (mOnFragmentBackListener!!.onBack()) {
                return
            }

        }

    }


    /**
     * build holds the one dialog currently shown by this activity. newFwUrl and newFwVer come from
     * onLateFwSuccess. A non-empty newFwUrl also stops ResponseMessageEvent from querying again.
     */
    private var build: Dialog?=null
    private var newFwUrl: String? = null
    private var newFwVer: String? = null

    /**
     * The dialog is shown only when all three hold: the user has not yet answered it, the cached
     * DB30 account is online (online == 1), and its auth is not 2.
     */
    override fun onLateFwSuccess(fwVer: String?, url: String?) {
        newFwUrl = url
        newFwVer = fwVer
        val db30Gid = CM.mCache?.getDB30Gid()
        val db30Account = SelnevikManager.getAccountManager().getAccount(db30Gid!!)
        if (!isLater){
            if (db30Account!!.online == 1) {
                if (db30Account.getAuth() != 2) {
                    val content = getString(R.string.wdb80FragFirmwareUpdate_available)
                    showBuild(content)
                }
            }
        }

    }

    /**
     * Any earlier dialog is dismissed first, so only one is on screen. The layout is the AP-mode
     * Wi-Fi password dialog: its Wi-Fi row is hidden, the confirm button is relabelled "update"
     * and content goes into the tips text view.
     */
    private fun showBuild(content: String) {
        if (build != null) {
            build!!.dismiss()
        }
        build = Dialog(this@MainActivity, R.style.dialog)
        build?.show()
        val window = build?.getWindow()
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.color_a0000000))
        // 设置窗口的大小
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_show_enter_password_dialog)
        build?.setCanceledOnTouchOutside(false)
        val confirm_button = build!!.findViewById<View>(R.id.apEnterWiFiPwdOK_btn) as Button
        val cancel_button = build!!.findViewById<View>(R.id.apEnterWiFiPwdCancel_btn) as Button
        val account = build!!.findViewById<View>(R.id.apEnterWiFiPwd_tv) as TextView
        val showPwd = build!!.findViewById<View>(R.id.apEnterWiFiPwdEye_iv) as ImageView
        val name = build!!.findViewById<View>(R.id.apEnterWiFiPwdTips_tv) as TextView
        val title = build!!.findViewById<View>(R.id.apEnterWiFiPwd_et) as EditText
        val wifi = build!!.findViewById<View>(R.id.apEnterWiFiPwd_rl)
        (wifi as RelativeLayout).visibility = View.GONE
        confirm_button.setText(R.string.wdb80FragFirmwareUpdate_update)
        name.setText(content)
        // Cancel and confirm both set isLater, so the prompt will not reappear.
        cancel_button.setOnClickListener {
            build?.dismiss()
            build = null
            isLater = true
        }
        confirm_button.setOnClickListener {
            build?.dismiss()
            build = null
            isLater = true
            // The update screen receives the firmware URL stored by onLateFwSuccess under the
            // "newfwurl" key.
            val intent =Intent(this@MainActivity, FirmwareUpdateFragment::class.java)
            intent.putExtra("newfwurl", newFwUrl)
            startActivity(intent)
        }

    }

    private fun deleteSuccess() {
        build = Dialog(this, R.style.dialog)
        val window = build?.getWindow()
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_a0000000))

        // 设置窗口的大小
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_left_account_showhint_dialog)

        val confirm_button = build!!.findViewById<View>(R.id.account_btn) as Button
        val title = build!!.findViewById<View>(R.id.account_tv) as TextView
        val content = build!!.findViewById<View>(R.id.content_tv) as TextView
        title.visibility = View.GONE
        content.text = resources.getString(R.string.wdb80AccountDelete_deleteAccountSuccess)
        confirm_button.setOnClickListener {
            val mCache = CM.mCache
            mCache?.setDB30Gid("")
            mCache?.setUsername("")
            mCache?.setPassword("")
            mCache?.setRemember(false)
            AppManager.finishActivity(MainActivity::class.java)
            build?.dismiss()

        }
        build?.show()

    }



    fun onEventMainThread(e: ViewUpdatePageEvent) {
        if (isStartActy) {
        }
    }

    /**
     * This runs only while isStopFrag is false. The cached firmware version is looked up under the
     * DB30 gid followed by "fw_version"; for gid "ABC" the key is "ABCfw_version".
     */
    fun onEventMainThread(event: ResponseMessageEvent) {
        if (isStopFrag) {
            return
        }
        val db30Gid = CM.mCache?.getDB30Gid()
        val mFWVersion = CM.mMemoryCache?.get(db30Gid + "fw_version")
        if (mFWVersion == null || mFWVersion.length == 0) {
            return
        }
        // Once a URL is known, no query is sent. Otherwise one query is sent, and isStopFrag
        // blocks any more until initData clears it.
        if (newFwUrl != null && newFwUrl!!.length > 0) {
            return
        } else {
            presenter.sendGetLateFw(mFWVersion)
            isStopFrag = true
        }

    }

    fun onEventMainThread(event: OnUserMsgEvent) {

        if (isStartActy) {
            // Any alarm already shown is closed before the new message appears, so they do not
            // stack.
            ShowDialog.closeAlarm()
            ShowDialog.showAlarm(this@MainActivity, event.msg)
        }
    }

    /**
     * The device type is chosen by the FGI checks in order: K1 or K2, then DB20, then DB30, and
     * any other device falls through to the generic PushMsgService dialog. Events for a gid with
     * no stored account are dropped. isAdmin only affects the DB30 branch.
     */
    fun onEventMainThread(event: OnAlarmPushMsgEvent) {
        if (!isStartActy) {
            return
        }
        val time = event.time
        val name = event.name
        val deviceId = event.deviceId
        val itemEvent = event.itemEvent
        val db20TimeStamp = event.db20TimeStamp
        val timeZone = event.timeZone
        val dst = event.dst
        val myAccount = SelnevikManager.getAccountManager().getAccount(deviceId!!) ?: return
        var isAdmin = true
        if (myAccount.getAuth() == 2) {
            isAdmin = DateUtils.myChecAuthDate(myAccount)
        }
        if (FGI.isK1Device(deviceId) || FGI.isK2Device(deviceId)) {
            PushMsgService.showK1Build(deviceId, time, name, this)
        } else if (FGI.isDB20Device(deviceId)) {
            val timeStamp = event.db20TimeStamp
            LOG.e("itemEvent =======4444====" + itemEvent + "deviceId = " + deviceId)
            if (!TextUtils.isEmpty(itemEvent)) {
                // For DB20, itemEvent "35" opens the DB20 call screen through module routing with
                // the gid and timeStamp. Any other or empty itemEvent shows the generic push
                // dialog.
                if ("35" == itemEvent) {
                    val bundle = Bundle()
                    bundle.putString("gid", deviceId)
                    bundle.putLong("timeStamp", timeStamp)
                    StartModuleActivity.turn2Acitivity(this@MainActivity, M.DB20.DB20CallActivity, bundle)
                } else {
                    PushMsgService.showBuild(deviceId, time, name, this@MainActivity)
                }
            } else {
                PushMsgService.showBuild(deviceId, time, name, this@MainActivity)
            }

        } else if (FGI.isDB30Device(deviceId)) {
            // For DB30, an empty itemEvent or one other than "35", "15" and "16" shows nothing.
            if (!TextUtils.isEmpty(itemEvent)) {
                if ("35" == itemEvent) {
                    if (isAdmin) {
                        SelnevikManager.getAccountManager().setAccount(deviceId, myAccount)
                        val intent = Intent(this@MainActivity, CallActivity::class.java)
                        // CallActivity is given no gid extra here. Instead, the gid is stored as
                        // the cached DB30 gid before the screen starts.
                        CM.mCache?.setDB30Gid(deviceId)
                        intent.putExtra("timeZone", timeZone)
                        intent.putExtra("dst", dst)
                        intent.putExtra("timeStamp", db20TimeStamp)
                        startActivity(intent)
                    }
                } else if ("15" == itemEvent) {
                    ShowDialog.showAlarm(this@MainActivity, event.name)
                } else if ("16" == itemEvent) {
                    ShowDialog.showAlarm(this@MainActivity, event.name)
                }
            }
        } else {
            PushMsgService.showBuild(deviceId, time, name, this@MainActivity)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in initData.
        EventBusFactory.getInstance().unregister(this)
    }

    companion object {
        private val LOG = com.base.utils.Log.getLog()
    }
}
