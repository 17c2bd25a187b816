package com.dranetor.fifa.http.entity

/** The account of a device; endTime (ms since the epoch) is when its paid time ends. */
class LoginResp(val androidId: String, val endTime: Long)
