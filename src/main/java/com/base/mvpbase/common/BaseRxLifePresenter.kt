package com.base.mvpbase.common

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

/**
 * Base presenter. The hosting view sets mvpView right after creating the presenter and forwards
 * its onResume/onStop.
 */
abstract class BaseRxLifePresenter<V : IViewContract> : IPresenterContract {
    lateinit var mvpView: V

    override fun onResume() {
    }

    override fun onStop() {
    }
}
