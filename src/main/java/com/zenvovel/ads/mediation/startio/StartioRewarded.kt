/*
 * Loads and shows a Start.io rewarded video, forwarding load, display and completion callbacks to
 * the mediation listener. load initializes the SDK, attaches the video listener and requests a
 * REWARDED_VIDEO ad, keeping the StartAppAd. show displays it only when the SDK reports it ready,
 * and destroy clears it so that a new load can start. The reward comes only from videoListener,
 * apart from the dismiss event.
 */
package com.zenvovel.ads.mediation.startio

import android.app.Activity
import android.content.Context
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener
import com.startapp.sdk.adsbase.adlisteners.VideoListener
import com.zenvovel.ads.AdError
import com.zenvovel.ads.mediation.RewardedAdapter
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.rewarded.models.Reward

class StartioRewarded : RewardedAdapter() {

    private var rewardedAd: StartAppAd? = null

    private val displayListener = object : AdDisplayListener {
        override fun adClicked(ad: Ad?) = logger.d("Rewarded clicked").also {
            listener?.onAdClicked()
        }

        override fun adDisplayed(ad: Ad?) = logger.d("Rewarded shown").also {
            // Shown is reported before impression, from the same display callback.
            listener?.run {
                onAdShown()
                onAdImpression()
            }
        }

        override fun adHidden(ad: Ad?) = logger.d("Rewarded dismissed").also {
            listener?.onAdDismissed()
        }

        override fun adNotDisplayed(ad: Ad?) = logger.d("Rewarded failed to show").also {
            listener?.onAdFailedToShow(AdError.RENDER_ERROR)
        }
    }

    private val loadListener = object : AdEventListener {
        override fun onFailedToReceiveAd(ad: Ad?) = logger.d("Rewarded failed to load").also {
            listener?.onAdFailedToLoad(AdError.NO_FILL)
        }

        override fun onReceiveAd(ad: Ad) = logger.d("Rewarded loaded").also {
            listener?.onAdLoaded()
        }
    }

    /**
     * The reward carries no amount, only isRewardedUponCompletion set to true. It fires when the
     * SDK signals that the video finished.
     */
    private val videoListener = VideoListener {
        logger.d("Rewarded completed")
        listener?.onAdCompleted(Reward(isRewardedUponCompletion = true))
    }

    override suspend fun load(context: Context, extras: Extras) {
        if (rewardedAd != null) return

        StartioAdapter.initialize(context, extras)
        StartioUtils.update(context)

        val adPreferences = StartioUtils.getAdPreferences(context, extras)

        logger.d("Loading rewarded ad with tag ${adPreferences.adTag}")

        val ad = StartAppAd(context)

        // The listener is attached before loadAd, on the same StartAppAd that show later displays.
        ad.setVideoListener(videoListener)
        ad.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, adPreferences, loadListener)

        rewardedAd = ad
    }

    override fun show(activity: Activity) {
        val ad = rewardedAd ?: return

        // When the ad isn't ready, show returns with no listener callback, so onAdFailedToShow is
        // not sent.
        if (!ad.isReady) return

        logger.d("Showing rewarded ad")
        ad.showAd(displayListener)
    }

    override fun destroy() {
        rewardedAd = null
    }

}
