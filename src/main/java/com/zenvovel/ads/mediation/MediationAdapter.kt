/*
 * Base for wrapping a network SDK. Callers suspend in initialize with the network's extras, then
 * read isInitialized and networkVersion. Networks without bidding keep the null token default.
 */
package com.zenvovel.ads.mediation

import android.content.Context
import com.zenvovel.ads.models.Extras

/**
 * A network's SDK as the mediation sees it.
 */
abstract class MediationAdapter(val name: String, val version: String) {

    val logger = Logger("Zenvovel/$name")

    abstract val isInitialized: Boolean
    abstract val networkVersion: String

    abstract suspend fun initialize(context: Context, extras: Extras)

    /**
     * The network's bidding token, or null where the network has none.
     */
    open suspend fun getBidToken(context: Context): String? = null

}
