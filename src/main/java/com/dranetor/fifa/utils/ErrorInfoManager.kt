/*
 * Maps a failure to a short Chinese reason in full-width brackets. Known network and HTTP errors
 * get fixed texts; any other error gets its message, or its class name when there is none.
 */
package com.dranetor.fifa.utils

import com.dranetor.fifa.http.ApiService
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ErrorInfoManager {
    /** A readable reason for a failure, in brackets so that it can follow a message. */
    fun transfer(t: Throwable): String = "（" + when (t) {
        is SocketTimeoutException -> "连接超时"
        is ConnectException -> "无法连接服务器"
        is UnknownHostException -> "网络不可用"
        is ApiService.HttpError -> "服务器错误 ${t.code}"
        else -> t.message ?: t.javaClass.simpleName
    } + "）"
}
