// Stand-in for the Yandex Mobile Ads SDK's rewarded ad (not the real SDK): loads at once on the main
// looper, unless cancelled first; show plays the ad through.
package com.yandex.mobile.ads.rewarded

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.common.answer
import com.yandex.mobile.ads.common.play

/** What the stand-in's ad unit grants. */
class Reward(val amount: Int, val type: String)

interface RewardedAdEventListener {
    fun onAdClicked()
    fun onAdDismissed()
    fun onAdFailedToShow(adError: AdError)
    fun onAdImpression(impressionData: ImpressionData?)
    fun onAdShown()
    fun onRewarded(reward: Reward)
}

interface RewardedAdLoadListener {
    fun onAdFailedToLoad(error: AdRequestError)
    fun onAdLoaded(ad: RewardedAd)
}

class RewardedAd internal constructor() {

    private var listener: RewardedAdEventListener? = null

    fun setAdEventListener(listener: RewardedAdEventListener?) {
        this.listener = listener
    }

    /**
     * Ignores the activity, unlike the real SDK, which shows the ad from it.
     */
    fun show(activity: Activity) = play({ listener?.onAdFailedToShow(it) }) {
        listener?.onAdShown()
        listener?.onAdImpression(ImpressionData())
        // The reward is fixed here, while the real SDK grants the amount and type set for the ad
        // unit.
        listener?.onRewarded(Reward(10, "coins"))
        listener?.onAdDismissed()
    }

}

class RewardedAdLoader(context: Context) {

    private var listener: RewardedAdLoadListener? = null
    private var cancelled = false

    fun setAdLoadListener(listener: RewardedAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(configuration: AdRequestConfiguration) {
        MobileAds.lastRequest = configuration
        answer({ cancelled }, { listener?.onAdFailedToLoad(it) }) { listener?.onAdLoaded(RewardedAd()) }
    }

    fun cancelLoading() {
        cancelled = true
    }

}
