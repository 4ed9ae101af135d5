package ixvotra.for_baby

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

/**
 * Requests a banner for a screen. The AdView is added to the container when one is given; every
 * screen passes null, so the request is made without showing the banner.
 */
object AdmobAds {
    fun loadNativeAds(activity: Activity, container: ViewGroup?) {
        val adView = AdView(activity)
        adView.loadAd(AdRequest.Builder().build())
        container?.addView(adView)
    }
}
