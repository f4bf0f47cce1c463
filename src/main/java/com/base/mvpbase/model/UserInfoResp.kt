/*
 * Gson model of the user-photo reply; user and userPhoto stay null when absent, and Deserializer
 * lets Fuel parse the body into it.
 */
package com.base.mvpbase.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * uac getUserPhoto reply: {"user":{"userPhoto":"<base64 JPEG>"}}.
 */
class UserInfoResp {
    var user: UserBean? = null

    class UserBean {
        var userPhoto: String? = null
    }

    class Deserializer : ResponseDeserializable<UserInfoResp> {
        override fun deserialize(content: String) = Gson().fromJson(content, UserInfoResp::class.java)
    }
}
