/*
 * Defines both sides of the doorbell's access-point Wi-Fi setup. The presenter adds the device,
 * sends the server address and reads replies; the view receives results, scanned networks and the
 * password.
 */
package com.belrazo.mvp.contract

import com.base.event.MediaMsgEvent
import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.belrazo.mvp.mode.APWiFiBean

interface ApWiFiContract {

  interface IView : IViewContract {
    fun onSuccess(isAdd: Boolean)

    fun onError(errorMsg: Boolean)

    fun returnWifiBeanList(list: List<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean>)

    fun containWiFiConfig()

    fun sendHanlder()

    fun onPasswordSuccess(uid: String?, pwd: String?)
  }

  interface IPresenter : IPresenterContract {
    fun addDevice(email: String?, gid: String?, isAdd: Boolean)

    fun setResetAddress(addr: String)

    fun onAnalysisMsg(e: MediaMsgEvent)
  }

}
