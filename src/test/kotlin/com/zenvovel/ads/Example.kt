/*
 * Drives one network end to end so its output can be read. It initializes the wrapper, loads and
 * shows an interstitial and a rewarded ad, and loads a banner. It then builds a Flutter banner
 * through the plugin and prints each message that reaches the printing messenger.
 */
package com.zenvovel.ads

import com.zenvovel.ads.mediation.AdNetworks
import com.zenvovel.ads.models.Extras
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The example: an app's and a Flutter host's part, with every event printed. It asserts nothing
 * and is not part of the plain test run: `mvn -B test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        // The app: a network through the lookup, then its ads.
        val network = AdNetworks.adapter("yandex")!!
        // initialize suspends, so runBlocking waits for it before the state is printed.
        runBlocking { network.initialize(context, Extras(emptyMap())) }
        println("${network.name}: initialized ${network.isInitialized}, SDK ${network.networkVersion}")

        val extras = mapOf("adUnitId" to "demo-unit")
        // apply sets the listener and returns the adapter, which run then loads and shows in that
        // order.
        AdNetworks.interstitial("yandex")!!.apply { listener = Events("interstitial") }.run {
            loadNow(extras)
            showNow()
        }
        AdNetworks.rewarded("yandex")!!.apply { listener = Events("rewarded") }.run {
            loadNow(extras)
            showNow()
        }
        // No adSize is set, so this banner asks for the screen's size.
        AdNetworks.banner("yandex")!!.apply { listener = Events("banner") }.loadNow(extras)

        // The Flutter host: attach the plugin, create the banner view, pass on what Dart gets.
        val messenger = BinaryMessenger { channel, message ->
            println("Dart, on $channel: ${StandardMessageCodec.INSTANCE.decodeMessage(message)}")
        }
        // BannerAdView strips network, width and height, which leaves adUnitId as the banner's
        // extras.
        val params = mapOf("network" to "yandex", "width" to 320, "height" to 50) + extras
        val view = attachPlugin(messenger).create(context, 1, params)
        // Runs the launched load and the SDK callbacks, so their messages print before dispose.
        idle()
        view.dispose()
    }

}
