package com.login.mvpBase.mode

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * uac userLogin reply: status ("200" = ok), token, prvt.
 */
class LoginResp {
    var status: String? = null
    var token: String? = null
    var prvt: String? = null

    class Deserializer : ResponseDeserializable<LoginResp> {
        override fun deserialize(content: String) = Gson().fromJson(content, LoginResp::class.java)
    }
}
