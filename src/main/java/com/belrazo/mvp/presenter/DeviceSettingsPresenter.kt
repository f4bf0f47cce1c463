/*
 * Presenter for the device settings screen whose only action, shutDown, closes the live link to
 * the doorbell through NativeAgent.
 */
package com.belrazo.mvp.presenter

import com.base.jninative.NativeAgent
import com.base.mvpbase.common.BaseRxLifePresenter
import com.belrazo.mvp.contract.DeviceSettingsContract

class DeviceSettingsPresenter : BaseRxLifePresenter<DeviceSettingsContract.IView>(), DeviceSettingsContract.IPresenter {

    /**
     * Closes the live link opened by SettingsActivity.onResume.
     */
    override fun shutDown() {
        NativeAgent.getInstance().onDisConnect()
    }
}
