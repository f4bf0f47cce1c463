package com.belrazo.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.belrazo.mvp.contract.SettingsContract

/**
 * SettingsActivity only hosts the settings fragments, so it sends no requests of its own.
 */
class SettingsPresenter : BaseRxLifePresenter<SettingsContract.IView>(), SettingsContract.IPresenter {
}
