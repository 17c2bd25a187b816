// Stand-in for the shadowsocks core library (com.kyle.shadowsocks.core), which no registry
// serves: the id of the chosen profile, kept beside the profiles.
package com.kyle.shadowsocks.core.preference

import com.kyle.shadowsocks.core.database.ProfileManager

object DataStore {
    var profileId: Long
        get() = ProfileManager.prefs.getLong("profileId", 0)
        set(value) = ProfileManager.prefs.edit().putLong("profileId", value).apply()
}
