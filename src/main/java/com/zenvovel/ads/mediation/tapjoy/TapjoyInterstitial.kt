/*
 * Loads and shows one Tapjoy interstitial placement per instance. load first makes sure the shared
 * TapjoyAdapter is connected, then creates the placement and requests content. The SDK reports
 * back through placementListener, whose events are relayed to the mediation listener on the main
 * thread. show plays content only once it is ready, and destroy drops the placement so that a
 * later load can request again.
 */
package com.zenvovel.ads.mediation.tapjoy

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tapjoy.TJActionRequest
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.Tapjoy
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.mediation.InterstitialAdapter
import com.zenvovel.ads.models.Extras

class TapjoyInterstitial : InterstitialAdapter() {

    /* PROPERTIES */

    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private var placement: TJPlacement? = null

    private val placementListener = object : TJPlacementListener {
        override fun onClick(placement: TJPlacement) {
            logger.d("Interstitial clicked")
            handler.post { listener?.onAdClicked() }
        }

        override fun onContentDismiss(placement: TJPlacement) {
            logger.d("Interstitial dismissed")
            handler.post { listener?.onAdDismissed() }
        }

        override fun onContentReady(placement: TJPlacement) {
            logger.d("Interstitial loaded")
            handler.post { listener?.onAdLoaded() }
        }

        override fun onContentShow(placement: TJPlacement) {
            logger.d("Interstitial shown")
            // A show is reported as both shown and impression, in that order.
            handler.post {
                listener?.onAdShown()
                listener?.onAdImpression()
            }
        }

        override fun onRequestFailure(placement: TJPlacement, error: TJError?) {
            logger.d("Interstitial failed to load: ${error?.code}")
            // Every request failure is reported as NO_FILL, and the Tapjoy error code is only
            // logged.
            handler.post { listener?.onAdFailedToLoad(AdError.NO_FILL) }
        }

        // Don't care
        override fun onPurchaseRequest(placement: TJPlacement, request: TJActionRequest, productId: String) {}
        override fun onRequestSuccess(placement: TJPlacement) {}
        override fun onRewardRequest(placement: TJPlacement, request: TJActionRequest, itemId: String, quantity: Int) {}
    }

    /* OVERRIDE */

    override suspend fun load(context: Context, extras: Extras) {
        // A placement already exists, so a repeated load is ignored until destroy clears it.
        if (placement != null) return

        val placementName = extras.getString("placementName")
        // Checked before initializing, so missing params fail with AdException without touching
        // the SDK.
        if (placementName.isNullOrEmpty()) throw AdException(AdError.INVALID_PARAMS)

        TapjoyAdapter.initialize(context, extras)
        TapjoyUtils.update(context)

        logger.d("Loading interstitial with placement $placementName")

        val auctionData = TapjoyUtils.getAuctionData(extras)

        placement = Tapjoy.getPlacement(
            placementName,
            placementListener
        ).also {
            // Auction data is optional and is applied before requestContent so that it goes with
            // the request.
            auctionData?.let(it::setAuctionData)
            it.requestContent()
        }
    }

    override fun show(activity: Activity) {
        // Does nothing if no placement has been created yet or its content isn't ready.
        placement ?: return
        if (!placement!!.isContentReady()) return
        logger.d("Showing interstitial ad")
        placement!!.showContent()
    }
    
    override fun destroy() {
        placement = null
    }

}
