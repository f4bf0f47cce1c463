/*
 * Gson model of the device-list reply, which has an outer object holding the device array.
 * Deserializer lets Fuel parse a response body straight into it.
 */
package com.base.mvpbase.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * uac listDevice reply: {"list":{"list":[{deviceID, deviceAlias, auth, ...}]}}.
 */
class DeviceListResp {
    /**
     * Null when the reply lacks the key, and the inner list can be null too, so readers check both
     * levels before iterating.
     */
    var list: ListBean? = null

    class ListBean {
        var list: List<Bean>? = null
    }

    class Bean {
        var deviceID: String? = null
        var deviceAlias: String? = null
        var auth: String? = null
        var enu_modelid: String? = null
        var productID: String? = null
        var deviceOrder: String? = null
        var cmdIP: String? = null
        var cmdDomain: String? = null
        var period: String? = null
        var time: String? = null
        var day: String? = null
        var timezone: String? = null
    }

    class Deserializer : ResponseDeserializable<DeviceListResp> {
        override fun deserialize(content: String) = Gson().fromJson(content, DeviceListResp::class.java)
    }
}
