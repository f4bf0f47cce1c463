/*
 * Declares firmware-update view callbacks for error and success; the presenter declares nothing of
 * its own.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface FirmwareUpdateContract {

  interface IView : IViewContract {
    fun onError(errorMsg: String?)

    fun onSuccess()
  }

  interface IPresenter : IPresenterContract {
  }

}
