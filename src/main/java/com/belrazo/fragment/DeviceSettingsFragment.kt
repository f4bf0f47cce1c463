/*
 * Shows the device settings screen for the device whose gid comes from CM.mCache, and opens each
 * settings row as a sub-fragment in settingsMain_frame. initView loads the stored date-format code
 * ("2" day-month-year, "1" month-day-year, "0" year-month-day) and shows its label. It also hides
 * the user-auth row when the account's auth is 2. Picking a format in DatePopupWindow writes the
 * code to CM.mMemoryCache and CM.mCache and passes it to sendSetDeviceTimeFormat. The host's back
 * row leaves through onBack.
 */
package com.belrazo.fragment

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.base.AppManager
import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.utils.Log
import com.module.wdb80.R
import com.belrazo.activity.CallActivity
import com.belrazo.mvp.contract.DeviceSettingsContract
import com.belrazo.mvp.presenter.DeviceSettingsPresenter

class DeviceSettingsFragment : SettingsMvpBaseFragment<DeviceSettingsContract.IPresenter>(),
        DeviceSettingsContract.IView {

    companion object {
        private val LOG = Log.log
    }


    /**
     * Device id from CM.mCache. It prefixes the date_format key in CM.mMemoryCache, so each device
     * keeps its own format code.
     */
    private var gid: String? = null
    private var mWindowDate: DatePopupWindow? = null//日期选择弹出框
    /**
     * Current date-format code as a string. initView and initPopWindow both reload it from the
     * cache, so the "2" start value is replaced before any use.
     */
    private var formatType : String? = "2"


    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_device_setting
    }

    override fun registerPresenter(): Class<DeviceSettingsPresenter> {
        return DeviceSettingsPresenter::class.java
    }


    override fun initView() {
        super.initView()
        gid = CM.mCache?.dB30Gid
        // The format code is stored per device under gid + "date_format". A missing entry stores
        // an empty deviceTime, which reads back as the default.
        formatType = CM.mMemoryCache?.get(gid + "date_format")
        CM.mCache?.setDeviceTime(formatType ?: "") //主机时间格式

        // gid!! throws if CM.mCache gave no id. The cache key above is built before this check,
        // and Kotlin writes a null gid into it as "null".
        val account = SelnevikManager.getAccountManager().getAccount(gid!!)
        // Accounts with auth 2 get the user-auth row hidden and any other value shows it, so the
        // row never keeps the layout's default state.
        if (account.auth == 2){
            requireView().findViewById<LinearLayout>(R.id.userAuth_lit).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.userAuth_lit).visibility = View.VISIBLE
        }
        // An empty or unknown code leaves the label as the layout sets it. Only "2", "1" and "0"
        // map to a string.
        if (!formatType.isNullOrEmpty()){
            if (formatType == "2"){
                requireView().findViewById<TextView>(R.id.settingDateFormat_tv).setText(R.string.wdb80DateFrag_ddmmyy2)
            } else if (formatType == "1"){
                requireView().findViewById<TextView>(R.id.settingDateFormat_tv).setText(R.string.wdb80DateFrag_mmddyy2)
            } else if (formatType == "0"){
                requireView().findViewById<TextView>(R.id.settingDateFormat_tv).setText(R.string.wdb80DateFrag_yymmdd2)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.settingDeviceName_rl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startFragment(DeviceNameFragment())
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.settingDateFormat_rl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                showChooseDialog()
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.settingAddNewChime_rl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startFragment(AddNewChimeFragment())
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.settingChime_rl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startFragment(ChimeSettingFragment())
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.settingNotification_rl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startFragment(SettingsNotificationFragment())
            }
        })


        requireView().findViewById<RelativeLayout>(R.id.settingNetworkConfiguration_rl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startFragment(NetworkFragment())
            }
        })


        requireView().findViewById<RelativeLayout>(R.id.settingAbout_rl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startFragment(SettingsAboutFragment())
            }
        })

        // The back row is in the host activity's layout, not this fragment's view. It is looked up
        // through activity and skipped when there is none.
        activity?.findViewById<RelativeLayout>(R.id.settingsBack_rl)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                onBack()
            }
        })
    }





    //弹出日期选择框
    private fun showChooseDialog(){
        initPopWindow()
        // The popup is anchored to the fragment's root view, which must exist. view!! throws if
        // this runs before the view is created or after it is destroyed.
        mWindowDate?.showPopupWindow(view!!)
    }


    //初始化日期选择窗口
    private fun initPopWindow(){
        // Re-reads the code on every open so the dialog starts on the last saved choice. An empty
        // or missing entry falls back to "2", and a new window replaces the previous one each
        // time.
        formatType = CM.mMemoryCache?.get(gid + "date_format")
        if (formatType.isNullOrEmpty()){
            formatType = "2"
        }
        mWindowDate = DatePopupWindow(activity!!,formatType!!)
        mWindowDate?.setCallBack(object : DatePopupWindow.CallBack {
            // Each callback updates the label, the per-device cache key, the device-time cache and
            // the device. For example, picking month-day-year stores "1" in both caches and sends
            // 1.
            override fun onDDMMYY(dateStr: String) {
                requireView().findViewById<TextView>(R.id.settingDateFormat_tv).setText(R.string.wdb80DateFrag_ddmmyy2)
                CM.mMemoryCache?.set(gid + "date_format","2")
                CM.mCache?.setDeviceTime("2") //正常时间
                sendSetDeviceTimeFormat(2)

            }
            override fun onMMDDYY(dateStr: String) {
                requireView().findViewById<TextView>(R.id.settingDateFormat_tv).setText(R.string.wdb80DateFrag_mmddyy2)
                CM.mMemoryCache?.set(gid + "date_format","1")
                sendSetDeviceTimeFormat(1)
                CM.mCache?.setDeviceTime("1") //正常时间
            }
            override fun onYYMMDD(dateStr: String) {
                requireView().findViewById<TextView>(R.id.settingDateFormat_tv).setText(R.string.wdb80DateFrag_yymmdd2)
                CM.mMemoryCache?.set(gid + "date_format","0")
                sendSetDeviceTimeFormat(0)
                CM.mCache?.setDeviceTime("0") //正常时间
            }

        })
    }


    private fun startFragment(fragment: Fragment){
        // With no activity, every step below is skipped through the safe calls, so a click after
        // detach does nothing.
        val transaction = activity?.getSupportFragmentManager()?.beginTransaction()
        transaction?.replace(R.id.settingsMain_frame,fragment)
        transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // Adding the transaction to the back stack lets back return to this settings screen.
        transaction?.addToBackStack(null)
        transaction?.commit()
    }


    override fun onResume() {
        super.onResume()
        // The title is set on each resume, so the shared title comes back when a sub-fragment is
        // popped off the back stack.
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.setText(
            resources.getString(R.string.wdb80DeviceSettingActivity_title))

    }


    /**
     * Shows a centered toast whose content is the wake-up tips layout rather than text.
     */
    private fun showToast(){
        val toast=Toast(activity!!)
        //将布局文件中的布局转换为View对象
        val inflate=LayoutInflater.from(activity!!).inflate(R.layout.wdb80_frag_setting_wakeup_tips,null)
        toast.setView(inflate)
        toast.setGravity(Gravity.CENTER,0,0)
        toast.show()
    }

    override fun onSuccess() {
        TODO("not implemented")
    }

    override fun onError(errorMsg: String?) {
        TODO("not implemented")
    }

    override fun onBack(): Boolean {
        // The presenter is shut down first, then CallActivity and the host activity are finished.
        // Returning true marks the back press as handled.
        presenter.shutDown()
        AppManager.finishActivity(CallActivity::class.java)
        activity?.finish()
        return true
    }


}
