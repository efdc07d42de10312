/*
 * Holds the Tappx privacy setup and the error mapping shared by the adapters; update pushes
 * consent and then COPPA state at initialization and before each load.
 */
package com.zenvovel.ads.mediation.tappx

import android.content.Context
import com.tappx.sdk.android.Tappx
import com.tappx.sdk.android.TappxAdError
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdSettings
import com.zenvovel.ads.consent.ConsentManager

internal object TappxUtils {

    /**
     * runCatching absorbs any exception from the SDK or ConsentManager, so update never fails from
     * here.
     */
    private fun setConsent(context: Context) = runCatching {
        val manager = Tappx.getPrivacyManager(context)

        // Personal data is denied unless personalized ads are allowed; when they are, the IAB
        // string is passed on only if one exists.
        if (!ConsentManager.canRequestPersonalizedAds(context)) {
            manager.denyPersonalInfoConsent()
        } else {
            manager.grantPersonalInfoConsent()
            ConsentManager.get(context)?.iabString
                ?.let(manager::setGDPRConsent)
        }
    }

    private fun setCoppaStatus(
        context: Context,
        enable: Boolean = AdSettings.isChildDirected(context)
    ) = runCatching { Tappx.setCoppaCompliance(context, enable) }

    fun getAdError(tappxError: TappxAdError?) = when (tappxError) {
        TappxAdError.DEVELOPER_ERROR -> AdError.INVALID_PARAMS
        TappxAdError.NETWORK_ERROR -> AdError.NO_NETWORK
        TappxAdError.NO_FILL -> AdError.NO_FILL
        TappxAdError.SERVER_ERROR -> AdError.SERVER_ERROR
        else -> AdError.UNSPECIFIED
    }

    fun update(context: Context) {
        setConsent(context)
        setCoppaStatus(context)
    }

}
