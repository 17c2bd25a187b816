/*
 * Checks and requests exemption from battery optimisation: hasBatteryPermission asks PowerManager,
 * and requestBatteryPermission opens the system prompt for this package.
 */
package com.dranetor.fifa.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

object BatteryUtil {
    /** Whether the app is exempt from battery optimisation. */
    fun hasBatteryPermission(context: Context): Boolean {
        // Before Android 6.0 there is no such optimisation, so the check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return power.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * Lint flags this direct request action; the suppression keeps it.
     */
    @SuppressLint("BatteryLife")
    fun requestBatteryPermission(activity: Activity) = activity.startActivity(
        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.packageName))
    )
}
