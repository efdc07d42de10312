// Stand-in for the Yandex Mobile Ads SDK (not the real SDK): initializes at once, keeps the
// settings the app gives it, and answers requests itself, on the main looper.
package com.yandex.mobile.ads.common

import android.content.Context
import android.os.Handler
import android.os.Looper

fun interface InitializationListener {
    fun onInitializationCompleted()
}

object MobileAds {

    var isInitialized = false
        private set

    var consent: Boolean? = null
        private set

    var ageRestricted: Boolean? = null
        private set

    /** The last full-screen ad request that a loader was given. */
    var lastRequest: AdRequestConfiguration? = null
        internal set

    /** Set by tests only: the next request, token or show fails with it. */
    @JvmField
    var nextError: AdRequestError? = null

    fun initialize(context: Context, listener: InitializationListener) {
        isInitialized = true
        listener.onInitializationCompleted()
    }

    fun getLibraryVersion() = "7.0.1"

    fun setUserConsent(granted: Boolean) {
        consent = granted
    }

    fun setAgeRestrictedUser(restricted: Boolean) {
        ageRestricted = restricted
    }

    internal fun takeError() = nextError.also { nextError = null }

}

class AdRequestError(val code: Int, val description: String)

class AdError(val description: String)

class ImpressionData

enum class AdType { UNKNOWN }

class AdRequest private constructor(val biddingData: String?) {
    class Builder {
        private var biddingData: String? = null
        fun setBiddingData(biddingData: String?) = apply { this.biddingData = biddingData }
        fun build() = AdRequest(biddingData)
    }
}

class AdRequestConfiguration private constructor(val adUnitId: String, val biddingData: String?) {
    class Builder(private val adUnitId: String) {
        private var biddingData: String? = null
        fun setBiddingData(biddingData: String?) = apply { this.biddingData = biddingData }
        fun build() = AdRequestConfiguration(adUnitId, biddingData)
    }
}

class BidderTokenRequestConfiguration private constructor(val adType: AdType) {
    class Builder(private val adType: AdType) {
        fun build() = BidderTokenRequestConfiguration(adType)
    }
}

interface BidderTokenLoadListener {
    fun onBidderTokenLoaded(bidderToken: String)
    fun onBidderTokenFailedToLoad(failureReason: String)
}

/**
 * Hands out a token made from the app and the request's ad type.
 */
object BidderTokenLoader {
    /**
     * In this stub the token is built locally from the package name and ad type and given before
     * returning. The Yandex SDK generates its own token.
     */
    fun loadBidderToken(
        context: Context,
        configuration: BidderTokenRequestConfiguration,
        listener: BidderTokenLoadListener
    ) {
        val error = MobileAds.takeError()
        if (error != null) listener.onBidderTokenFailedToLoad(error.description)
        else listener.onBidderTokenLoaded("${context.packageName}:${configuration.adType}")
    }
}

/** Answers a load on the main looper, unless cancelled first: the test's next error, or the ad. */
internal fun answer(cancelled: () -> Boolean, failed: (AdRequestError) -> Unit, loaded: () -> Unit) {
    val error = MobileAds.takeError()
    Handler(Looper.getMainLooper()).post {
        if (!cancelled()) if (error != null) failed(error) else loaded()
    }
}

/** Plays a full-screen ad on the main looper: the test's next error, or the ad played through. */
internal fun play(failed: (AdError) -> Unit, played: () -> Unit) {
    val error = MobileAds.takeError()
    Handler(Looper.getMainLooper()).post {
        if (error != null) failed(AdError(error.description)) else played()
    }
}
