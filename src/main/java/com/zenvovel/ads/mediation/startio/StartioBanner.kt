/*
 * Loads a Start.io banner of a chosen size and forwards its click, failure, impression and load
 * callbacks to the mediation listener. load initializes the SDK through StartioAdapter, works out
 * a width and height, then builds the Banner with the shared bannerListener. destroy drops the
 * reference so that a later load can start again.
 */
package com.zenvovel.ads.mediation.startio

import android.content.Context
import android.view.View
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.banner.BannerListener
import com.zenvovel.ads.AdError
import com.zenvovel.ads.extensions.pixelsToIntDips
import com.zenvovel.ads.mediation.BannerAdapter
import com.zenvovel.ads.models.Extras

class StartioBanner : BannerAdapter() {

    private var bannerAd: Banner? = null

    private val bannerListener = object : BannerListener {
        override fun onClick(view: View?) = logger.d("Banner clicked").also {
            listener?.onAdClicked()
        }

        override fun onFailedToReceiveAd(view: View?) = logger.d("Banner failed to load").also {
            listener?.onAdFailedToLoad(AdError.NO_FILL)
        }

        override fun onImpression(view: View?) = logger.d("Banner impression").also {
            listener?.onAdImpression()
        }

        override fun onReceiveAd(view: View?) {
            // A load callback with no view is ignored, so onAdLoaded is never called with null.
            val adView = view ?: return

            logger.d("Banner loaded")
            listener?.onAdLoaded(adView)
        }
    }

    private fun getAdSize(context: Context): Pair<Int, Int> {
        val metrics = context.resources.displayMetrics

        val adSize = adSize
        // Each side is resolved on its own: a requested 320 x 0 keeps width 320 and takes its
        // height from the display's pixel height passed through pixelsToIntDips.
        val height = adSize?.height?.takeIf { it > 0 }
            ?: context.pixelsToIntDips(metrics.heightPixels)
        val width = adSize?.width?.takeIf { it > 0 }
            ?: context.pixelsToIntDips(metrics.widthPixels)
        return Pair(width, height)
    }


    override suspend fun load(context: Context, extras: Extras) {
        // A second load while a banner is held does nothing, even if the earlier load failed,
        // until destroy clears it.
        if (bannerAd != null) return

        StartioAdapter.initialize(context, extras)
        StartioUtils.update(context)

        val (width, height) = getAdSize(context)
        val adPreferences = StartioUtils.getAdPreferences(context, extras)

        logger.d("Loading banner with tag ${adPreferences.adTag} (size $width x $height)")

        bannerAd = Banner(context, adPreferences, bannerListener).apply {
            loadAd(width, height)
        }
    }

    override fun destroy() {
        bannerAd = null
    }

}
