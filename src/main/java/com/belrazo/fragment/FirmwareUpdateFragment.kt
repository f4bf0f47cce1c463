/*
 * Runs as an Activity despite its name and reads its inputs in initData: the firmware URL from the
 * "newfwurl" extra, the current gid from CM.mCache, and the version from the memory cache.
 * startUpdate checks, in order, the URL and gid, the cached battery value and the account's online
 * state, and stops at the first check that fails. Only when all pass does it send fw_up with the
 * URL and hand over to FirmwareUpdateProcessFragment.
 */
package com.belrazo.fragment

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.base.data.CM
import com.base.mvpbase.common.act.BaseFragmentActivity
import com.base.utils.StatusBarUtils
import com.belrazo.mvp.contract.FirmwareUpdateContract
import com.belrazo.mvp.presenter.FirmwareUpdatePresenter
import com.module.wdb80.R

/**
 * Firmware update offer for the current WDB80 (an Activity, started with extra "newfwurl"). The
 * update button sends fw_up to the doorbell and opens FirmwareUpdateProcessFragment. The update
 * is refused while the battery is at 30 % or less, and needs the doorbell online.
 */
class FirmwareUpdateFragment : BaseFragmentActivity<FirmwareUpdateContract.IPresenter>(), FirmwareUpdateContract.IView {
    private var newFwUrl: String? = null
    private var gid: String? = null

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_firmware_update
    }

    override fun registerPresenter(): Class<FirmwareUpdatePresenter> {
        return FirmwareUpdatePresenter::class.java
    }

    override fun initData() {
        super.initData()
        StatusBarUtils.setTransparent(this)
        StatusBarUtils.setWindowStatusBarColor(this, R.color.color_EBEBF0)
        newFwUrl = intent.getStringExtra("newfwurl")
        gid = CM.mCache?.dB30Gid
        // Shows nothing if no fw_version was cached for this gid.
        findViewById<TextView>(R.id.versionName_tv)?.text = CM.mMemoryCache?.get(gid + "fw_version")
        findViewById<RelativeLayout>(R.id.updateBack_rl)?.setOnClickListener { finish() }
        findViewById<Button>(R.id.firmware_btn)?.setOnClickListener { startUpdate() }
    }

    private fun startUpdate() {
        val url = newFwUrl
        val deviceId = gid
        // A missing URL or gid ends the tap silently.
        if (url.isNullOrEmpty() || deviceId.isNullOrEmpty()) {
            return
        }
        val power = CM.mMemoryCache?.get(deviceId + "power_value")
        // A missing, blank or non-numeric power value counts as too low; "30" is refused and "31"
        // passes.
        if (power.isNullOrBlank() || (power.toIntOrNull() ?: 0) <= 30) {
            findViewById<TextView>(R.id.firmwareWakeUp_tv)?.apply {
                setText(R.string.wdb80FragFirmwareUpdate_power)
                visibility = View.VISIBLE
            }
            return
        }
        val account = dm.getAccount(deviceId)
        // An unknown account and any online value other than 1 both show the wake-up toast.
        if (account == null || account.online != 1) {
            showWakeUpToast()
            return
        }
        val data = Bundle()
        data.putString("action", "fw_up")
        data.putString("fw_url", url)
        // A null clientId is sent as an empty string.
        doSendChat(deviceId, buildActionMessage_H(account.clientId ?: "", deviceId, data))
        startActivity(Intent(this, FirmwareUpdateProcessFragment::class.java))
        // Finishing here means back from the progress screen does not return to this offer.
        finish()
    }

    private fun showWakeUpToast() {
        val toast = Toast(this)
        toast.view = LayoutInflater.from(this).inflate(R.layout.wdb80_frag_setting_wakeup_tips, null)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    override fun onSuccess() {
    }

    override fun onError(errorMsg: String?) {
    }
}
