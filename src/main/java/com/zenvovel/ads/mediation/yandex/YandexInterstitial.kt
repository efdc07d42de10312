/*
 * Adapts Yandex interstitial loading and display to the Zenvovel InterstitialAdapter contract.
 * load checks the extras, initializes Yandex, pushes privacy flags through YandexUtils, then
 * starts an InterstitialAdLoader. When the load succeeds, loadListener stores the ad and attaches
 * adListener, which relays click, dismiss, show-failure, impression and shown events to the
 * inherited listener. show does nothing until that load callback has run, and destroy cancels
 * loading and detaches the ad's event listener.
 */
package com.zenvovel.ads.mediation.yandex

import android.app.Activity
import android.content.Context
import com.zenvovel.ads.AdException
import com.zenvovel.ads.mediation.InterstitialAdapter
import com.zenvovel.ads.models.Extras
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

/**
 * Bridges a Yandex interstitial to the Zenvovel adapter callbacks. Each instance loads at most once
 * until destroy() clears adLoader.
 */
class YandexInterstitial : InterstitialAdapter() {

    /**
     * Non-null from the start of a request until destroy; load treats it as the marker that a
     * request was already made.
     */
    private var adLoader: InterstitialAdLoader? = null
    /**
     * Assigned only in onAdLoaded, so show stays a no-op until a load succeeds.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * One instance is attached to every loaded ad; each event goes to the listener held at that
     * moment, and the ?. call skips forwarding when none is set.
     */
    private val adListener = object : InterstitialAdEventListener {
        override fun onAdClicked() {
            logger.d("Interstitial clicked")
            listener?.onAdClicked()
        }

        override fun onAdDismissed() {
            logger.d("Interstitial dismissed")
            listener?.onAdDismissed()
        }

        override fun onAdFailedToShow(adError: AdError) {
            logger.d("Interstitial failed to load: ${adError.description}")
            // The Yandex error description only reaches the log; the Zenvovel listener gets
            // RENDER_ERROR for any show failure.
            listener?.onAdFailedToShow(com.zenvovel.ads.AdError.RENDER_ERROR)
        }

        override fun onAdImpression(impressionData: ImpressionData?) {
            logger.d("Interstitial impression")
            listener?.onAdImpression()
        }

        override fun onAdShown() {
            logger.d("Interstitial shown")
            listener?.onAdShown()
        }
    }

    private val loadListener = object : InterstitialAdLoadListener {
        override fun onAdFailedToLoad(error: AdRequestError) {
            // For example, Yandex code 4 becomes NO_FILL, and an unlisted code becomes
            // UNSPECIFIED.
            val adError = YandexUtils.getAdError(error)
            logger.d("Interstitial failed to load: ${error.code}")
            listener?.onAdFailedToLoad(adError)
        }

        override fun onAdLoaded(ad: InterstitialAd) {
            ad.setAdEventListener(adListener)
            // Stored before onAdLoaded is reported, so a show call made from inside that callback
            // already finds the ad.
            interstitialAd = ad
            logger.d("Interstitial loaded")
            listener?.onAdLoaded()
        }
    }

    override fun destroy() {
        adLoader?.cancelLoading()
        // Clearing the loader lets a later load call start a new request.
        adLoader = null

        // Detaching the listener stops later Yandex events reaching the Zenvovel listener after
        // destroy.
        interstitialAd?.setAdEventListener(null)
        interstitialAd = null
    }

    override suspend fun load(context: Context, extras: Extras) {
        // A repeated call returns quietly, with no exception and no callback.
        if (adLoader != null) return

        val biddingData = extras.getString("adMarkup")
        // orEmpty turns a missing ID into an empty string, so one isEmpty check rejects both
        // cases.
        val adUnitId = extras.getString("adUnitId").orEmpty()

        // This failure is thrown from the suspend call rather than reported through
        // onAdFailedToLoad.
        if (adUnitId.isEmpty()) throw AdException(com.zenvovel.ads.AdError.INVALID_PARAMS)

        YandexAdapter.initialize(context, extras)

        // Consent and age flags are pushed on every load, so a consent change between loads
        // reaches the next request.
        YandexUtils.update(context)

        logger.d("Loading interstitial with ad unit ID $adUnitId")

        val config = AdRequestConfiguration
            .Builder(adUnitId)
            .setBiddingData(biddingData)
            .build()

        // The load listener is set before loadAd so the result callback has a receiver.
        adLoader = InterstitialAdLoader(context)
            .apply {
                setAdLoadListener(loadListener)
                loadAd(config)
            }
    }

    override fun show(activity: Activity) {
        // Without a loaded ad this returns silently; no onAdFailedToShow is sent.
        val ad = interstitialAd ?: return
        logger.d("Showing interstitial ad")
        ad.show(activity)
    }

}
