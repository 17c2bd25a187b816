/*
 * Shows a short toast with Core.app as context, so no activity is needed; call it on the main
 * thread.
 */
package com.dranetor.fifa.utils

import android.widget.Toast
import com.kyle.shadowsocks.core.Core

object ToastUtil {
    fun toast(msg: String) = Toast.makeText(Core.app, msg, Toast.LENGTH_SHORT).show()
}
