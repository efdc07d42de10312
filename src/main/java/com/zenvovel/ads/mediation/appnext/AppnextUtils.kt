/*
 * Maps Appnext error messages onto the library's AdError values, and both overloads share one
 * lookup.
 */
package com.zenvovel.ads.mediation.appnext

import com.appnext.core.AppnextError
import com.zenvovel.ads.AdError

internal object AppnextUtils {

    fun getAdError(error: AppnextError?) =
        getAdError(error?.errorMessage)

    /**
     * Matching is exact and case-sensitive, so a null message or any other text, such as "No ads",
     * becomes UNSPECIFIED.
     */
    fun getAdError(error: String?) = when (error) {
        "Connection Error" -> AdError.NO_NETWORK
        "Internal error" -> AdError.SERVER_ERROR
        "No Ads" -> AdError.NO_FILL
        "No market installed on the device" -> AdError.INVALID_PARAMS
        "Timeout" -> AdError.TIMEOUT
        else -> AdError.UNSPECIFIED
    }

}
