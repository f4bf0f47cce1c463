/*
 * The order list screen asks getOrderList, and the reply arrives as either the parsed list or an
 * error message.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.cloud.mvp.mode.MyOrderListBean

interface MyOrderContract {

    interface IView : IViewContract {
        fun onOrderListSuccess(data: MyOrderListBean?)

        fun onError(errorMsg: String?)
    }

    interface IPresenter : IPresenterContract {
        fun getOrderList()
    }
}
