/*
 * Links the About settings view to a presenter that checks for newer firmware, resets the device
 * and sets its time zone, with results returned through the view.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface SettingsAboutContract {

  interface IView : IViewContract {
    /**
     * fwVer and url are null when no newer firmware exists.
     */
    fun onLateFwSuccess(fwVer: String?, url: String?)

    fun onSuccess()

    fun onError(errorMsg: String?)
  }

  interface IPresenter : IPresenterContract {
    fun sendGetLateFw(version: String)

    fun sendDeviceReset()

    fun sendSetTimezone(timeZoneId: String)
  }

}
