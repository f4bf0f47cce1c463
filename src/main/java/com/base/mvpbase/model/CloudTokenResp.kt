package com.base.mvpbase.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Cloud login reply; the token is read from "tocken" or "token".
 */
class CloudTokenResp {
    @SerializedName(value = "tocken", alternate = ["token"])
    var tocken: String = ""

    class Deserializer : ResponseDeserializable<CloudTokenResp> {
        override fun deserialize(content: String) = Gson().fromJson(content, CloudTokenResp::class.java)
    }
}
