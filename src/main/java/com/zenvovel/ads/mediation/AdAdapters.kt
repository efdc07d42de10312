/*
 * Base types for one ad of a network. Callers set the listener, suspend in load, show full-screen
 * ads with an activity, and destroy the adapter when done. The kind of ad fixes which listener
 * type receives its events. Listener methods all default to no-ops, so a listener overrides only
 * the events it needs.
 */
package com.zenvovel.ads.mediation

import android.app.Activity
import android.content.Context
import android.view.View
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdSize
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.rewarded.models.Reward

/**
 * One ad of a network: load it, then hand its events to [listener].
 */
abstract class AdAdapter<L> {

    /**
     * javaClass is the runtime subclass, so each concrete adapter logs under its own class name.
     */
    val logger = Logger("Zenvovel/${javaClass.simpleName}")

    /**
     * BannerAdView sets this before it launches the load.
     */
    var listener: L? = null

    abstract suspend fun load(context: Context, extras: Extras)

    abstract fun destroy()

}

abstract class FullscreenAdapter<L> : AdAdapter<L>() {

    abstract fun show(activity: Activity)

}

abstract class BannerAdapter : AdAdapter<BannerAdListener>() {

    /** The requested size in dp; null for the screen's size. */
    var adSize: AdSize? = null

}

abstract class InterstitialAdapter : FullscreenAdapter<FullscreenAdListener>()

abstract class AppOpenAdapter : FullscreenAdapter<FullscreenAdListener>()

abstract class RewardedAdapter : FullscreenAdapter<RewardedAdListener>()

interface BannerAdListener {
    fun onAdLoaded(view: View) {}
    fun onAdFailedToLoad(error: AdError) {}
    fun onAdClicked() {}
    fun onAdImpression() {}
}

interface FullscreenAdListener {
    fun onAdLoaded() {}
    fun onAdFailedToLoad(error: AdError) {}
    fun onAdShown() {}
    fun onAdImpression() {}
    fun onAdClicked() {}
    fun onAdDismissed() {}
    fun onAdFailedToShow(error: AdError) {}
}

interface RewardedAdListener : FullscreenAdListener {
    fun onAdCompleted(reward: Reward) {}
}
