package com.dranetor.fifa.http.entity

import com.google.gson.annotations.SerializedName

/** A line as the server sends it, in the shadowsocks JSON form. */
class JsonResp(
    val server: String,
    @SerializedName("server_port") val serverPort: Int,
    val password: String,
    val method: String,
    val remarks: String
)
