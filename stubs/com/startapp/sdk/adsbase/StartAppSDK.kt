// Stand-in for the Start.io SDK (not the real SDK): keeps what the app gives it and answers ads
// itself, on the main looper.
package com.startapp.sdk.adsbase

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener
import com.startapp.sdk.adsbase.adlisteners.VideoListener
import com.startapp.sdk.adsbase.model.AdPreferences

object StartAppSDK {

    /** The calls the app made, in order, with what they were given. */
    val calls = mutableListOf<String>()

    var consent: Boolean? = null
        private set

    /** Set by tests only: the next ad load or show fails. */
    @JvmField
    var failNext = false

    fun getVersion() = "5.1.0"

    fun enableMediationMode(context: Context, name: String, version: String) {
        calls += "enableMediationMode $name $version"
    }

    fun setTestAdsEnabled(enabled: Boolean) {
        calls += "setTestAdsEnabled $enabled"
    }

    /**
     * This stub only records the call, whereas the Start.io SDK initializes itself with the app ID
     * here.
     */
    fun init(context: Context, appId: String, returnAds: Boolean) {
        calls += "init $appId $returnAds"
    }

    fun setUserConsent(context: Context, type: String, timestamp: Long, granted: Boolean) {
        if (type == "pas") consent = granted
    }

    internal fun takeFailure() = failNext.also { failNext = false }

    internal fun post(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)

}

open class Ad

class SDKAdPreferences {
    enum class Gender { MALE, FEMALE }
}

/**
 * An interstitial or rewarded ad: loads at once, and show plays it through.
 */
class StartAppAd(context: Context) : Ad() {

    enum class AdMode { AUTOMATIC, FULLPAGE, OFFERWALL, OVERLAY, REWARDED_VIDEO }

    var adMode: AdMode? = null
        private set

    var isReady = false
        private set

    private var video: VideoListener? = null

    fun setVideoListener(listener: VideoListener) {
        video = listener
    }

    fun loadAd(mode: AdMode, preferences: AdPreferences, listener: AdEventListener) {
        adMode = mode
        StartAppSDK.calls += "loadAd $mode"
        val failed = StartAppSDK.takeFailure()
        StartAppSDK.post {
            isReady = !failed
            if (failed) listener.onFailedToReceiveAd(this) else listener.onReceiveAd(this)
        }
    }

    /**
     * Nothing appears on screen in this stub; displayed and hidden follow at once. A show before
     * the load answer, or a second show, gives adNotDisplayed.
     */
    fun showAd(listener: AdDisplayListener) {
        val failed = !isReady || StartAppSDK.takeFailure()
        isReady = false
        StartAppSDK.post {
            if (failed) {
                listener.adNotDisplayed(this)
            } else {
                listener.adDisplayed(this)
                if (adMode == AdMode.REWARDED_VIDEO) video?.onVideoCompleted()
                listener.adHidden(this)
            }
        }
    }

}
