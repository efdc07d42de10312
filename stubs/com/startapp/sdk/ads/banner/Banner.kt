// Stand-in for the Start.io SDK's banner (not the real SDK): a View that loads at once on the
// main looper and reports a click on itself.
package com.startapp.sdk.ads.banner

import android.content.Context
import android.view.View
import com.startapp.sdk.adsbase.StartAppSDK
import com.startapp.sdk.adsbase.model.AdPreferences

interface BannerListener {
    fun onClick(view: View?)
    fun onFailedToReceiveAd(view: View?)
    fun onImpression(view: View?)
    fun onReceiveAd(view: View?)
}

class Banner(
    context: Context,
    adPreferences: AdPreferences,
    private val listener: BannerListener
) : View(context) {

    /** The size in dp that loadAd was given. */
    var adWidth = 0
        private set
    var adHeight = 0
        private set

    init {
        setOnClickListener { listener.onClick(this) }
    }

    /**
     * In this stub the answer comes on the next main-looper turn with no request to Start.io's
     * servers, and the impression follows the load at once.
     */
    fun loadAd(width: Int, height: Int) {
        adWidth = width
        adHeight = height
        val failed = StartAppSDK.takeFailure()
        StartAppSDK.post {
            if (failed) {
                listener.onFailedToReceiveAd(this)
            } else {
                listener.onReceiveAd(this)
                listener.onImpression(this)
            }
        }
    }

}
