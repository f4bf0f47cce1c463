package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

interface MyOrderDetailContract {

    interface IView : IViewContract {
        /**
         * The page the server returns for an auto-renewal change.
         */
        fun onOrderUrl(url: String?)

        fun onDeleteOrder()
    }

    interface IPresenter : IPresenterContract {
        /**
         * state 1 turns auto-renewal on, 0 turns it off.
         */
        fun setAutoRenewal(orderId: String, state: Int)

        fun DeleteOrder(orderId: String)
    }
}
