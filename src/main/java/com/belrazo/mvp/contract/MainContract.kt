package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface MainContract {

  interface IView : IViewContract {
    fun onSuccess()

    fun onError(errorMsg: String?)

    /**
     * Called with the newest firmware version and its download URL.
     */
    fun onLateFwSuccess(fwVer: String?, url: String?)
  }

  interface IPresenter : IPresenterContract {
    fun sendGetLateFw(version: String)
  }

}
