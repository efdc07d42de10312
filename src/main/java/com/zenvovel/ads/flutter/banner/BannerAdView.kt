/*
 * Hosts a network's banner inside a Flutter platform view. The constructor picks an adapter by
 * network name, sets its size and listener, then launches the load on the main scope. Every
 * listener event becomes a method call on the view's own channel. A loaded banner replaces
 * whatever the container held, and dispose cancels the scope and destroys the adapter.
 */
package com.zenvovel.ads.flutter.banner

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.AdSize
import com.zenvovel.ads.mediation.AdNetworks
import com.zenvovel.ads.mediation.BannerAdListener
import com.zenvovel.ads.models.Extras
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A banner shown in Flutter. [params] name the "network", the "width" and "height" in dp, and
 * the rest is that network's extras. Events go to Dart on CHANNEL_BANNER/viewId.
 */
class BannerAdView(
    context: Context,
    viewId: Int,
    params: Map<String, Any?>,
    messenger: BinaryMessenger
) : PlatformView {

    /**
     * View id 7 gives CHANNEL_BANNER followed by "/7", so the events of separate views stay on
     * separate channels.
     */
    private val channel = MethodChannel(messenger, "${BannerAd.CHANNEL_BANNER}/$viewId")
    private val container = FrameLayout(context)
    private val scope = MainScope()
    /**
     * This is null for an unknown or missing network, or for a network without banners.
     */
    private val adapter = AdNetworks.banner(params["network"] as? String)

    private val adListener = object : BannerAdListener {
        override fun onAdLoaded(view: View) {
            container.removeAllViews()
            container.addView(view)
            channel.invokeMethod("onAdLoaded", null)
        }

        override fun onAdFailedToLoad(error: AdError) =
            channel.invokeMethod("onAdFailedToLoad", error.name)

        override fun onAdClicked() = channel.invokeMethod("onAdClicked", null)

        override fun onAdImpression() = channel.invokeMethod("onAdImpression", null)
    }

    init {
        val adapter = adapter
        if (adapter == null) {
            // The failure is sent during construction, and no load is launched.
            adListener.onAdFailedToLoad(AdError.INVALID_PARAMS)
        } else {
            // A missing side is 0, which the adapters read as unset.
            adapter.adSize = AdSize(
                (params["width"] as? Number)?.toInt() ?: 0,
                (params["height"] as? Number)?.toInt() ?: 0
            )
            adapter.listener = adListener

            // Network, width and height are stripped out. For example, {network, width, height,
            // adUnitId} leaves adUnitId as the only extra.
            val extras = Extras(params - setOf("network", "width", "height"))
            // MainScope dispatches to the main looper, so the load starts after the constructor
            // returns rather than inside it.
            scope.launch {
                try {
                    adapter.load(context, extras)
                } catch (e: AdException) {
                    // Only an AdException becomes a failure event, and the name of its error is
                    // the argument Dart receives.
                    adListener.onAdFailedToLoad(e.error)
                }
            }
        }
    }

    override fun getView(): View = container

    override fun dispose() {
        // Cancels the load coroutine before the adapter is destroyed.
        scope.cancel()
        adapter?.destroy()
    }

}
