/*
 * Adapts Yandex rewarded ads to the Zenvovel RewardedAdapter contract. Loading follows the same
 * path as the interstitial adapter: extras are checked, Yandex is initialized, privacy flags are
 * pushed through YandexUtils, and a RewardedAdLoader is started. On success the ad is stored and
 * given adListener. That listener relays click, dismiss, show-failure, impression and shown
 * events, and it turns the Yandex reward into a Zenvovel reward through onAdCompleted. Both
 * rewardedAd and adLoader are cleared by destroy; show acts only while rewardedAd is set.
 */
package com.zenvovel.ads.mediation.yandex

import android.app.Activity
import android.content.Context
import com.zenvovel.ads.AdException
import com.zenvovel.ads.mediation.RewardedAdapter
import com.zenvovel.ads.models.Extras
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader

/**
 * Bridges a Yandex rewarded ad to the Zenvovel adapter callbacks. Each instance loads at most once
 * until destroy() clears adLoader.
 */
class YandexRewarded : RewardedAdapter() {

    /**
     * Acts as the guard against a second request until destroy sets it back to null.
     */
    private var adLoader: RewardedAdLoader? = null
    /**
     * Set by onAdLoaded and read by show; null means nothing can be shown.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Shared by every ad this instance loads; forwarding is skipped whenever the inherited
     * listener is null.
     */
    private val adListener = object : RewardedAdEventListener {
        override fun onAdClicked() {
            logger.d("Rewarded clicked")
            listener?.onAdClicked()
        }

        override fun onAdDismissed() {
            logger.d("Rewarded dismissed")
            listener?.onAdDismissed()
        }

        override fun onAdFailedToShow(adError: AdError) {
            logger.d("Rewarded failed to load: ${adError.description}")
            // Every Yandex show failure collapses to RENDER_ERROR; the detail is only logged.
            listener?.onAdFailedToShow(com.zenvovel.ads.AdError.RENDER_ERROR)
        }

        override fun onAdImpression(impressionData: ImpressionData?) {
            logger.d("Rewarded impression")
            listener?.onAdImpression()
        }

        override fun onAdShown() {
            logger.d("Rewarded shown")
            listener?.onAdShown()
        }

        override fun onRewarded(reward: Reward) {
            // The Yandex amount and type are carried into the Zenvovel reward unchanged.
            val callbackReward = com.zenvovel.ads.rewarded.models.Reward(
                reward.amount,
                reward.type,
                true
            )

            logger.d("Rewarded completed")
            // Completion is reported only from this Yandex reward event, separately from
            // onAdDismissed, so a dismissal without a reward produces no onAdCompleted.
            listener?.onAdCompleted(callbackReward)
        }
    }

    private val loadListener = object : RewardedAdLoadListener {
        override fun onAdFailedToLoad(error: AdRequestError) {
            // Codes 1 to 4 map to specific Zenvovel errors; anything else becomes UNSPECIFIED.
            val adError = YandexUtils.getAdError(error)
            logger.d("Rewarded failed to load: ${error.code}")
            listener?.onAdFailedToLoad(adError)
        }

        override fun onAdLoaded(ad: RewardedAd) {
            ad.setAdEventListener(adListener)
            // Set before notifying the listener, so a show triggered from onAdLoaded finds the ad.
            rewardedAd = ad
            logger.d("Rewarded loaded")
            listener?.onAdLoaded()
        }
    }

    override fun destroy() {
        // Stops a pending request; nulling adLoader re-enables load on this instance.
        adLoader?.cancelLoading()
        adLoader = null

        // Detaching adListener keeps Yandex events from reaching the Zenvovel listener after
        // destroy.
        rewardedAd?.setAdEventListener(null)
        rewardedAd = null
    }

    override suspend fun load(context: Context, extras: Extras) {
        // Later calls neither throw nor call back while a loader exists.
        if (adLoader != null) return

        val biddingData = extras.getString("adMarkup")
        val adUnitId = extras.getString("adUnitId").orEmpty()

        // A missing or empty adUnitId is thrown as INVALID_PARAMS before any Yandex call.
        if (adUnitId.isEmpty()) throw AdException(com.zenvovel.ads.AdError.INVALID_PARAMS)

        YandexAdapter.initialize(context, extras)

        // Runs before the request is built, so consent and child-directed flags are current for
        // this load.
        YandexUtils.update(context)

        logger.d("Loading rewarded with ad unit ID $adUnitId")

        val config = AdRequestConfiguration
            .Builder(adUnitId)
            .setBiddingData(biddingData)
            .build()

        // The load listener is registered before loadAd so the result has a receiver.
        adLoader = RewardedAdLoader(context)
            .apply {
                setAdLoadListener(loadListener)
                loadAd(config)
            }
    }

    override fun show(activity: Activity) {
        // Calling show before a successful load silently does nothing.
        val ad = rewardedAd ?: return
        logger.d("Showing rewarded ad")
        ad.show(activity)
    }

}
