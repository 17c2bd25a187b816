// Stand-in for the shadowsocks core library (com.kyle.shadowsocks.core), which no registry
// serves: the states of the VPN service.
package com.kyle.shadowsocks.core.bg

object BaseService {
    enum class State(val canStop: Boolean = false) {
        Idle, Connecting(true), Connected(true), Stopping, Stopped
    }
}
