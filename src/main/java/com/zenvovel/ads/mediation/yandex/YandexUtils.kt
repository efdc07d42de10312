/*
 * Holds the Yandex helpers shared by both adapters: translating request error codes and pushing
 * consent and child-directed flags into MobileAds.
 */
package com.zenvovel.ads.mediation.yandex

import android.content.Context
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdSettings
import com.zenvovel.ads.consent.ConsentManager
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.MobileAds

object YandexUtils {

    /**
     * runCatching swallows any exception from the Yandex setter, so update still reaches the
     * second flag.
     */
    private fun setConsent(granted: Boolean) =
        runCatching { MobileAds.setUserConsent(granted) }

    private fun setCoppaStatus(enable: Boolean) =
        runCatching { MobileAds.setAgeRestrictedUser(enable) }

    // Maps Yandex request error codes to Zenvovel errors
    fun getAdError(error: AdRequestError?) = when (error?.code) {
        // A null error yields a null code and so falls through to UNSPECIFIED.
        1 -> AdError.SERVER_ERROR
        2 -> AdError.INVALID_PARAMS
        3 -> AdError.NO_NETWORK
        4 -> AdError.NO_FILL
        else -> AdError.UNSPECIFIED
    }

    /**
     * Called by both adapters before each request.
     */
    fun update(context: Context) {
        setConsent(ConsentManager.canRequestPersonalizedAds(context))
        setCoppaStatus(AdSettings.isChildDirected(context))
    }

}
