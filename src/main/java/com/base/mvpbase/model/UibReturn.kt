/*
 * Gson model of the registration reply, whose addresses, ports and token all arrive as strings;
 * Deserializer plugs Gson into Fuel's response parsing.
 */
package com.base.mvpbase.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * uib userReg reply: {"uibReturn":{relayIP, relayPort, p2pPort, token, psbIP, uacIP, uacDomain}}.
 */
class UibReturn {
    /**
     * Stays null when the reply has no uibReturn key, as Gson leaves absent fields unset.
     */
    var uibReturn: UibBean? = null

    class UibBean {
        var relayIP: String? = null
        var relayPort: String? = null
        var p2pPort: String? = null
        var token: String? = null
        var psbIP: String? = null
        var uacIP: String? = null
        var uacDomain: String? = null
    }

    class Deserializer : ResponseDeserializable<UibReturn> {
        override fun deserialize(content: String) = Gson().fromJson(content, UibReturn::class.java)
    }
}
