/*
 * Checks the tapjoy wrapper and its ads against state the Tapjoy class exposes. It covers a single
 * connect, activity resumes forwarded only after a successful connect, placement and auction-data
 * checks, error codes mapped to AdError, and consent pushed on each load. setUp clears the
 * initialized flag, since the wrapper is a process-wide object.
 */
package com.zenvovel.ads.mediation

import android.app.Activity
import com.tapjoy.TJError
import com.tapjoy.TJStatus
import com.tapjoy.Tapjoy
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdException
import com.zenvovel.ads.COMPLETED
import com.zenvovel.ads.Events
import com.zenvovel.ads.activity
import com.zenvovel.ads.context
import com.zenvovel.ads.loadNow
import com.zenvovel.ads.showNow
import com.zenvovel.ads.mediation.tapjoy.TapjoyAdapter
import com.zenvovel.ads.mediation.tapjoy.TapjoyUtils
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.reset
import com.zenvovel.ads.storeConsent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TapjoyTest {

    /**
     * sdkKey lets initialization connect, and placementName names the placement that each load
     * requests.
     */
    private val extras = mapOf<String, Any?>("sdkKey" to "key", "placementName" to "level")
    private val events = Events()

    /**
     * setup() runs the activity up to resumed, unlike the bare activity().
     */
    private fun resumedActivity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() = reset(TapjoyAdapter)

    @Test
    fun initializeConnectsOnceAndForwardsResumes() {
        val activity = activity()
        runBlocking {
            TapjoyAdapter.initialize(activity, Extras(mapOf("sdkKey" to "key", "debug" to true)))
            // The SDK is already connected, so the "other" key changes nothing.
            TapjoyAdapter.initialize(context, Extras(mapOf("sdkKey" to "other")))
        }
        assertEquals("key", Tapjoy.connectedKey)
        assertTrue(Tapjoy.isDebugEnabled)
        // The activity passed to initialize counts as resumed, and so does one resumed afterwards.
        assertTrue(activity in Tapjoy.resumedActivities)
        assertTrue(resumedActivity() in Tapjoy.resumedActivities)
    }

    @Test
    fun failedConnectThrowsRegistersNothingAndLetsALaterCallConnect() {
        // A missing key and a blank key both throw IllegalArgumentException.
        for (failing in listOf(emptyMap(), mapOf("sdkKey" to " ")))
            assertThrows(IllegalArgumentException::class.java) {
                runBlocking { AdNetworks.adapter("tapjoy")!!.initialize(context, Extras(failing)) }
            }
        // A failed connect forwards no later resumes.
        assertFalse(resumedActivity() in Tapjoy.resumedActivities)

        // The flag stays clear after those failures, so this connect still goes through.
        runBlocking { TapjoyAdapter.initialize(context, Extras(extras)) }
        assertTrue(resumedActivity() in Tapjoy.resumedActivities)
    }

    @Test
    fun interstitialNeedsAPlacementAndShowsReadyContent() {
        val ad = AdNetworks.interstitial("tapjoy")!!.apply { listener = events }
        // Without placementName, load throws AdException with INVALID_PARAMS, and no failure event
        // is recorded.
        val error = assertThrows(AdException::class.java) { ad.loadNow(mapOf("sdkKey" to "key")) }
        assertEquals(AdError.INVALID_PARAMS, error.error)
        // The bad load also leaves the SDK unconnected.
        assertFalse(TapjoyAdapter.isInitialized)

        // The "adm" map becomes the placement's auction data, compared here as a HashMap.
        ad.loadNow(extras + ("adm" to mapOf("id" to "bid-1")))
        assertEquals(hashMapOf("id" to "bid-1"), Tapjoy.lastPlacement!!.auctionData)
        // A map with a non-string value gives no auction data.
        assertNull(TapjoyUtils.getAuctionData(Extras(mapOf("adm" to mapOf("id" to 1)))))
        ad.showNow()
        assertEquals(listOf("loaded", "shown", "impression", "dismissed"), events.list)

        events.list.clear()
        // An error with code 204 makes the next load fail as NO_FILL.
        Tapjoy.nextError = TJError(204, "No content")
        AdNetworks.interstitial("tapjoy")!!.apply { listener = events }.loadNow(extras)
        assertEquals(listOf("failed NO_FILL"), events.list)
    }

    @Test
    fun rewardedCountsTheVideo() {
        val ad = AdNetworks.rewarded("tapjoy")!!.apply { listener = events }
        // An empty placementName fails just as a missing one does.
        val error = assertThrows(AdException::class.java) { ad.loadNow(mapOf("placementName" to "")) }
        assertEquals(AdError.INVALID_PARAMS, error.error)

        ad.loadNow(extras)
        ad.showNow()
        assertEquals(listOf("loaded", "shown", "impression", COMPLETED, "dismissed"), events.list)

        events.list.clear()
        val failing = AdNetworks.rewarded("tapjoy")!!.apply { listener = events }
        failing.loadNow(extras)
        // A code 500 error during the show gives RENDER_ERROR after the impression, and the ad is
        // still dismissed.
        Tapjoy.nextError = TJError(500, "Video error")
        failing.showNow()
        assertEquals(
            listOf("loaded", "shown", "impression", "show failed RENDER_ERROR", "dismissed"),
            events.list
        )
    }

    @Test
    fun consentIsPushedOnEveryLoad() {
        storeConsent(gdprApplies = 1, purposes = "1011")
        AdNetworks.rewarded("tapjoy")!!.loadNow(extras)
        // "1011" grants purposes 1, 3 and 4, so the consent is TRUE.
        assertEquals(TJStatus.TRUE, Tapjoy.getPrivacyPolicy().consent)

        // "0" is too short to hold purposes 3 and 4, so the consent is FALSE.
        storeConsent(gdprApplies = 1, purposes = "0")
        AdNetworks.interstitial("tapjoy")!!.loadNow(extras)
        assertEquals(TJStatus.FALSE, Tapjoy.getPrivacyPolicy().consent)
        // getStatus turns null into UNKNOWN.
        assertEquals(TJStatus.UNKNOWN, TapjoyUtils.getStatus(null))
    }

}
