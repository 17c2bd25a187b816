/*
 * Gathers the app-wide account and VPN steps in one object so each screen can call them. register
 * reads the device's ANDROID_ID, logs in through ApiService and hands the reply to an
 * OnLoginListener, whose default stores it in UserManager. logout clears that state and closes
 * every activity AppManager tracks. startVpn asks VpnManager for the permission and only then has
 * Core start the service.
 */
package com.dranetor.fifa

import android.annotation.SuppressLint
import android.app.Activity
import android.provider.Settings
import com.dranetor.fifa.http.ApiService
import com.dranetor.fifa.http.entity.LoginResp
import com.dranetor.fifa.intefaces.OnVpnListener
import com.dranetor.fifa.utils.AppManager
import com.dranetor.fifa.utils.ErrorInfoManager
import com.dranetor.fifa.utils.ToastUtil
import com.dranetor.fifa.utils.UserManager
import com.kyle.shadowsocks.core.Core
import com.kyle.shadowsocks.core.VpnManager

/** Login, logout and the VPN start, shared by the app's screens. */
object MainActivity {
    /**
     * Subclasses that override onLogin should call super; without it UserManager keeps no login,
     * and OverDateUtil then sees the account as over.
     */
    open class OnLoginListener {
        open fun onLogin(androidId: String, resp: LoginResp) {
            UserManager.androidId = androidId
            UserManager.loginResp = resp
        }
    }

    /** Logs in with the device id; a failed login says why. */
    @SuppressLint("HardwareIds")
    fun register(activity: Activity, listener: OnLoginListener, showDialog: Boolean) {
        // A null id from the settings provider becomes an empty string rather than failing the
        // call.
        val androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        ApiService.getInstance(activity).login(androidId, object : ApiService.OnFinishListener<LoginResp>(showDialog) {
            override fun onResp(t: LoginResp) = listener.onLogin(androidId, t)

            // The toast is the prefix followed by the bracketed reason; for example, a refused
            // connection gives 登录失败（无法连接服务器）.
            override fun onFail(t: Throwable) = ToastUtil.toast("登录失败" + ErrorInfoManager.transfer(t))
        })
    }

    fun logout(activity: Activity) {
        // With loginResp cleared, OverDateUtil treats the account as over at its next check.
        UserManager.androidId = null
        UserManager.loginResp = null
        // finishAll skips activities already finishing; the caller is finished afterwards even if
        // it was never tracked.
        AppManager.getInstance().finishAll()
        activity.finish()
    }

    /** Asks for the VPN permission, then starts the service; onFail when it is refused. */
    fun startVpn(activity: Activity, listener: OnVpnListener) =
        VpnManager.getInstance().requestPermission(activity) { granted ->
            if (granted) {
                Core.startService()
                listener.onSuccess()
            } else {
                listener.onFail()
            }
        }
}
