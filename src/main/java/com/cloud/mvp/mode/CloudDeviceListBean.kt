package com.cloud.mvp.mode

import java.io.Serializable

/**
 * Reply of /device/cloud/list: the user's devices with their cloud plans.
 */
class CloudDeviceListBean {

    var status: Int = 0
    var msg: String? = null
    var list: MutableList<DeviceListBean>? = null

    class DeviceListBean : Serializable {
        var deviceID: String? = null
        var deviceAlias: String? = null
        var planType: Int? = null
        var auth: String? = null
        var plan: PlanBean? = null

        class PlanBean : Serializable {
            var bs_service_plan_id: Int? = null
            var plan_name: String? = null
            var length_term: Int? = null
            /** ms since the epoch */
            var due_time: Long? = null
        }
    }
}
