/*
 * Checks the Yandex mediation adapter under Robolectric. It covers how consent and age restriction
 * reach MobileAds, bid tokens, and the load, show and failure events of app-open, interstitial,
 * rewarded and banner ads. It also checks how request error codes map to AdError. Ads come from
 * AdNetworks under "yandex" and report to events, and the test compares the strings it records.
 * MobileAds.nextError is set just before the call it should fail.
 */
package com.zenvovel.ads.mediation

import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.MobileAds
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.AdSettings
import com.zenvovel.ads.AdSize
import com.zenvovel.ads.Events
import com.zenvovel.ads.context
import com.zenvovel.ads.idle
import com.zenvovel.ads.loadNow
import com.zenvovel.ads.showNow
import com.zenvovel.ads.mediation.yandex.YandexAdapter
import com.zenvovel.ads.mediation.yandex.YandexUtils
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.reset
import com.zenvovel.ads.storeConsent
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YandexTest {

    /**
     * adUnitId is required, and adMarkup is expected to arrive as the request's bidding data.
     */
    private val extras = mapOf<String, Any?>("adUnitId" to "R-M-1", "adMarkup" to "markup")
    private val events = Events()

    @Test
    fun initializePushesConsentAndAgeAgainOnEveryLoad() {
        reset(YandexAdapter)
        storeConsent(gdprApplies = 1, purposes = "0")
        AdSettings.setChildDirected(context, true)
        runBlocking { AdNetworks.adapter("yandex")!!.initialize(context, Extras(emptyMap())) }
        assertTrue(MobileAds.isInitialized)
        assertEquals(false, MobileAds.consent)
        assertEquals(true, MobileAds.ageRestricted)

        // No new initialize follows, yet the interstitial load must push the changed settings.
        // gdprApplies 0 gives consent true even with empty purposes, and dropping child-directed
        // clears age restriction.
        storeConsent(gdprApplies = 0, purposes = "")
        AdSettings.setChildDirected(context, false)
        AdNetworks.interstitial("yandex")!!.loadNow(extras)
        assertEquals(true, MobileAds.consent)
        assertEquals(false, MobileAds.ageRestricted)
    }

    @Test
    fun bidTokenComesFromTheSdkOrIsNull() {
        val adapter = AdNetworks.adapter("yandex")!!
        // Without an error the token is the app package and the ad type UNKNOWN joined by a colon.
        // A failed token load gives null rather than an exception.
        assertEquals("${context.packageName}:UNKNOWN", runBlocking { adapter.getBidToken(context) })
        MobileAds.nextError = AdRequestError(1, "Internal error")
        assertNull(runBlocking { adapter.getBidToken(context) })
    }

    @Test
    fun fullscreenAdsLoadShowFailAndStopAfterDestroy() {
        val reward = "completed Reward(amount=10, type=coins, isRewardedUponCompletion=true)"
        // These are factories, so each step below gets a fresh ad. Only the rewarded ad adds its
        // completion event between impression and dismissed.
        listOf<Pair<() -> FullscreenAdapter<in Events>, List<String>>>(
            { AdNetworks.appOpen("yandex")!! } to emptyList(),
            { AdNetworks.interstitial("yandex")!! } to emptyList(),
            { AdNetworks.rewarded("yandex")!! } to listOf(reward)
        ).forEach { (create, rewarded) ->
            events.list.clear()
            // Without adUnitId every kind fails with INVALID_PARAMS.
            val error = assertThrows(AdException::class.java) { create().loadNow(mapOf("adMarkup" to "m")) }
            assertEquals(AdError.INVALID_PARAMS, error.error)

            val ad = create().apply { listener = events }
            ad.loadNow(extras)
            assertEquals("markup", MobileAds.lastRequest!!.biddingData)
            ad.showNow()
            assertEquals(listOf("loaded", "shown", "impression") + rewarded + "dismissed", events.list)

            events.list.clear()
            // The first new ad consumes the code 4 error, which maps to NO_FILL. The second ad
            // loads, and the error set after its load fails its show. That show failure is
            // reported as RENDER_ERROR, although code 1 maps to SERVER_ERROR on a load.
            MobileAds.nextError = AdRequestError(4, "No fill")
            create().apply { listener = events }.loadNow(extras)
            val failing = create().apply { listener = events }
            failing.loadNow(extras)
            MobileAds.nextError = AdRequestError(1, "Render failed")
            failing.showNow()
            assertEquals(listOf("failed NO_FILL", "loaded", "show failed RENDER_ERROR"), events.list)

            events.list.clear()
            // Destroying right after load and then running pending work with idle must deliver no
            // event at all, neither loaded nor failed.
            val destroyed = create().apply { listener = events }
            runBlocking { destroyed.load(context, Extras(extras)) }
            destroyed.destroy()
            idle()
            assertEquals(emptyList<String>(), events.list)
        }
    }

    @Test
    fun bannerLoadsAnInlineSizeUnlessDestroyed() {
        AdNetworks.banner("yandex")!!.apply { adSize = AdSize(320, 50); listener = events }
            .loadNow(extras)
        val banner = events.view as BannerAdView
        assertEquals(320 to 50, banner.getAdSize()!!.width to banner.getAdSize()!!.height)
        assertEquals("markup", banner.getAdRequest()!!.biddingData)
        assertEquals(listOf("loaded", "impression"), events.list)

        // With no requested size, the inline height is the screen height in dp: pixels over
        // density, rounded. For example, 1920 pixels at density 3.0 would give 640.
        AdNetworks.banner("yandex")!!.apply { listener = events }.loadNow(extras)
        val metrics = context.resources.displayMetrics
        val size = (events.view as BannerAdView).getAdSize()!!
        assertEquals((metrics.heightPixels / metrics.density).roundToInt(), size.height)

        events.list.clear()
        val destroyed = AdNetworks.banner("yandex")!!.apply { listener = events }
        runBlocking { destroyed.load(context, Extras(extras)) }
        destroyed.destroy()
        idle()
        assertEquals(emptyList<String>(), events.list)
    }

    @Test
    fun requestErrorCodesAreMapped() {
        // Code 5 has no AdError of its own, so, like a null error, it maps to UNSPECIFIED.
        val expected = mapOf(
            1 to AdError.SERVER_ERROR,
            2 to AdError.INVALID_PARAMS,
            3 to AdError.NO_NETWORK,
            4 to AdError.NO_FILL,
            5 to AdError.UNSPECIFIED
        )
        expected.forEach { (code, error) ->
            assertEquals(error, YandexUtils.getAdError(AdRequestError(code, "")))
        }
        assertEquals(AdError.UNSPECIFIED, YandexUtils.getAdError(null))
    }

}
