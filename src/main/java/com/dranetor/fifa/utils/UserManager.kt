/*
 * Holds the device id and login reply in memory only. They are shared by login, logout, the web
 * page and the end-time check. Ad requests are passed to AdService.
 */
package com.dranetor.fifa.utils

import android.app.Activity
import android.widget.ImageView
import com.dranetor.fifa.http.entity.LoginResp
import stub.ad.AdService

/** Keeps the login, and shows ads where the ad service has one. */
object UserManager {
    var androidId: String? = null
    var loginResp: LoginResp? = null

    fun showAd(activity: Activity) = AdService.showInterstitial(activity)

    /** Shows defaultRes in view unless the ad service has an ad for it. */
    fun showNativeAdvertisement(activity: Activity, view: ImageView, defaultRes: Int) =
        AdService.loadNative(activity, { view.setImageBitmap(it) }, { view.setImageResource(defaultRes) })
}
