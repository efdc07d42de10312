/*
 * Adapts a Tapjoy placement to the mediation RewardedAdapter contract. load initializes the SDK,
 * pushes consent, builds a placement with optional auction data and both listeners, then requests
 * content; show displays it only once the SDK reports content ready. Each SDK callback is
 * re-posted to the main looper before it reaches the adapter's listener, so listener code runs on
 * the main thread. The placement field is the only state: load does nothing while it is set, and
 * destroy clears it so a later load can issue a new request.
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
import com.tapjoy.TJPlacementVideoListener
import com.tapjoy.Tapjoy
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.mediation.RewardedAdapter
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.rewarded.models.Reward

class TapjoyRewarded: RewardedAdapter() {

    /**
     * Assigned at the end of load, before content arrives, so non-null means a request was issued,
     * not that an ad is ready.
     */
    private var placement: TJPlacement? = null

    /**
     * Bound to the main looper so every callback below reaches the listener on the main thread,
     * whatever thread the SDK calls from.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private val placementListener = object: TJPlacementListener {
        override fun onClick(placement: TJPlacement) {
            logger.d("Rewarded clicked")
            handler.post {
                listener?.onAdClicked()
            }
        }

        override fun onContentDismiss(placement: TJPlacement) {
            logger.d("Rewarded dismissed")
            handler.post {
                listener?.onAdDismissed()
            }
        }

        override fun onContentReady(placement: TJPlacement) {
            logger.d("Rewarded loaded (thread = ${Thread.currentThread().name}")
            handler.post {
                listener?.onAdLoaded()
            }
        }

        override fun onContentShow(placement: TJPlacement) {
            logger.d("Rewarded shown")
            handler.post {
                listener?.onAdShown()
            }
        }

        override fun onPurchaseRequest(
            placement: TJPlacement,
            request: TJActionRequest,
            productId: String?
        ) = Unit

        // Every request failure is reported as NO_FILL; the TJError code is only logged.
        override fun onRequestFailure(placement: TJPlacement, error: TJError?) {
            logger.d("Rewarded failed to load: ${error?.code}")
            handler.post {
                listener?.onAdFailedToLoad(AdError.NO_FILL)
            }
        }

        override fun onRequestSuccess(placement: TJPlacement) = Unit

        override fun onRewardRequest(
            placement: TJPlacement,
            request: TJActionRequest,
            rewardId: String?,
            quantity: Int
        ) = Unit
    }

    private val videoListener = object: TJPlacementVideoListener {
        override fun onVideoComplete(placement: TJPlacement) {
            // The reward carries only the completion flag; no amount or type is taken from the
            // SDK.
            val reward = Reward(isRewardedUponCompletion = true)
            logger.d("Rewarded completed")
            handler.post {
                listener?.onAdCompleted(reward)
            }
        }

        override fun onVideoError(placement: TJPlacement?, message: String?) {
            logger.d("Rewarded video failed to show: $message")
            handler.post {
                listener?.onAdFailedToShow(AdError.RENDER_ERROR)
            }
        }

        override fun onVideoStart(placement: TJPlacement) {
            logger.d("Rewarded video started")
            handler.post {
                listener?.onAdImpression()
            }
        }
    }

    override suspend fun load(context: Context, extras: Extras) {
        // A repeated load while a placement exists returns without sending another request.
        if (placement != null) return

        val placementName = extras.getString("placementName")
        // A missing or empty name fails the load before the SDK is touched.
        if (placementName.isNullOrEmpty()) throw AdException(AdError.INVALID_PARAMS)

        // Both calls run before the placement is created, so consent is set before this request
        // goes out.
        TapjoyAdapter.initialize(context, extras)
        TapjoyUtils.update(context)

        logger.d("Loading rewarded ad with placement $placementName")

        val auctionData = TapjoyUtils.getAuctionData(extras)
        val placement = Tapjoy.getPlacement(placementName, placementListener)
        // Auction data is attached only when the "adm" map converts fully to strings; otherwise
        // this is a plain request.
        if (auctionData != null) placement.setAuctionData(auctionData)
        placement.videoListener = videoListener
        placement.requestContent()

        // Assigned last, so if anything above throws, placement stays null and load can be
        // retried.
        this.placement = placement
    }

    override fun show(activity: Activity) {
        val placement = placement ?: return
        // Returns silently when nothing is loaded or ready; no failure callback is sent.
        if (!placement.isContentReady) return

        logger.d("Showing rewarded ad")
        placement.showContent()
    }

    override fun destroy() {
        // Only drops the reference, which lets the next load build a fresh placement.
        placement = null
    }

}
