/*
 * Registers Tappx as a mediation network and does its one-time setup: the first initialize call
 * sets location collection, then pushes consent and COPPA state through TappxUtils.
 */
package com.zenvovel.ads.mediation.tappx

import android.content.Context
import com.tappx.sdk.android.Tappx
import com.zenvovel.ads.mediation.MediationAdapter
import com.zenvovel.ads.models.Extras
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Mediation adapter for Tappx.
 */
internal object TappxAdapter : MediationAdapter("tappx", "4.1.1.0-beta01") {

    // Properties ------------------------------------------------------------ //

    private val initialized = AtomicBoolean(false)

    override val isInitialized: Boolean get() = initialized.get()
    override val networkVersion: String get() = Tappx.getVersion()

    // Lifecycle ------------------------------------------------------------- //

    override suspend fun initialize(context: Context, extras: Extras) {
        // compareAndSet lets only the first caller through, so repeated or concurrent calls return
        // at once.
        if (!initialized.compareAndSet(false, true)) return

        Tappx.setCollectLocationEnabled(context, extras.getBoolean("location") ?: true)

        TappxUtils.update(context)
    }

}
