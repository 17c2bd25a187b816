// Stand-in for the shadowsocks core library (com.kyle.shadowsocks.core), which no registry
// serves. The VPN tunnel itself is a device this machine lacks, so this is a plain stand-in: it
// asks Android for the VPN permission, goes Connecting then Connected for the stored profile
// (Stopped, with a message, when there is none), Stopping then Stopped on stop, and while
// connected reports once a second the app's own traffic (android.net.TrafficStats) since the
// connect.
package com.kyle.shadowsocks.core

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.Process
import com.kyle.shadowsocks.core.aidl.TrafficStats
import com.kyle.shadowsocks.core.bg.BaseService
import com.kyle.shadowsocks.core.database.ProfileManager
import com.kyle.shadowsocks.core.preference.DataStore

class VpnManager private constructor() {
    interface OnStatusChangeListener {
        fun onStatusChanged(state: BaseService.State, msg: String)
        fun onTrafficUpdated(profileId: Long, stats: TrafficStats)
    }

    private var listener: OnStatusChangeListener? = null
    private var onPermission: ((Boolean) -> Unit)? = null
    private var traffic: Runnable? = null
    private var trafficStart: LongArray? = null
    private var trafficProfileId = 0L
    private var lastTraffic = TrafficStats()
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun setOnStatusChangeListener(listener: OnStatusChangeListener) {
        this.listener = listener
    }

    /** Answers at once when the permission is held, else after the user's answer. */
    fun requestPermission(activity: Activity, onResult: (Boolean) -> Unit) {
        val intent = VpnService.prepare(activity)
        if (intent == null) {
            onResult(true)
        } else {
            onPermission = onResult
            activity.startActivityForResult(intent, REQUEST_CONNECT)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CONNECT) return
        onPermission?.invoke(resultCode == Activity.RESULT_OK)
        onPermission = null
    }

    internal fun start() {
        val profile = ProfileManager.getAllProfiles()?.find { it.id == DataStore.profileId }
        if (profile == null) {
            notify(BaseService.State.Stopped, "No profile ${DataStore.profileId}")
            return
        }
        notify(BaseService.State.Connecting, profile.name.orEmpty())
        handler.post {
            notify(BaseService.State.Connected, profile.name.orEmpty())
            reportTraffic(profile.id)
        }
    }

    internal fun stop() {
        notify(BaseService.State.Stopping, "")
        stopTraffic()
        handler.post { notify(BaseService.State.Stopped, "") }
    }

    private fun reportTraffic(profileId: Long) {
        val uid = Process.myUid()
        stopTraffic()
        trafficProfileId = profileId
        trafficStart = longArrayOf(android.net.TrafficStats.getUidTxBytes(uid), android.net.TrafficStats.getUidRxBytes(uid))
        lastTraffic = TrafficStats()
        traffic = object : Runnable {
            override fun run() {
                countTraffic(android.net.TrafficStats.getUidTxBytes(uid), android.net.TrafficStats.getUidRxBytes(uid))
                handler.postDelayed(this, 1000)
            }
        }.also { handler.postDelayed(it, 1000) }
    }

    /**
     * Takes the app's byte counters (sent, received), read each second while connected, and
     * reports the traffic since the connect and since the last reading.
     */
    fun countTraffic(txBytes: Long, rxBytes: Long) {
        val start = trafficStart ?: return
        val tx = txBytes - start[0]
        val rx = rxBytes - start[1]
        lastTraffic = TrafficStats(tx - lastTraffic.txTotal, rx - lastTraffic.rxTotal, tx, rx)
        listener?.onTrafficUpdated(trafficProfileId, lastTraffic)
    }

    private fun stopTraffic() {
        traffic?.let { handler.removeCallbacks(it) }
        traffic = null
        trafficStart = null
    }

    private fun notify(state: BaseService.State, msg: String) {
        listener?.onStatusChanged(state, msg)
    }

    companion object {
        const val REQUEST_CONNECT = 1
        private val instance = VpnManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
