/*
 * Adapts a Tappx interstitial to the shared InterstitialAdapter contract. load validates the app
 * key, refreshes consent and COPPA state, and starts loading one SDK interstitial; show displays
 * it later. Listener callbacks translate its load, show, click and dismiss events, and destroy
 * drops the instance so another load can proceed.
 */
package com.zenvovel.ads.mediation.tappx

import android.app.Activity
import android.content.Context
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxInterstitialListener
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.mediation.InterstitialAdapter
import com.zenvovel.ads.models.Extras

internal class TappxInterstitial : InterstitialAdapter() {

    // Properties ------------------------------------------------------------ //

    private var interstitial: com.tappx.sdk.android.TappxInterstitial? = null

    // Ad listener ----------------------------------------------------------- //

    private val interstitialListener = object : TappxInterstitialListener {
        override fun onInterstitialClicked(interstitial: com.tappx.sdk.android.TappxInterstitial?) {
            logger.d("Interstitial clicked")
            listener?.onAdClicked()
        }

        override fun onInterstitialDismissed(interstitial: com.tappx.sdk.android.TappxInterstitial?) {
            logger.d("Interstitial dismissed")
            listener?.onAdDismissed()
        }

        override fun onInterstitialLoadFailed(interstitial: com.tappx.sdk.android.TappxInterstitial?, error: TappxAdError?) {
            // Null or unmapped SDK errors become UNSPECIFIED inside getAdError.
            val adError = TappxUtils.getAdError(error)
            logger.d("Interstitial failed to load: ${error?.name}")
            listener?.onAdFailedToLoad(adError)
        }

        override fun onInterstitialLoaded(interstitial: com.tappx.sdk.android.TappxInterstitial?) {
            logger.d("Interstitial loaded")
            listener?.onAdLoaded()
        }

        override fun onInterstitialShown(interstitial: com.tappx.sdk.android.TappxInterstitial?) {
            logger.d("Interstitial shown")
            // The impression is reported when the ad is shown, not when it loads.
            listener?.apply {
                onAdShown()
                onAdImpression()
            }
        }
    }

    // Ad lifecycle ---------------------------------------------------------- //

    override fun destroy() {
        interstitial?.destroy()
        interstitial = null
    }

    override suspend fun load(context: Context, extras: Extras) {
        // An interstitial already held makes load a no-op until destroy runs.
        if (interstitial != null) return

        // A null or empty app key aborts with INVALID_PARAMS.
        val appKey = extras.getString("appKey")
            ?.takeIf(String::isNotEmpty)
            ?: throw AdException(AdError.INVALID_PARAMS)

        TappxUtils.update(context)

        logger.d("Loading interstitial with app key $appKey")

        interstitial = com.tappx.sdk.android.TappxInterstitial(context, appKey).apply {
            // Auto-show is off, so the ad waits for show() after onInterstitialLoaded.
            setAutoShowWhenReady(false)
            setListener(interstitialListener)
            loadAd()
        }
    }

    override fun show(activity: Activity) {
        // With nothing loaded, or after destroy, show returns without any listener call.
        val interstitial = interstitial ?: return

        logger.d("Showing interstitial ad")
        interstitial.show()
    }

}
