/*
 * Loads a Yandex inline banner and passes the view to the mediation listener once it has loaded.
 * load checks the extras, makes sure the SDK is initialized, sizes the banner from the requested
 * adSize or the screen, then creates and starts the BannerAdView. destroy releases the view and
 * clears the field, so another load can run.
 */
package com.zenvovel.ads.mediation.yandex

import android.content.Context
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.extensions.pixelsToIntDips
import com.zenvovel.ads.mediation.BannerAdapter
import com.zenvovel.ads.models.Extras
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

class YandexBanner : BannerAdapter() {

    private var bannerAd: BannerAdView? = null

    private val adListener = object : BannerAdEventListener {

        override fun onAdClicked() {
            logger.d("Banner clicked")
            listener?.onAdClicked()
        }

        override fun onAdFailedToLoad(error: AdRequestError) {
            val adError = YandexUtils.getAdError(error)
            logger.d("Banner failed to load: ${error.code}")
            listener?.onAdFailedToLoad(adError)
        }

        override fun onAdLoaded() {
            // The SDK callback carries no view, so the stored view is passed on. If destroy has
            // already cleared it, the event is dropped.
            val adView = bannerAd ?: return
            logger.d("Banner loaded")
            listener?.onAdLoaded(adView)
        }

        override fun onImpression(data: ImpressionData) {
            logger.d("Banner impression")
            listener?.onAdImpression()
        }

        // Leaving and returning to the app are not forwarded to the listener.
        override fun onLeftApplication() {}

        override fun onReturnedToApplication() {}

    }

    /* PRIVATE METHODS */

    private fun getAdSize(context: Context): BannerAdSize {
        val metrics = context.resources.displayMetrics
        // Each side falls back on its own: a missing or non-positive requested value uses the
        // screen dimension converted to dips. For example, width 320 with height 0 gives a banner
        // 320 wide by the full screen height.
        val height = adSize?.height?.takeIf { it > 0 }
            ?: context.pixelsToIntDips(metrics.heightPixels)
        val width = adSize?.width?.takeIf { it > 0 }
            ?: context.pixelsToIntDips(metrics.widthPixels)
        return BannerAdSize.inlineSize(context, width, height)
    }

    /* OVERRIDDEN METHODS */

    override fun destroy() {
        bannerAd?.destroy()
        bannerAd = null
    }

    override suspend fun load(context: Context, extras: Extras) {
        // A second load while a view exists returns without sending a new request.
        if (bannerAd != null) return

        val adMarkup = extras.getString("adMarkup")
        val adUnitId = extras.getString("adUnitId")
        if (adUnitId.isNullOrEmpty()) throw AdException(AdError.INVALID_PARAMS)

        // Initialize Yandex SDK.
        YandexAdapter.initialize(context, extras)

        YandexUtils.update(context)

        val adSize = getAdSize(context)
        logger.d("Loading banner with ad unit ID $adUnitId " +
                "(size ${adSize.width} x ${adSize.height})")

        val request = AdRequest.Builder()
            .setBiddingData(adMarkup)
            .build()

        // The size, unit ID and listener are set before loadAd, so the load result reaches
        // adListener.
        bannerAd = BannerAdView(context).apply {
            setAdSize(adSize)
            setAdUnitId(adUnitId)
            setBannerAdEventListener(adListener)
            loadAd(request)
        }
    }

}
