/*
 * Adapts a Tappx rewarded video to the shared RewardedAdapter contract, with the same load, show
 * and destroy pattern as the interstitial. The app key is checked, consent and COPPA are
 * refreshed, and one video is loaded without auto-show. Listener callbacks map SDK events onto the
 * adapter listener, including the reward and playback failures.
 */
package com.zenvovel.ads.mediation.tappx

import android.app.Activity
import android.content.Context
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxRewardedVideo
import com.tappx.sdk.android.TappxRewardedVideoListener
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.mediation.RewardedAdapter
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.rewarded.models.Reward

internal class TappxRewarded : RewardedAdapter() {

    // Properties ------------------------------------------------------------ //

    private var rewarded: TappxRewardedVideo? = null

    // Ad listener ----------------------------------------------------------- //

    private val rewardedListener = object : TappxRewardedVideoListener {
        override fun onRewardedVideoClicked(video: TappxRewardedVideo?) {
            logger.d("Rewarded clicked")
            listener?.onAdClicked()
        }

        override fun onRewardedVideoClosed(video: TappxRewardedVideo?) {
            logger.d("Rewarded closed")
            listener?.onAdDismissed()
        }

        override fun onRewardedVideoCompleted(video: TappxRewardedVideo?) {
            // The reward is built only here, on completion, flagged with isRewardedUponCompletion.
            val reward = Reward(isRewardedUponCompletion = true)
            logger.d("Rewarded completed")
            listener?.onAdCompleted(reward)
        }

        override fun onRewardedVideoLoadFailed(video: TappxRewardedVideo?, error: TappxAdError?) {
            val adError = TappxUtils.getAdError(error)
            logger.d("Rewarded failed to load: ${error?.name}")
            listener?.onAdFailedToLoad(adError)
        }

        override fun onRewardedVideoLoaded(video: TappxRewardedVideo?) {
            logger.d("Rewarded loaded")
            listener?.onAdLoaded()
        }

        override fun onRewardedVideoPlaybackFailed(video: TappxRewardedVideo?) {
            logger.d("Rewarded failed to play video")
            // A video that loaded but cannot play is reported as a show failure with RENDER_ERROR,
            // not as a load failure.
            listener?.onAdFailedToShow(AdError.RENDER_ERROR)
        }

        override fun onRewardedVideoStart(video: TappxRewardedVideo?) {
            logger.d("Rewarded shown")
            // Playback start counts as both the show and the impression.
            listener?.apply {
                onAdShown()
                onAdImpression()
            }
        }
    }

    // Ad lifecycle ---------------------------------------------------------- //

    override fun destroy() {
        rewarded?.destroy()
        rewarded = null
    }

    override suspend fun load(context: Context, extras: Extras) {
        // A held video makes load a no-op until destroy clears it.
        if (rewarded != null) return

        val appKey = extras.getString("appKey")
            ?.takeIf(String::isNotEmpty)
            ?: throw AdException(AdError.INVALID_PARAMS)

        // Consent and COPPA are pushed to Tappx before the video object is created and loaded.
        TappxUtils.update(context)

        logger.d("Loading rewarded with app key $appKey")

        rewarded = TappxRewardedVideo(context, appKey).apply {
            setAutoShowWhenReady(false)
            setListener(rewardedListener)
            loadAd()
        }
    }

    override fun show(activity: Activity) {
        // show does nothing when no video is loaded or after destroy.
        val rewarded = rewarded ?: return

        logger.d("Showing rewarded ad")
        rewarded.show()
    }

}
