// Stand-in for the ad service, which can't be had here: it serves no ad, so callers keep what
// they show without one.
package stub.ad

import android.app.Activity
import android.graphics.Bitmap

object AdService {
    /** A full-screen ad: none is served, so nothing shows. */
    fun showInterstitial(activity: Activity) {}

    /** A native ad: none is served, so onNoAd is called. */
    fun loadNative(activity: Activity, onLoaded: (Bitmap) -> Unit, onNoAd: () -> Unit) = onNoAd()
}
