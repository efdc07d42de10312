// Stand-in for the Tappx SDK's banner (not the real SDK): a View that loads at once on the main
// looper and reports a click on itself.
package com.tappx.sdk.android

import android.content.Context
import android.view.View

interface TappxBannerListener {
    fun onBannerClicked(adView: TappxBanner)
    fun onBannerCollapsed(adView: TappxBanner)
    fun onBannerExpanded(adView: TappxBanner)
    fun onBannerLoadFailed(adView: TappxBanner, error: TappxAdError?)
    fun onBannerLoaded(adView: TappxBanner)
}

class TappxBanner(context: Context, val appKey: String) : View(context) {

    enum class AdSize { SMART_BANNER, BANNER_320x50, BANNER_728x90, BANNER_300x250 }

    private var listener: TappxBannerListener? = null

    var requestedSize: AdSize? = null
        private set

    var autoRefresh = true
        private set

    init {
        setOnClickListener { listener?.onBannerClicked(this) }
    }

    fun setAdSize(size: AdSize) {
        requestedSize = size
    }

    fun setEnableAutoRefresh(enabled: Boolean) {
        autoRefresh = enabled
    }

    fun setListener(listener: TappxBannerListener?) {
        this.listener = listener
    }

    /**
     * In this stub the answer comes on the next main-looper turn without contacting Tappx's
     * servers. A failure comes only from Tappx.nextError.
     */
    fun loadAd() {
        val error = Tappx.takeError()
        Tappx.post {
            if (error != null) listener?.onBannerLoadFailed(this, error)
            else listener?.onBannerLoaded(this)
        }
    }

    fun destroy() {
        listener = null
    }

}
