// Stand-in for the shadowsocks core library (com.kyle.shadowsocks.core), which no registry
// serves: reads lines in the shadowsocks JSON form (server, server_port, password, method,
// remarks; one object or an array) and keeps them, with their ids, in the app's preferences.
package com.kyle.shadowsocks.core.database

import android.content.Context
import com.kyle.shadowsocks.core.Core
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.io.InputStream

object ProfileManager {
    private const val KEY_PROFILES = "profiles"
    private const val KEY_NEXT_ID = "nextId"

    internal val prefs get() = Core.app.getSharedPreferences("profiles", Context.MODE_PRIVATE)

    fun getAllProfiles(): List<Profile>? = prefs.getString(KEY_PROFILES, null)?.let { parse(it) }

    /**
     * Stores the lines of every stream (replace drops the stored ones first) and returns the new
     * ones; unreadable JSON throws and stores nothing.
     */
    fun createProfilesFromJson(jsons: Sequence<InputStream>, replace: Boolean = false): List<Profile> {
        val added = jsons.flatMap { stream -> parse(stream.bufferedReader().use { it.readText() }) }.toList()
        var nextId = prefs.getLong(KEY_NEXT_ID, 1)
        added.forEach { it.id = nextId++ }
        val all = (if (replace) emptyList() else getAllProfiles().orEmpty()) + added
        val array = JSONArray()
        all.forEach {
            array.put(JSONObject().put("id", it.id).put("remarks", it.name).put("server", it.host)
                .put("server_port", it.remotePort).put("password", it.password).put("method", it.method))
        }
        prefs.edit().putString(KEY_PROFILES, array.toString()).putLong(KEY_NEXT_ID, nextId).apply()
        return added
    }

    private fun parse(text: String): List<Profile> {
        val objects = when (val json = JSONTokener(text).nextValue()) {
            is JSONObject -> listOf(json)
            is JSONArray -> (0 until json.length()).map { json.getJSONObject(it) }
            else -> throw JSONException("Not a line: $text")
        }
        return objects.map {
            Profile(it.optLong("id"), it.optString("remarks"), it.getString("server"),
                it.getInt("server_port"), it.optString("password"), it.optString("method", "aes-256-cfb"))
        }
    }
}
