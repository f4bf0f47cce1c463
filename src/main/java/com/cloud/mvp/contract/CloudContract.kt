package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface CloudContract {

    /**
     * CloudActivity only hosts the cloud fragments.
     */
    interface IView : IViewContract {
    }

    interface IPresenter : IPresenterContract {
    }
}
