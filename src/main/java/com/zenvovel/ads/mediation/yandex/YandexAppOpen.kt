/*
 * Loads and shows a Yandex app open ad. load checks the extras, makes sure the SDK is initialized,
 * then starts an AppOpenAdLoader. Its load listener stores the ad and attaches the event listener,
 * and show works only after that. Both listeners forward SDK events to the shared listener.
 * destroy cancels loading and detaches the event listener, which lets the instance load again.
 */
package com.zenvovel.ads.mediation.yandex

import android.app.Activity
import android.content.Context
import com.zenvovel.ads.AdException
import com.zenvovel.ads.mediation.AppOpenAdapter
import com.zenvovel.ads.models.Extras
import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener
import com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

class YandexAppOpen : AppOpenAdapter() {

    /**
     * This is non-null once a load has started, and it acts as the guard that makes load run once
     * until destroy clears it.
     */
    private var adLoader: AppOpenAdLoader? = null
    private var appOpenAd: AppOpenAd? = null

    /* LISTENERS */

    private val adListener = object : AppOpenAdEventListener {

        override fun onAdClicked() {
            logger.d("App open clicked")
            listener?.onAdClicked()
        }

        override fun onAdDismissed() {
            logger.d("App open dismissed")
            listener?.onAdDismissed()
        }

        override fun onAdFailedToShow(adError: AdError) {
            logger.d("App open failed to load: ${adError.description}")
            // Every show failure is reported as RENDER_ERROR, and the Yandex description is only
            // logged.
            listener?.onAdFailedToShow(com.zenvovel.ads.AdError.RENDER_ERROR)
        }

        override fun onAdImpression(data: ImpressionData) {
            logger.d("App open impression")
            listener?.onAdImpression()
        }

        override fun onAdShown() {
            logger.d("App open shown")
            listener?.onAdShown()
        }

    }

    private val loadListener = object : AppOpenAdLoadListener {

        override fun onAdFailedToLoad(error: AdRequestError) {
            val adError = YandexUtils.getAdError(error)
            logger.d("App open failed to load: ${error.code}")
            listener?.onAdFailedToLoad(adError)
        }

        override fun onAdLoaded(appOpenAd: AppOpenAd) {
            // The event listener is attached before the ad is stored and the load is reported, so
            // a show made right after loading already reaches adListener.
            appOpenAd.setAdEventListener(adListener)
            this@YandexAppOpen.appOpenAd = appOpenAd
            logger.d("App open loaded")
            listener?.onAdLoaded()
        }

    }

    /* OVERRIDDEN METHODS */

    override fun destroy() {
        adLoader?.cancelLoading()
        adLoader = null

        appOpenAd?.setAdEventListener(null)
        appOpenAd = null
    }

    override suspend fun load(context: Context, extras: Extras) {
        if (adLoader != null) return

        // adMarkup is optional and goes straight to setBiddingData. Only a null or empty adUnitId
        // fails, with INVALID_PARAMS.
        val adMarkup = extras.getString("adMarkup")
        val adUnitId = extras.getString("adUnitId")
        if (adUnitId.isNullOrEmpty()) throw AdException(com.zenvovel.ads.AdError.INVALID_PARAMS)

        // Initialize Yandex SDK.
        YandexAdapter.initialize(context, extras)

        YandexUtils.update(context)

        logger.d("Loading app open with ad unit ID $adUnitId")

        val configuration = AdRequestConfiguration.Builder(adUnitId)
            .setBiddingData(adMarkup)
            .build()

        adLoader = AppOpenAdLoader(context).apply {
            setAdLoadListener(loadListener)
            loadAd(configuration)
        }
    }

    override fun show(activity: Activity) {
        // Does nothing until onAdLoaded has stored an ad, and again after destroy.
        val ad = appOpenAd ?: return

        logger.d("Showing app open ad")
        ad.show(activity)
    }

}
