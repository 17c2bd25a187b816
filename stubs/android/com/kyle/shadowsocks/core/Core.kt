// Stand-in for the shadowsocks core library (com.kyle.shadowsocks.core), which no registry
// serves: holds the application and starts or stops the VPN stand-in of VpnManager.
package com.kyle.shadowsocks.core

import android.app.Application

object Core {
    lateinit var app: Application

    fun init(app: Application) {
        this.app = app
    }

    fun startService() = VpnManager.getInstance().start()

    fun stopService() = VpnManager.getInstance().stop()
}
