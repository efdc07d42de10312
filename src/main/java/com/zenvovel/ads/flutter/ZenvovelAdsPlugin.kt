/*
 * Registers a single banner factory under CHANNEL_BANNER when attached to an engine. The factory
 * holds the engine's messenger, so every banner created through it sends its events over that
 * messenger.
 */
package com.zenvovel.ads.flutter

import com.zenvovel.ads.flutter.banner.BannerAd
import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * The plugin's start: registers the banner view factory with the Flutter engine.
 */
class ZenvovelAdsPlugin : FlutterPlugin {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding.platformViewRegistry.registerViewFactory(
            BannerAd.CHANNEL_BANNER,
            BannerAd(binding.binaryMessenger)
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

}
