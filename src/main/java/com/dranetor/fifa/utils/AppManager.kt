/*
 * A single shared list that activities join through addActivity; finishAll finishes those not
 * already finishing and then empties the list.
 */
package com.dranetor.fifa.utils

import android.app.Activity

/** The app's open activities, so that logout can close them all. */
class AppManager private constructor() {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun finishAll() {
        activities.forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = AppManager()

        fun getInstance() = instance
    }
}
