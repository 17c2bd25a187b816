/*
 * Starts the shadowsocks core with the application, before any screen or service can use it.
 */
package com.dranetor.fifa

import android.app.Application
import com.kyle.shadowsocks.core.Core

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Core.init(this)
    }
}
