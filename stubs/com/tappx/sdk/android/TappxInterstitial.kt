// Stand-in for the Tappx SDK's interstitial and rewarded video (not the real SDK): loads at once
// on the main looper; show plays the ad through.
package com.tappx.sdk.android

import android.content.Context

interface TappxInterstitialListener {
    fun onInterstitialClicked(interstitial: TappxInterstitial?)
    fun onInterstitialDismissed(interstitial: TappxInterstitial?)
    fun onInterstitialLoadFailed(interstitial: TappxInterstitial?, error: TappxAdError?)
    fun onInterstitialLoaded(interstitial: TappxInterstitial?)
    fun onInterstitialShown(interstitial: TappxInterstitial?)
}

interface TappxRewardedVideoListener {
    fun onRewardedVideoClicked(video: TappxRewardedVideo?)
    fun onRewardedVideoClosed(video: TappxRewardedVideo?)
    fun onRewardedVideoCompleted(video: TappxRewardedVideo?)
    fun onRewardedVideoLoadFailed(video: TappxRewardedVideo?, error: TappxAdError?)
    fun onRewardedVideoLoaded(video: TappxRewardedVideo?)
    fun onRewardedVideoPlaybackFailed(video: TappxRewardedVideo?)
    fun onRewardedVideoStart(video: TappxRewardedVideo?)
}

/** What the interstitial and the rewarded video share: a load answered on the main looper. */
abstract class TappxFullscreenAd<L : Any>(context: Context, val appKey: String) {

    protected var adListener: L? = null

    var isReady = false
        protected set

    var autoShow = true
        private set

    fun setAutoShowWhenReady(enabled: Boolean) {
        autoShow = enabled
    }

    fun setListener(listener: L?) {
        adListener = listener
    }

    /**
     * This stub answers on the next main-looper turn with no network request. The result depends
     * only on Tappx.nextError, which the load consumes.
     */
    fun loadAd() {
        val error = Tappx.takeError()
        Tappx.post {
            isReady = error == null
            if (error != null) failed(error) else loaded()
        }
    }

    fun destroy() {
        adListener = null
    }

    protected abstract fun loaded()

    protected abstract fun failed(error: TappxAdError)

}

class TappxInterstitial(context: Context, appKey: String) :
    TappxFullscreenAd<TappxInterstitialListener>(context, appKey) {

    override fun loaded() = adListener?.onInterstitialLoaded(this) ?: Unit

    override fun failed(error: TappxAdError) =
        adListener?.onInterstitialLoadFailed(this, error) ?: Unit

    /**
     * Nothing appears on screen in this stub: shown and dismissed follow at once. A show before
     * the load answer does nothing.
     */
    fun show() {
        if (!isReady) return
        isReady = false
        Tappx.post {
            adListener?.onInterstitialShown(this)
            adListener?.onInterstitialDismissed(this)
        }
    }

}

class TappxRewardedVideo(context: Context, appKey: String) :
    TappxFullscreenAd<TappxRewardedVideoListener>(context, appKey) {

    override fun loaded() = adListener?.onRewardedVideoLoaded(this) ?: Unit

    override fun failed(error: TappxAdError) =
        adListener?.onRewardedVideoLoadFailed(this, error) ?: Unit

    fun show() {
        if (!isReady) return
        isReady = false
        val failed = Tappx.takeError() != null
        Tappx.post {
            if (failed) {
                adListener?.onRewardedVideoPlaybackFailed(this)
            } else {
                adListener?.onRewardedVideoStart(this)
                adListener?.onRewardedVideoCompleted(this)
                adListener?.onRewardedVideoClosed(this)
            }
        }
    }

}
