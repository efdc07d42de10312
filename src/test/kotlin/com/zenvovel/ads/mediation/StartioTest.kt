/*
 * Checks the startio wrapper and its ads against the calls StartAppSDK records. It covers one-time
 * initialization in a fixed order, banner sizing and failures, interstitial modes and show
 * readiness, rewarded completion, and how user data, extras and consent reach the SDK. setUp
 * resets the process-wide wrapper and clears the recorded calls, so no test sees another's state.
 */
package com.zenvovel.ads.mediation

import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.SDKAdPreferences
import com.startapp.sdk.adsbase.StartAppSDK
import com.zenvovel.ads.AdSize
import com.zenvovel.ads.COMPLETED
import com.zenvovel.ads.Events
import com.zenvovel.ads.context
import com.zenvovel.ads.data.DataManager
import com.zenvovel.ads.loadNow
import com.zenvovel.ads.showNow
import com.zenvovel.ads.mediation.startio.StartioAdapter
import com.zenvovel.ads.mediation.startio.StartioUtils
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.reset
import com.zenvovel.ads.storeConsent
import com.zenvovel.ads.user.UserGender
import kotlin.math.roundToInt
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartioTest {

    /**
     * appId names the app passed to init, and testAds turns on test ads, as the recorded calls
     * show.
     */
    private val extras = mapOf<String, Any?>("appId" to "app-1", "testAds" to true)
    /**
     * One listener per test, shared by every ad that test creates.
     */
    private val events = Events()

    @Before
    fun setUp() {
        reset(StartioAdapter)
        StartAppSDK.calls.clear()
    }

    @Test
    fun initializesOnceWithMediationModeFirst() {
        val adapter = AdNetworks.adapter("startio")!!
        runBlocking {
            adapter.initialize(context, Extras(extras))
            // The wrapper is already initialized, so app-2 is ignored and only one init call is
            // recorded.
            adapter.initialize(context, Extras(mapOf("appId" to "app-2")))
        }
        // Mediation mode is enabled first, then test ads, then init.
        val expected = listOf(
            "enableMediationMode Zenvovel 4.11.5-beta01",
            "setTestAdsEnabled true",
            "init app-1 false"
        )
        assertEquals(expected, StartAppSDK.calls)
        assertTrue(adapter.isInitialized)

        reset(StartioAdapter)
        // Once reset, a missing appId makes initialization throw.
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { adapter.initialize(context, Extras(emptyMap())) }
        }
    }

    @Test
    fun bannerLoadsAtItsSizeReportsClicksAndFailsAsNoFill() {
        AdNetworks.banner("startio")!!.apply { adSize = AdSize(320, 50); listener = events }
            .loadNow(extras)
        val banner = events.view as Banner
        // The requested dp size reaches the banner unchanged.
        assertEquals(320 to 50, banner.adWidth to banner.adHeight)
        banner.performClick()
        assertEquals(listOf("loaded", "impression", "clicked"), events.list)

        // With no adSize, the banner takes the screen in dp, each side divided by density and
        // rounded: 1080 px at density 2.625 gives 411.
        AdNetworks.banner("startio")!!.apply { listener = events }.loadNow(extras)
        val metrics = context.resources.displayMetrics
        val screen = (events.view as Banner).adWidth to (events.view as Banner).adHeight
        assertEquals(
            (metrics.widthPixels / metrics.density).roundToInt() to
                (metrics.heightPixels / metrics.density).roundToInt(),
            screen
        )

        events.list.clear()
        // failNext makes the next SDK call fail, and the banner load reports it as NO_FILL alone.
        StartAppSDK.failNext = true
        AdNetworks.banner("startio")!!.apply { listener = events }.loadNow(extras)
        assertEquals(listOf("failed NO_FILL"), events.list)
    }

    @Test
    fun interstitialTakesItsModeAndShowsOnceReady() {
        // adMode picks the load mode by name, and a null mode loads AUTOMATIC.
        listOf("fullpage" to "FULLPAGE", "offerwall" to "OFFERWALL", "overlay" to "OVERLAY", null to "AUTOMATIC")
            .forEach { (mode, expected) ->
                AdNetworks.interstitial("startio")!!.loadNow(extras + ("adMode" to mode))
                assertEquals("loadAd $expected", StartAppSDK.calls.last())
            }

        val ad = AdNetworks.interstitial("startio")!!.apply { listener = events }
        // There is no idle here, so the loaded callback is still queued when the first show runs.
        runBlocking { ad.load(context, Extras(extras)) }
        ad.showNow()
        // That first show recorded nothing of its own; its idle only delivered "loaded". The
        // second show then goes through.
        assertEquals(listOf("loaded"), events.list)
        ad.showNow()
        assertEquals(listOf("loaded", "shown", "impression", "dismissed"), events.list)

        events.list.clear()
        val failing = AdNetworks.interstitial("startio")!!.apply { listener = events }
        failing.loadNow(extras)
        // The load succeeded, so the failure hits the show and arrives as RENDER_ERROR, with no
        // dismissal.
        StartAppSDK.failNext = true
        failing.showNow()
        assertEquals(listOf("loaded", "show failed RENDER_ERROR"), events.list)
    }

    @Test
    fun rewardedGrantsTheRewardOnlyWhenTheVideoCompletes() {
        val ad = AdNetworks.rewarded("startio")!!.apply { listener = events }
        ad.loadNow(extras)
        // Rewarded ads load in the SDK's REWARDED_VIDEO mode.
        assertEquals("loadAd REWARDED_VIDEO", StartAppSDK.calls.last())
        ad.showNow()
        // The reward arrives between the impression and the dismissal.
        assertEquals(listOf("loaded", "shown", "impression", COMPLETED, "dismissed"), events.list)

        events.list.clear()
        val failing = AdNetworks.rewarded("startio")!!.apply { listener = events }
        failing.loadNow(extras)
        StartAppSDK.failNext = true
        failing.showNow()
        assertEquals(listOf("loaded", "show failed RENDER_ERROR"), events.list)
    }

    @Test
    fun preferencesCarryUserAndExtrasAndConsentIsPushedOnLoad() {
        DataManager.setAge(context, 30)
        DataManager.setGender(context, UserGender.FEMALE)
        val preferences = StartioUtils.getAdPreferences(
            context, Extras(mapOf("adTag" to "home", "minCpm" to 1.5, "mute" to true))
        )
        // The age reaches the SDK preferences as the string "30".
        assertEquals("30", preferences.age)
        assertEquals(SDKAdPreferences.Gender.FEMALE, preferences.gender)
        assertEquals("home", preferences.adTag)
        // minCpm comes from the Number extra and is compared with zero tolerance.
        assertEquals(1.5, preferences.minCpm, 0.0)
        assertTrue(preferences.isVideoMuted)

        DataManager.setGender(context, UserGender.OTHER)
        val plain = StartioUtils.getAdPreferences(context, Extras(mapOf("mute" to false)))
        // OTHER is passed on as no gender, and mute false leaves video unmuted.
        assertNull(plain.gender)
        assertFalse(plain.isVideoMuted)

        storeConsent(gdprApplies = 1, purposes = "0000")
        AdNetworks.interstitial("startio")!!.loadNow(extras)
        // "0000" lacks purposes 1, 3 and 4, so false is pushed during the interstitial load.
        assertEquals(false, StartAppSDK.consent)
        storeConsent(gdprApplies = 1, purposes = "1111")
        AdNetworks.banner("startio")!!.loadNow(extras)
        // The banner load pushes true, so consent is read again on each load and not fixed at
        // init.
        assertEquals(true, StartAppSDK.consent)
    }

}
