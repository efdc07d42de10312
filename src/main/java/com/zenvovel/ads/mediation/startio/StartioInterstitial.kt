/*
 * Loads and shows a Start.io full-screen interstitial, turning the SDK's load and display
 * callbacks into mediation listener events. load initializes the SDK, picks an ad mode and
 * preferences from the extras, and keeps the StartAppAd. show displays that ad only once the SDK
 * reports it ready, and destroy clears it so load can run again. Load outcomes arrive through
 * loadListener and display outcomes through displayListener.
 */
package com.zenvovel.ads.mediation.startio

import android.app.Activity
import android.content.Context
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener
import com.zenvovel.ads.AdError
import com.zenvovel.ads.mediation.InterstitialAdapter
import com.zenvovel.ads.models.Extras

class StartioInterstitial : InterstitialAdapter() {

    private var interstitialAd: StartAppAd? = null

    private val displayListener = object : AdDisplayListener {
        override fun adClicked(ad: Ad?) = logger.d("Interstitial clicked").also {
            listener?.onAdClicked()
        }

        override fun adDisplayed(ad: Ad?) = logger.d("Interstitial shown").also {
            // One display callback reports both shown and impression, in that order.
            listener?.run {
                onAdShown()
                onAdImpression()
            }
        }

        override fun adHidden(ad: Ad?) = logger.d("Interstitial dismissed").also {
            listener?.onAdDismissed()
        }

        override fun adNotDisplayed(ad: Ad?) = logger.d("Interstitial failed to show").also {
            listener?.onAdFailedToShow(AdError.RENDER_ERROR)
        }
    }

    private val loadListener = object : AdEventListener {
        override fun onFailedToReceiveAd(ad: Ad?) = logger.d("Interstitial failed to load").also {
            listener?.onAdFailedToLoad(AdError.NO_FILL)
        }

        override fun onReceiveAd(ad: Ad) = logger.d("Interstitial loaded").also {
            listener?.onAdLoaded()
        }
    }

    override suspend fun load(context: Context, extras: Extras) {
        // Repeated loads return early while an ad is held, even if the earlier load failed;
        // destroy resets this.
        if (interstitialAd != null) return

        StartioAdapter.initialize(context, extras)
        StartioUtils.update(context)

        // When the extras give no mode, AUTOMATIC is used.
        val adMode = StartioUtils.getAdMode(extras) ?: StartAppAd.AdMode.AUTOMATIC
        val adPreferences = StartioUtils.getAdPreferences(context, extras)

        logger.d("Loading interstitial with tag ${adPreferences.adTag} (adMode = ${adMode.name})")

        val ad = StartAppAd(context)
        ad.loadAd(adMode, adPreferences, loadListener)

        interstitialAd = ad
    }

    override fun show(activity: Activity) {
        val ad = interstitialAd ?: return

        // If the ad isn't ready, show returns silently with no listener call.
        if (!ad.isReady) return

        logger.d("Showing interstitial ad")
        ad.showAd(displayListener)
    }

    override fun destroy() {
        interstitialAd = null
    }

}
