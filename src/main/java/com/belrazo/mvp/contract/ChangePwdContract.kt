/*
 * Declares the password-change contract: the presenter sends the email with the old and new
 * passwords, and the view gets an error or success callback.
 */
package com.belrazo.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import org.json.JSONException
import java.io.UnsupportedEncodingException

interface ChangePwdContract {

  interface IView : IViewContract {
    fun onError(errorMsg: String?)
    fun onSuccess()
  }

  interface IPresenter : IPresenterContract {
    /**
     * Java callers must handle both checked exceptions.
     */
    @Throws(UnsupportedEncodingException::class, JSONException::class)
    fun sendChangePassword(eamil: String, oldPwd: String, newPwd: String)
  }

}
