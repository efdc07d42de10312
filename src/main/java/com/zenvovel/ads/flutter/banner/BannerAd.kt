/*
 * Creates a BannerAdView for each Flutter platform view request, decoding the creation arguments
 * with the standard codec and passing along the shared messenger.
 */
package com.zenvovel.ads.flutter.banner

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * [PlatformViewFactory] for [BannerAdView].
 */
class BannerAd(
    private val messenger: BinaryMessenger
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    companion object {
        const val CHANNEL_BANNER = "zenvovel/bannerAd"
    }

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        requireNotNull(context)
        @Suppress("UNCHECKED_CAST")
        val params = requireNotNull(args as? Map<String, Any?>)
        return BannerAdView(context, viewId, params, messenger)
    }

}
