/*
 * Checks the Tappx mediation adapter under Robolectric. It covers what initialization hands to
 * Tappx, how a banner height picks a Tappx size, how Tappx errors map to AdError, and the event
 * order of full-screen ads. Each test takes its ad from AdNetworks under "tappx", listens with
 * events and compares the strings it records. Tappx.nextError is set just before the call it
 * should fail.
 */
package com.zenvovel.ads.mediation

import com.tappx.sdk.android.Tappx
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxBanner
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.AdSettings
import com.zenvovel.ads.AdSize
import com.zenvovel.ads.COMPLETED
import com.zenvovel.ads.Events
import com.zenvovel.ads.activity
import com.zenvovel.ads.context
import com.zenvovel.ads.loadNow
import com.zenvovel.ads.showNow
import com.zenvovel.ads.mediation.tappx.TappxAdapter
import com.zenvovel.ads.mediation.tappx.TappxUtils
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.reset
import com.zenvovel.ads.storeConsent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TappxTest {

    private val extras = mapOf<String, Any?>("appKey" to "pub-1")
    private val events = Events()

    private fun initialize(extras: Map<String, Any?>) = runBlocking {
        AdNetworks.adapter("tappx")!!.initialize(context, Extras(extras))
    }

    /**
     * Only the first initialize after reset applies its extras. Location collection stays off
     * after a second call without "location", and the child-directed setting turns COPPA
     * compliance on.
     */
    @Test
    fun initializeSetsLocationConsentAndCoppaOnce() {
        reset(TappxAdapter)
        AdSettings.setChildDirected(context, true)
        initialize(mapOf("location" to false))
        initialize(emptyMap())
        assertEquals(false, Tappx.collectsLocation)
        assertEquals(true, Tappx.coppaCompliant)

        // After a fresh reset and with no "location" extra, location collection defaults to on.
        reset(TappxAdapter)
        initialize(emptyMap())
        assertEquals(true, Tappx.collectsLocation)
    }

    @Test
    fun bannerNeedsAnAppKeyAndFitsTheRequestedHeight() {
        val error = assertThrows(AdException::class.java) {
            AdNetworks.banner("tappx")!!.loadNow(mapOf("appKey" to ""))
        }
        assertEquals(AdError.INVALID_PARAMS, error.error)

        // Only the height picks the size. A 320-wide request of height 90 still gets
        // BANNER_728x90. Height 49 is under the smallest fixed height of 50, so it gets
        // SMART_BANNER, and a request with no size does too.
        mapOf(250 to "BANNER_300x250", 90 to "BANNER_728x90", 50 to "BANNER_320x50", 49 to "SMART_BANNER", null to "SMART_BANNER")
            .forEach { (height, size) ->
                AdNetworks.banner("tappx")!!.apply {
                    adSize = height?.let { AdSize(320, it) }
                    listener = events
                }.loadNow(extras)
                val banner = events.view as TappxBanner
                assertEquals(size, banner.requestedSize!!.name)
                assertFalse(banner.autoRefresh)
            }
        events.list.clear()
        events.view!!.performClick()
        assertEquals(listOf("clicked"), events.list)

        // The list is not cleared, so "clicked" stays first. A Tappx NETWORK_ERROR reaches the
        // listener as NO_NETWORK.
        Tappx.nextError = TappxAdError.NETWORK_ERROR
        AdNetworks.banner("tappx")!!.apply { listener = events }.loadNow(extras)
        assertEquals(listOf("clicked", "failed NO_NETWORK"), events.list)
    }

    @Test
    fun loadErrorsAreMapped() {
        val expected = mapOf(
            TappxAdError.DEVELOPER_ERROR to AdError.INVALID_PARAMS,
            TappxAdError.NETWORK_ERROR to AdError.NO_NETWORK,
            TappxAdError.NO_FILL to AdError.NO_FILL,
            TappxAdError.SERVER_ERROR to AdError.SERVER_ERROR,
            null to AdError.UNSPECIFIED
        )
        expected.forEach { (tappx, error) -> assertEquals(error, TappxUtils.getAdError(tappx)) }
    }

    @Test
    fun interstitialShowsOnlyOnceLoaded() {
        val ad = AdNetworks.interstitial("tappx")!!.apply { listener = events }
        // Without appKey the load throws and the ad stays unloaded, so the show that follows must
        // record nothing and must not throw.
        assertThrows(AdException::class.java) { ad.loadNow(emptyMap()) }
        ad.show(activity())
        // After a plain load, the test expects the first showNow to record only "loaded" without
        // showing anything. The second showNow plays the ad through.
        runBlocking { ad.load(context, Extras(extras)) }
        ad.showNow()
        assertEquals(listOf("loaded"), events.list)
        ad.showNow()
        assertEquals(listOf("loaded", "shown", "impression", "dismissed"), events.list)
    }

    @Test
    fun rewardedVideoRewardsOnCompletion() {
        val ad = AdNetworks.rewarded("tappx")!!.apply { listener = events }
        ad.loadNow(extras)
        ad.showNow()
        assertEquals(listOf("loaded", "shown", "impression", COMPLETED, "dismissed"), events.list)

        events.list.clear()
        val failing = AdNetworks.rewarded("tappx")!!.apply { listener = events }
        failing.loadNow(extras)
        // Set after the load so that it fails the show, not the load. A failed playback is
        // reported as RENDER_ERROR, not the SERVER_ERROR that the same Tappx error gives on a
        // load.
        Tappx.nextError = TappxAdError.SERVER_ERROR
        failing.showNow()
        assertEquals(listOf("loaded", "show failed RENDER_ERROR"), events.list)
    }

    @Test
    fun consentAndCoppaReachTappx() {
        val privacy = Tappx.getPrivacyManager(context)
        storeConsent(gdprApplies = 1, purposes = "0")
        TappxUtils.update(context)
        assertEquals(false, privacy.personalInfoConsent)

        // Purposes "1111" grant personal-info consent, and the tcString is passed on as the IAB
        // consent string. The same update also copies child-directed false into COPPA compliance.
        storeConsent(gdprApplies = 1, purposes = "1111", tcString = "CP-tc")
        AdSettings.setChildDirected(context, false)
        TappxUtils.update(context)
        assertEquals(true, privacy.personalInfoConsent)
        assertEquals("CP-tc", privacy.iabConsent)
        assertEquals(false, Tappx.coppaCompliant)
    }

}
