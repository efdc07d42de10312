/*
 * Connects the Yandex Mobile Ads SDK to the mediation layer by reporting the SDK version, fetching
 * a bidder token and running SDK initialization once. The public initialize suspends on the
 * private overload until the SDK's completion callback, then calls YandexUtils.update. The atomic
 * flag is shared by every caller, including the app open and banner adapters.
 */
package com.zenvovel.ads.mediation.yandex

import android.content.Context
import com.zenvovel.ads.mediation.MediationAdapter
import com.zenvovel.ads.mediation.yandex.extensions.loadBidderToken
import com.zenvovel.ads.models.Extras
import com.yandex.mobile.ads.common.AdType
import com.yandex.mobile.ads.common.BidderTokenLoader
import com.yandex.mobile.ads.common.BidderTokenRequestConfiguration
import com.yandex.mobile.ads.common.MobileAds
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object YandexAdapter : MediationAdapter("yandex", "7.0.1.0-beta01") {

    private val initialized = AtomicBoolean()

    override suspend fun getBidToken(context: Context): String? {
        // The request uses AdType.UNKNOWN, and the nullable result of the loadBidderToken
        // extension is returned unchanged.
        val configuration = BidderTokenRequestConfiguration.Builder(AdType.UNKNOWN).build()
        return BidderTokenLoader.loadBidderToken(context, configuration)
    }

    override val networkVersion: String get() = MobileAds.getLibraryVersion()

    override suspend fun initialize(context: Context, extras: Extras) {
        // Only the first caller initializes; the flag is set before the SDK callback arrives, so
        // concurrent callers return at once and isInitialized can report true early.
        if (!initialized.compareAndSet(false, true)) return

        logger.d("Initializing Yandex SDK")

        // Suspends until MobileAds signals completion, so YandexUtils.update runs only after the
        // SDK has finished starting.
        initialize(context)

        YandexUtils.update(context)
    }

    override val isInitialized get() = initialized.get()

    /* PRIVATE METHODS */

    private suspend fun initialize(context: Context) = suspendCoroutine { cont ->
        MobileAds.initialize(context) {
            cont.resume(Unit)
        }
    }

}
