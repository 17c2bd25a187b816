/*
 * Pairs a line with its delay; NetUtils.ping reads the line's host and port from the profile.
 */
package com.dranetor.fifa

import com.kyle.shadowsocks.core.database.Profile

/**
 * A line and its last measured delay in ms: null until measured, -1 when the ping failed.
 */
class DelayProfile {
    var profile: Profile? = null
    var delay: Long? = null
}
