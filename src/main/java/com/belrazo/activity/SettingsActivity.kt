/*
 * Hosts the device-settings screen: it places a settings fragment in its frame, then listens on
 * the shared event bus for alarm pushes, user messages and online-status updates. The isStartActy
 * flag is raised in initData and onResume and lowered in onStop, so alarm and user-message events
 * that arrive while the activity is stopped are dropped. onResume connects the native agent to the
 * DB30 gid cached in CM.mCache, and onStop disconnects it, so the two calls must stay paired. A
 * fragment that registers a back listener can stop back from closing the activity.
 */
package com.belrazo.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast
import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.event.OnAlarmPushMsgEvent
import com.base.event.OnUserMsgEvent
import com.base.event.ViewUpdatePageEvent
import com.base.interfaces.OnFragmentBackListener
import com.base.jninative.NativeAgent
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.common.act.BaseFragmentActivity
import com.base.task.M
import com.base.task.StartModuleActivity
import com.base.utils.DateUtils
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.ShowDialog
import com.base.utils.StatusBarUtils
import com.module.wdb80.R
import com.belrazo.fragment.DeviceSettingsFragment
import com.belrazo.mvp.contract.SettingsContract
import com.belrazo.mvp.presenter.SettingsPresenter

class SettingsActivity : BaseFragmentActivity<SettingsContract.IPresenter>(), SettingsContract.IView {
    companion object {
        private val LOG = Log.log
    }

    /**
     * Set only when onCreate builds a fresh fragment; after recreation from saved state it stays
     * null and the fragment manager restores the fragment instead.
     */
    private var deviceSettingFrag: DeviceSettingsFragment? = null
    /**
     * Set by the hosted fragment through setOnFragmentBackListener; while null, back always closes
     * the activity.
     */
    private var mOnFragmentBackListener: OnFragmentBackListener? = null
    private var gid: String? = null
    private var isStartActy: Boolean = false

    override fun getLayoutId(): Int {
        return (R.layout.wdb80_activity_device_settings)
    }

    override fun registerPresenter(): Class<SettingsPresenter> {
        return SettingsPresenter::class.java
    }

