/*
 * Attaches the plugin to a recording messenger and checks, for each banner view, what Dart would
 * receive. A working banner sends load, impression and click events. Unknown networks and missing
 * extras give INVALID_PARAMS, and bad factory arguments throw.
 */
package com.zenvovel.ads.flutter

import android.view.ViewGroup
import com.yandex.mobile.ads.banner.BannerAdView
import com.zenvovel.ads.attachPlugin
import com.zenvovel.ads.context
import com.zenvovel.ads.idle
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlutterBannerTest {

    /** What Dart gets: channel, method and arguments. */
    private val messages = mutableListOf<List<Any?>>()
    /**
     * Puts the channel in front of the decoded method name and argument, so entries compare as
     * plain lists.
     */
    private val messenger = BinaryMessenger { channel, message ->
        messages += listOf(channel) + StandardMessageCodec.INSTANCE.decodeMessage(message) as List<*>
    }
    /**
     * JUnit builds a new test instance for each test, so each test gets its own plugin and message
     * list.
     */
    private val factory = attachPlugin(messenger)

    @Test
    fun registeredBannerLoadsAndReportsToDart() {
        val params = mapOf("network" to "yandex", "width" to 320, "height" to 50, "adUnitId" to "R-M-1")
        // View id 7 puts every event on the channel that ends in "/7".
        val view = factory.create(context, 7, params)
        idle()
        // Child 0 is the banner that onAdLoaded put into the container.
        val banner = (view.getView() as ViewGroup).getChildAt(0)
        assertTrue(banner is BannerAdView)
        banner.performClick()
        assertEquals(
            listOf(
                listOf("zenvovel/bannerAd/7", "onAdLoaded", null),
                listOf("zenvovel/bannerAd/7", "onAdImpression", null),
                listOf("zenvovel/bannerAd/7", "onAdClicked", null)
            ),
            messages
        )
        view.dispose()
    }

    @Test
    fun badCreationOrParamsFail() {
        assertThrows(IllegalArgumentException::class.java) { factory.create(null, 1, emptyMap<String, Any>()) }
        assertThrows(IllegalArgumentException::class.java) { factory.create(context, 1, "yandex") }

        // An unknown network fails inside create itself, before any idle().
        factory.create(context, 2, mapOf("network" to "nowhere"))
        // Without adUnitId this view fails only when its launched load runs, which is why idle()
        // comes before the check.
        factory.create(context, 3, mapOf("network" to "yandex"))
        idle()
        assertEquals(
            listOf(
                listOf("zenvovel/bannerAd/2", "onAdFailedToLoad", "INVALID_PARAMS"),
                listOf("zenvovel/bannerAd/3", "onAdFailedToLoad", "INVALID_PARAMS")
            ),
            messages
        )
    }

}
