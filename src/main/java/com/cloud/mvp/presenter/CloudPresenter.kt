/*
 * Pairs the MVP contract with CloudActivity; it adds no requests.
 */
package com.cloud.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.cloud.mvp.contract.CloudContract

class CloudPresenter : BaseRxLifePresenter<CloudContract.IView>(), CloudContract.IPresenter {
}
