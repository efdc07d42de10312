/*
 * Initializes the Start.io SDK once per process for every Start.io ad format, reading the app ID
 * and the return-ads and test-ads switches from the extras. An atomic flag guards against repeated
 * or concurrent setup. Mediation mode and the test flag are set before init.
 */
package com.zenvovel.ads.mediation.startio

import android.content.Context
import com.startapp.sdk.adsbase.StartAppSDK
import com.zenvovel.ads.mediation.MediationAdapter
import com.zenvovel.ads.models.Extras
import java.util.concurrent.atomic.AtomicBoolean

object StartioAdapter : MediationAdapter("startio", "4.11.5-beta01") {

    private val initialized = AtomicBoolean(false)

    override val isInitialized get() = initialized.get()
    override val networkVersion get() = StartAppSDK.getVersion()

    override suspend fun initialize(context: Context, extras: Extras) {
        // Only the first caller flips the flag and goes on; later or concurrent callers return at
        // once, even while that first call is still running.
        if (!initialized.compareAndSet(false, true)) return

        // A missing appId throws here, and clears the flag so that a later call can initialize.
        val appId = extras.getString("appId")
        if (appId == null) initialized.set(false)
        requireNotNull(appId)
        // A missing switch counts as false.
        val returnAds = extras.getBoolean("returnAds") ?: false
        val testAds = extras.getBoolean("testAds") ?: false

        logger.d(
            "Initializing Start.io SDK with app ID: $appId (returnAds = $returnAds, testAds = $testAds)"
        )

        StartAppSDK.enableMediationMode(context, "Zenvovel", version)
        StartAppSDK.setTestAdsEnabled(testAds)
        StartAppSDK.init(context, appId, returnAds)
    }

}
