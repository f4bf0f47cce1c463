package com.cloud.mvp.mode

/**
 * Reply of /plan/list: the plans on offer.
 */
class PlanListBean {

    var status: Int = 0
    var msg: String? = null
    var list: MutableList<PlanBean>? = null

    class PlanBean {
        var id: Int = 0
        /** "Free", "Basic" or "Premium" */
        var name: String? = null
    }
}
