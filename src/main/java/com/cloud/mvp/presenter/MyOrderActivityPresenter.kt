/*
 * Pairs the MVP contract with MyOrderActivity; it adds no requests.
 */
package com.cloud.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.cloud.mvp.contract.MyOrderActivityContract

class MyOrderActivityPresenter : BaseRxLifePresenter<MyOrderActivityContract.IView>(), MyOrderActivityContract.IPresenter {
}
