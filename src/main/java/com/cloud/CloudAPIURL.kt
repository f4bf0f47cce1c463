/*
 * Builds the cloud storage service endpoint URLs from one shared base address.
 */
package com.cloud

/**
 * Cloud storage server paths (same server as com.selnevik.SystemUtility.SelnevikCloudServer).
 */
object CloudAPIURL {
    /**
     * Each getter reads this var on every access, so changing it at run time changes every URL
     * returned afterward. For example, cloud_planList_URL becomes the new base plus /plan/list.
     */
    var clOUD_SERVER_URL: String = "https://cloud.service.example"

    val cloud_deviceList_URL: String
        get() = "$clOUD_SERVER_URL/device/cloud/list"

    val cloud_alermFlowPageList_URL: String
        get() = "$clOUD_SERVER_URL/alerm/flowPageList"

    val cloud_alermDel_URL: String
        get() = "$clOUD_SERVER_URL/alerm/del"

    val cloud_alermBookmark_URL: String
        get() = "$clOUD_SERVER_URL/alerm/video/bookmark"

    val cloud_planList_URL: String
        get() = "$clOUD_SERVER_URL/plan/list"

    val cloud_planPrice_URL: String
        get() = "$clOUD_SERVER_URL/plan/price"

    val cloud_postPay_URL: String
        get() = "$clOUD_SERVER_URL/postPay"

    val cloud_orderAppList_URL: String
        get() = "$clOUD_SERVER_URL/order/app/list"

    val cloud_orderAppDel_URL: String
        get() = "$clOUD_SERVER_URL/order/app/del"

    val cloud_orderScheduleActive_URL: String
        get() = "$clOUD_SERVER_URL/order/schedule/active"
}
