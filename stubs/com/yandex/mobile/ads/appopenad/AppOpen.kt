// Stand-in for the Yandex Mobile Ads SDK's app open ad (not the real SDK): loads at once on the main
// looper, unless cancelled first; show plays the ad through.
package com.yandex.mobile.ads.appopenad

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.common.answer
import com.yandex.mobile.ads.common.play

interface AppOpenAdEventListener {
    fun onAdClicked()
    fun onAdDismissed()
    fun onAdFailedToShow(adError: AdError)
    fun onAdImpression(data: ImpressionData)
    fun onAdShown()
}

interface AppOpenAdLoadListener {
    fun onAdFailedToLoad(error: AdRequestError)
    fun onAdLoaded(appOpenAd: AppOpenAd)
}

class AppOpenAd internal constructor() {

    private var listener: AppOpenAdEventListener? = null

    fun setAdEventListener(listener: AppOpenAdEventListener?) {
        this.listener = listener
    }

    fun show(activity: Activity) = play({ listener?.onAdFailedToShow(it) }) {
        listener?.onAdShown()
        listener?.onAdImpression(ImpressionData())
        listener?.onAdDismissed()
    }

}

class AppOpenAdLoader(context: Context) {

    private var listener: AppOpenAdLoadListener? = null
    private var cancelled = false

    fun setAdLoadListener(listener: AppOpenAdLoadListener?) {
        this.listener = listener
    }

    /**
     * This stub answers from MobileAds.nextError on the next main-looper turn without a network
     * request. Once cancelLoading has run, the answer is dropped.
     */
    fun loadAd(configuration: AdRequestConfiguration) {
        MobileAds.lastRequest = configuration
        answer({ cancelled }, { listener?.onAdFailedToLoad(it) }) { listener?.onAdLoaded(AppOpenAd()) }
    }

    fun cancelLoading() {
        cancelled = true
    }

}
