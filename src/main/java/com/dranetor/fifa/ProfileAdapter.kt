/*
 * Turns a delay into row text: 测速中 while null, 失败 when negative, otherwise the number with ms,
 * e.g. 120 gives 120ms.
 */
package com.dranetor.fifa

object ProfileAdapter {
    fun getDelayStr(delay: Long?) = when {
        delay == null -> "测速中"
        delay < 0 -> "失败"
        else -> "${delay}ms"
    }
}
