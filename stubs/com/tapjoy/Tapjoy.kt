// Stand-in for the Tapjoy SDK (not the real SDK): connects at once, keeps what the app gives it,
// and serves placements itself.
package com.tapjoy

import android.app.Activity
import android.content.Context
import java.util.Hashtable

object Tapjoy {

    private val privacyPolicy = TJPrivacyPolicy()

    var connectedKey: String? = null
        private set

    var isDebugEnabled = false
        private set

    var lastPlacement: TJPlacement? = null
        private set

    /** The activities reported resumed, in order. */
    val resumedActivities = mutableListOf<Activity>()

    /** Set by tests only: the next content request, or the next video, fails with it. */
    @JvmField
    var nextError: TJError? = null

    fun getVersion() = "14.0.0"

    fun setDebug(enable: Boolean) {
        isDebugEnabled = enable
    }

    /**
     * This stub ignores flags and reports success before returning for any non-blank key. The
     * Tapjoy SDK connects to its servers before calling back.
     */
    fun connect(
        context: Context,
        sdkKey: String,
        flags: Hashtable<String, Any>?,
        listener: TJConnectListener
    ) {
        if (sdkKey.isBlank()) return listener.onConnectFailure(1, "Invalid SDK key")
        connectedKey = sdkKey
        listener.onConnectSuccess()
    }

    fun onActivityResumed(activity: Activity) {
        resumedActivities += activity
    }

    fun getPlacement(name: String, listener: TJPlacementListener) =
        TJPlacement(name, listener).also { lastPlacement = it }

    fun getPrivacyPolicy() = privacyPolicy

}

abstract class TJConnectListener {
    abstract fun onConnectFailure(errorCode: Int, errorMessage: String)
    abstract fun onConnectSuccess()
}

class TJError(val code: Int, val message: String)

enum class TJStatus { TRUE, FALSE, UNKNOWN }

class TJPrivacyPolicy {

    var consent: TJStatus? = null
        private set

    fun setUserConsent(status: TJStatus) {
        consent = status
    }

}

interface TJActionRequest
