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

class TappxInterstitial(context: Context, val appKey: String) {

    private var listener: TappxInterstitialListener? = null

    var isReady = false
        private set

    var autoShow = true
        private set

    fun setAutoShowWhenReady(enabled: Boolean) {
        autoShow = enabled
    }

    fun setListener(listener: TappxInterstitialListener?) {
        this.listener = listener
    }

    fun loadAd() {
        val error = Tappx.takeError()
        Tappx.post {
            isReady = error == null
            if (error != null) listener?.onInterstitialLoadFailed(this, error)
            else listener?.onInterstitialLoaded(this)
        }
    }

    fun show() {
        if (!isReady) return
        isReady = false
        Tappx.post {
            listener?.onInterstitialShown(this)
            listener?.onInterstitialDismissed(this)
        }
    }

    fun destroy() {
        listener = null
    }

}

class TappxRewardedVideo(context: Context, val appKey: String) {

    private var listener: TappxRewardedVideoListener? = null

    var isReady = false
        private set

    var autoShow = true
        private set

    fun setAutoShowWhenReady(enabled: Boolean) {
        autoShow = enabled
    }

    fun setListener(listener: TappxRewardedVideoListener?) {
        this.listener = listener
    }

    fun loadAd() {
        val error = Tappx.takeError()
        Tappx.post {
            isReady = error == null
            if (error != null) listener?.onRewardedVideoLoadFailed(this, error)
            else listener?.onRewardedVideoLoaded(this)
        }
    }

    fun show() {
        if (!isReady) return
        isReady = false
        val failed = Tappx.takeError() != null
        Tappx.post {
            if (failed) {
                listener?.onRewardedVideoPlaybackFailed(this)
            } else {
                listener?.onRewardedVideoStart(this)
                listener?.onRewardedVideoCompleted(this)
                listener?.onRewardedVideoClosed(this)
            }
        }
    }

    fun destroy() {
        listener = null
    }

}
