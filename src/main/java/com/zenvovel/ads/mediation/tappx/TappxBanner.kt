/*
 * Wraps a Tappx banner view in the shared BannerAdapter contract. load checks the app key,
 * refreshes consent and COPPA state through TappxUtils, then builds one view whose listener
 * forwards SDK events to the adapter's listener. destroy releases that view and clears the field
 * so a later load can build a new one.
 */
package com.zenvovel.ads.mediation.tappx

import android.content.Context
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxBannerListener
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.mediation.BannerAdapter
import com.zenvovel.ads.models.Extras

internal class TappxBanner : BannerAdapter() {

    // Properties ------------------------------------------------------------ //

    private var adView: com.tappx.sdk.android.TappxBanner? = null

    // Ad listener ----------------------------------------------------------- //

    private val bannerListener = object : TappxBannerListener {
        override fun onBannerClicked(adView: com.tappx.sdk.android.TappxBanner) {
            logger.d("Banner clicked")
            listener?.onAdClicked()
        }

        override fun onBannerCollapsed(adView: com.tappx.sdk.android.TappxBanner) {}
        override fun onBannerExpanded(adView: com.tappx.sdk.android.TappxBanner) {}

        override fun onBannerLoadFailed(adView: com.tappx.sdk.android.TappxBanner, error: TappxAdError?) {
            val adError = TappxUtils.getAdError(error)
            logger.d("Banner failed to load: ${error?.name}")
            listener?.onAdFailedToLoad(adError)
        }

        override fun onBannerLoaded(adView: com.tappx.sdk.android.TappxBanner) {
            logger.d("Banner loaded")
            // The loaded view is handed on and an impression is reported in the same step, with no
            // wait for the view to be shown.
            listener?.apply {
                onAdLoaded(adView)
                onAdImpression()
            }
        }
    }

    // Helpers --------------------------------------------------------------- //

    // Picks the largest Tappx size that fits the requested height
    private fun getTappxAdSize(): com.tappx.sdk.android.TappxBanner.AdSize {
        val adSize = adSize
        // A missing size becomes -1, which falls through to SMART_BANNER; a height of 100 picks
        // 728x90 and 60 picks 320x50, whatever the width.
        val height = adSize?.height ?: -1

        return when {
            height >= 250 -> com.tappx.sdk.android.TappxBanner.AdSize.BANNER_300x250
            height >= 90  -> com.tappx.sdk.android.TappxBanner.AdSize.BANNER_728x90
            height >= 50  -> com.tappx.sdk.android.TappxBanner.AdSize.BANNER_320x50
            else          -> com.tappx.sdk.android.TappxBanner.AdSize.SMART_BANNER
        }
    }

    // Ad lifecycle ---------------------------------------------------------- //

    override fun destroy() {
        adView?.destroy()
        adView = null
    }

    override suspend fun load(context: Context, extras: Extras) {
        // A view already exists, so a repeat load does nothing until destroy clears it.
        if (adView != null) return

        // A missing or empty app key fails the load with INVALID_PARAMS before any SDK object is
        // made.
        val appKey = extras.getString("appKey")
            ?.takeIf(String::isNotEmpty)
            ?: throw AdException(AdError.INVALID_PARAMS)

        TappxUtils.update(context)

        logger.d("Loading banner with app key $appKey")

        adView = com.tappx.sdk.android.TappxBanner(context, appKey).apply {
            setAdSize(getTappxAdSize())
            // Auto refresh is off, so the view shows only the ad loaded here.
            setEnableAutoRefresh(false)
            setListener(bannerListener)
            loadAd()
        }
    }

}