    override fun onBackPressed() {
        if (null != mOnFragmentBackListener) {
            if (mOnFragmentBackListener!!.onBack()) //如果这里返回的是true ,则表示需要阻断,这里不会进入finish()
            {
                return
            }
        }
        // Calls finish() rather than super.onBackPressed(), so back never pops the back-stack
        // entry added in onCreate; the whole activity closes.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val instance = EventBusFactory.getInstance()
        // Unregistered in onDestroy; the onEventMainThread methods below are the handlers this
        // registration feeds.
        instance.register(this)
        // Only on a first launch; on recreation the fragment manager brings back the previous
        // fragment by itself.
        if (savedInstanceState == null) {
            deviceSettingFrag = DeviceSettingsFragment()

            val ft = supportFragmentManager?.beginTransaction()
            ft?.replace(R.id.settingsMain_frame, deviceSettingFrag!!)
            ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE) //动画效果为淡入淡出
            ft?.addToBackStack(null);
            ft?.commit()
        }

    }

    override fun initView() {
        super.initView()

    }

    override fun initData() {
        super.initData()
        isStartActy = true
        //设置渐变沉浸栏颜色
        StatusBarUtils.setTransparent(this)
        StatusBarUtils.setWindowStatusBarColor(this, R.color.color_3543BD)

    }

    //告警推送消息回调
    fun onEventMainThread(ec: OnAlarmPushMsgEvent) {
        // Ignores the push unless the activity has passed initData or onResume and has not stopped
        // since.
        if (true == isStartActy) {

            val time = ec.time
            // This local gid shadows the field and holds the event's name; it is passed as the
            // third argument to the show-build helpers, while gid1, the device id, selects the
            // account and the device type.
            val gid = ec.name
            val gid1 = ec.deviceId  //用这个gid
            val itemEvent = ec.itemEvent
            val db20TimeStamp = ec.db20TimeStamp
            val timeZone = ec.timeZone
            val dst = ec.dst

            val manager = SelnevikManager.getAccountManager()
            // If no account is stored for the device id, the push is ignored entirely.
            val account = manager.getAccount(gid1!!) ?: return
            val auth: Int = account.getAuth()
            val noDisarmArmDialog = ec.noDisarmArmDialog
            // bDayShow matters only for a DB30 call event: an auth-2 account must pass
            // DateUtils.myChecAuthDate, and any other auth is allowed, e.g. auth 0 gives true with
            // no date check.
            var bDayShow = false
            if (auth == 2) {
                bDayShow = DateUtils.myChecAuthDate(account)
            } else {
                bDayShow = true
            }
            // Device type is tested in order K1/K2, DB20, DB30, then anything else; the first
            // match wins, and unmatched types fall to the generic showBuild at the end.
            if (FGI.isK1Device(gid1!!) || FGI.isK2Device(gid1!!)) {
                // K1/K2 pushes flagged noDisarmArmDialog show nothing.
                if (false == noDisarmArmDialog) {
                    PushMsgService.showK1Build(gid1!!, time, gid, this)
                }
            } else if (FGI.isDB20Device(gid1!!)) {
                val itemEvent = ec.itemEvent
                val db20TimeStamp = ec.db20TimeStamp
                val phoneTime = ec.phoneTime
                // Event code "35" on a DB20 opens its call screen with the device id and both
                // timestamps; any other DB20 code, including an empty one, shows the generic
                // build.
                if (!TextUtils.isEmpty(itemEvent) && "35" == itemEvent) {
                    val bundle = Bundle()
                    bundle.putString("gid", gid1)
                    bundle.putLong("timeStamp", db20TimeStamp)
                    bundle.putLong("phoneTime", phoneTime)

                    StartModuleActivity.turn2Acitivity(this, M.DB20.DB20CallActivity, bundle)
                } else {
                    PushMsgService.showBuild(gid1!!, time, gid, this)
                }
            } else if (FGI.isDB30Device(gid1!!)) {
                // A DB30 push with an empty code does nothing, as does any code other than 35, 15
                // or 16; a "35" from an auth-2 account that fails the date check also does
                // nothing.
                if (!TextUtils.isEmpty(itemEvent)) {
                    // The call screen keys the cache and account on the event's gid, and this
                    // activity closes behind it.
                    if ("35" == itemEvent && bDayShow)
                    {
                        val mCache = CM.mCache
                        if (null != mCache) {
                            mCache.dB30Gid = gid1
                        }

                        manager.setAccount(gid1, account)

                        val intent = Intent(this, CallActivity::class.java)
                        intent.putExtra("timeZone", timeZone)
                        intent.putExtra("dst", dst)
                        intent.putExtra("timeStamp", db20TimeStamp)
                        startActivity(intent)
                        finish()
                    } else if ("15" == itemEvent)
                    {
                        // Codes 15 and 16 both show the event's name in an alarm dialog.
                        ShowDialog.showAlarm(this, ec.name)
                    } else if ("16" == itemEvent)
                    {
                        ShowDialog.showAlarm(this, ec.name)
                    }

                }
            } else {
                PushMsgService.showBuild(gid1!!, time, gid, this)
            }
        }
    }

    /**
     * 注册 Fragment 后退监听的监听器
     */
    fun setOnFragmentBackListener(l: OnFragmentBackListener) {
        this.mOnFragmentBackListener = l
    }

    fun onEventMainThread(ec: OnUserMsgEvent) {
        if (true == isStartActy) {
            // Closes any alarm dialog already on screen so the new message replaces it.
            ShowDialog.closeAlarm()
            ShowDialog.showAlarm(this, ec.msg)
        }
    }

    /**
     * Unlike the alarm handlers, this runs even while the activity is stopped; it warns only when
     * the updated account is the DB30 device cached as active and its online value is anything
     * other than 1.
     */
    fun onEventMainThread(e: ViewUpdatePageEvent) {
        val mOnlineEvent = e

        var activedGid: String? = null
        val mCache = CM.mCache
        if (null != mCache) {
            activedGid = mCache.dB30Gid
        }

        val gid1 = mOnlineEvent.account.gid
        if (gid1 == activedGid) {
            if (1 != mOnlineEvent.account.online) {

                showToast()   //离线，显示提示语句
            }
        }
    }


    override fun onResume() {
        super.onResume()
        isStartActy = true
        this.gid = CM.mCache?.dB30Gid
        // Without a cached DB30 gid, nothing is connected and no toast is shown.
        val activeGid = this.gid ?: return
        NativeAgent.getInstance().onConnect(activeGid, 0);

        val isOnLine = dm.getAccount(activeGid)

        // A missing account is treated the same as offline.
        if (null == isOnLine || 1 != isOnLine.online) {
            showToast()   //不在线，显示提示语句
        }

    }

    /**
     * Shows the wake-up tips layout as a centred custom toast; both offline checks use it.
     */
    private fun showToast() {
        val toast = Toast(this)
        val inflate = LayoutInflater.from(this).inflate(R.layout.wdb80_frag_setting_wakeup_tips, null)
        toast.view = inflate
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show()
    }


    override fun onSuccess() {
    }

    override fun onError(errorMsg: String?) {
    }
    override fun onStop() {
        super.onStop()
        // Pushes are ignored from here until the next onResume raises the flag again.
        isStartActy = false
        NativeAgent.getInstance().onDisConnect()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusFactory.getInstance().unregister(this)
    }
}
