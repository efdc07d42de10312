// Stand-in for the Yandex Mobile Ads SDK's interstitial (not the real SDK): loads at once on the main
// looper, unless cancelled first; show plays the ad through.
package com.yandex.mobile.ads.interstitial

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.common.answer
import com.yandex.mobile.ads.common.play

interface InterstitialAdEventListener {
    fun onAdClicked()
    fun onAdDismissed()
    fun onAdFailedToShow(adError: AdError)
    fun onAdImpression(impressionData: ImpressionData?)
    fun onAdShown()
}

interface InterstitialAdLoadListener {
    fun onAdFailedToLoad(error: AdRequestError)
    fun onAdLoaded(ad: InterstitialAd)
}

class InterstitialAd internal constructor() {

    private var listener: InterstitialAdEventListener? = null

    fun setAdEventListener(listener: InterstitialAdEventListener?) {
        this.listener = listener
    }

    /**
     * Ignores the activity and never reports a click, unlike the real SDK, which shows the ad full
     * screen from that activity and calls onAdClicked when it is tapped.
     */
    fun show(activity: Activity) = play({ listener?.onAdFailedToShow(it) }) {
        listener?.onAdShown()
        listener?.onAdImpression(ImpressionData())
        listener?.onAdDismissed()
    }

}

class InterstitialAdLoader(context: Context) {

    private var listener: InterstitialAdLoadListener? = null
    private var cancelled = false

    fun setAdLoadListener(listener: InterstitialAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(configuration: AdRequestConfiguration) {
        MobileAds.lastRequest = configuration
        answer({ cancelled }, { listener?.onAdFailedToLoad(it) }) { listener?.onAdLoaded(InterstitialAd()) }
    }

    fun cancelLoading() {
        cancelled = true
    }

}
