/*
 * Gives MyOrderActivity and its presenter an MVP pairing, with no methods of their own.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface MyOrderActivityContract {

    /**
     * MyOrderActivity only hosts the order fragments.
     */
    interface IView : IViewContract {
    }

    interface IPresenter : IPresenterContract {
    }
}
