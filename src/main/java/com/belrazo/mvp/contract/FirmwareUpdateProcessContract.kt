/*
 * Pairs a view with success and error callbacks with a presenter that adds no methods.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface FirmwareUpdateProcessContract {

  interface IView : IViewContract {
    fun onSuccess()

    fun onError(errorMsg: String?)
  }

  interface IPresenter : IPresenterContract {
  }

}
