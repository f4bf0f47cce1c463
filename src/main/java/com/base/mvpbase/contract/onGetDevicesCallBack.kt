/*
 * Result callback: onSuccess gets the reply text, onFail a possibly null error.
 */
package com.base.mvpbase.contract

interface onGetDevicesCallBack {
    fun onSuccess(data: String)
    fun onFail(error: String?)
}
