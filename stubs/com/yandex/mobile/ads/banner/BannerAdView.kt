// Stand-in for the Yandex Mobile Ads SDK's banner (not the real SDK): a View that loads at once
// on the main looper, unless destroyed first, and reports a click on itself.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.view.View
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.answer

interface BannerAdEventListener {
    fun onAdClicked()
    fun onAdFailedToLoad(error: AdRequestError)
    fun onAdLoaded()
    fun onImpression(data: ImpressionData)
    fun onLeftApplication()
    fun onReturnedToApplication()
}

class BannerAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        fun inlineSize(context: Context, width: Int, height: Int) = BannerAdSize(width, height)
    }
}

class BannerAdView(context: Context) : View(context) {

    private var listener: BannerAdEventListener? = null
    private var size: BannerAdSize? = null
    private var unitId: String? = null
    private var request: AdRequest? = null

    init {
        setOnClickListener { listener?.onAdClicked() }
    }

    fun getAdSize() = size
    fun setAdSize(size: BannerAdSize) { this.size = size }

    fun getAdUnitId() = unitId
    fun setAdUnitId(adUnitId: String) { unitId = adUnitId }

    fun getAdRequest() = request

    fun setBannerAdEventListener(listener: BannerAdEventListener?) { this.listener = listener }

    /**
     * This stub answers on the next main-looper turn with no network request and reports an
     * impression right after loading. Once destroy has cleared the listener, the answer is
     * dropped.
     */
    fun loadAd(request: AdRequest) {
        this.request = request
        answer({ listener == null }, { listener?.onAdFailedToLoad(it) }) {
            listener?.onAdLoaded()
            listener?.onImpression(ImpressionData())
        }
    }

    fun destroy() {
        listener = null
    }

}
