// Stand-in for the shadowsocks core library (com.kyle.shadowsocks.core), which no registry
// serves: bytes per second and bytes in all, sent (tx) and received (rx), since the connect.
package com.kyle.shadowsocks.core.aidl

data class TrafficStats(
    val txRate: Long = 0,
    val rxRate: Long = 0,
    val txTotal: Long = 0,
    val rxTotal: Long = 0
)
