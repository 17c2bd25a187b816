// Stand-in for the shadowsocks core library (com.kyle.shadowsocks.core), which no registry
// serves: one line (proxy server) and what it takes to connect to it.
package com.kyle.shadowsocks.core.database

class Profile(
    var id: Long = 0,
    var name: String? = null,
    var host: String = "",
    var remotePort: Int = 8388,
    var password: String = "",
    var method: String = "aes-256-cfb"
)
