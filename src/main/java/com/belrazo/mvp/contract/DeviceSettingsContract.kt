package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface DeviceSettingsContract {

  interface IView : IViewContract {
    fun onSuccess()

    fun onError(errorMsg: String?)
  }

  interface IPresenter : IPresenterContract {
    /**
     * Ends the live link to the doorbell when the settings are left.
     */
    fun shutDown()
  }

}
