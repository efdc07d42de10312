/*
 * Helpers for the Tapjoy adapters: mapping a consent flag to TJStatus, pushing it into the SDK
 * privacy policy, and turning an "adm" extras map into auction data.
 */
package com.zenvovel.ads.mediation.tapjoy

import android.content.Context
import com.tapjoy.TJStatus
import com.tapjoy.Tapjoy
import com.zenvovel.ads.consent.ConsentManager
import com.zenvovel.ads.models.Extras

object TapjoyUtils {

    /**
     * runCatching keeps an SDK exception here from aborting the load that calls update.
     */
    private fun setConsent(granted: Boolean) = runCatching {
        val status = getStatus(granted)
        Tapjoy.getPrivacyPolicy().setUserConsent(status)
    }

    @Suppress("UNCHECKED_CAST")
    fun getAuctionData(extras: Extras?) = extras?.getMap("adm")?.let {
        runCatching {
            val data = buildMap {
                it.forEach { (k, v) ->
                    put(k, v as String)
                }
            }
            HashMap(data)
        }.getOrNull()
    }

    fun getStatus(value: Boolean?) = when (value) {
        true -> TJStatus.TRUE
        false -> TJStatus.FALSE
        null -> TJStatus.UNKNOWN
    }

    fun update(context: Context) {
        setConsent(ConsentManager.canRequestPersonalizedAds(context))
    }

}
