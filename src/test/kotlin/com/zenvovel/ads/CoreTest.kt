/*
 * Checks how consent is read from stored TCF values, and how AppnextError messages map to AdError.
 * The tests run on Robolectric, which gives each test fresh preferences.
 */
package com.zenvovel.ads

import com.appnext.core.AppnextError
import com.zenvovel.ads.consent.ConsentManager
import com.zenvovel.ads.mediation.appnext.AppnextUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreTest {

    @Test
    fun consentFollowsTcfPurposesWhereGdprApplies() {
        // Nothing is stored yet, so gdprApplies reads as 0: personalised ads are allowed and no
        // consent exists.
        assertTrue(ConsentManager.canRequestPersonalizedAds(context))
        assertNull(ConsentManager.get(context))

        storeConsent(gdprApplies = 0, purposes = "")
        assertTrue(ConsentManager.canRequestPersonalizedAds(context))

        // Purposes 1, 3 and 4 sit at indices 0, 2 and 3 of "1011", and all three are '1'.
        storeConsent(gdprApplies = 1, purposes = "1011", tcString = "CP-tc")
        assertTrue(ConsentManager.canRequestPersonalizedAds(context))
        assertEquals("CP-tc", ConsentManager.get(context)?.iabString)

        // Purpose 4 is '0' here. The null tcString also removes the earlier TC string, so get
        // returns null.
        storeConsent(gdprApplies = 1, purposes = "1110")
        assertFalse(ConsentManager.canRequestPersonalizedAds(context))
        assertNull(ConsentManager.get(context))
    }

    @Test
    fun appnextMessagesMapToAdErrors() {
        val expected = mapOf(
            "Connection Error" to AdError.NO_NETWORK,
            "Internal error" to AdError.SERVER_ERROR,
            "No Ads" to AdError.NO_FILL,
            "No market installed on the device" to AdError.INVALID_PARAMS,
            "Timeout" to AdError.TIMEOUT,
            "Something else" to AdError.UNSPECIFIED,
            null to AdError.UNSPECIFIED
        )
        // Each known message maps to its own AdError, while any other message, or none, falls back
        // to UNSPECIFIED.
        expected.forEach { (message, error) ->
            assertEquals(error, AppnextUtils.getAdError(AppnextError(message)))
        }
        // A null error, and not only a null message, also gives UNSPECIFIED.
        assertEquals(AdError.UNSPECIFIED, AppnextUtils.getAdError(null as AppnextError?))
    }

}
