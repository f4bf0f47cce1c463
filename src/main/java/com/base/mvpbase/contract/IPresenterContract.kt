package com.base.mvpbase.contract

/**
 * Presenter side of a contract; the view forwards its onResume and onStop.
 */
interface IPresenterContract {
    fun onResume()
    fun onStop()
}
