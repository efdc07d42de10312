/*
 * Turns the SDK's callback-based token load into a suspending call that resumes once, with the
 * token or with null on failure. suspendCoroutine ignores cancellation, so the caller waits until
 * one of the callbacks fires.
 */
package com.zenvovel.ads.mediation.yandex.extensions

import android.content.Context
import com.yandex.mobile.ads.common.BidderTokenLoadListener
import com.yandex.mobile.ads.common.BidderTokenLoader
import com.yandex.mobile.ads.common.BidderTokenRequestConfiguration
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Suspends until the SDK hands out a bidder token; null when it fails to.
 */
suspend fun BidderTokenLoader.loadBidderToken(
    context: Context,
    configuration: BidderTokenRequestConfiguration
) = suspendCoroutine<String?> { cont ->
    loadBidderToken(context, configuration, object : BidderTokenLoadListener {
        override fun onBidderTokenLoaded(bidderToken: String) = cont.resume(bidderToken)
        // The failure reason is dropped, so callers see only null.
        override fun onBidderTokenFailedToLoad(failureReason: String) = cont.resume(null)
    })
}
