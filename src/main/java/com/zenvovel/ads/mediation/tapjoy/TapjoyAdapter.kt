/*
 * Handles the one-time start-up of the Tapjoy SDK behind the mediation adapter contract.
 * initialize guards entry with an atomic flag and turns the callback-based connect into a suspend
 * call through ConnectListener. Only after a successful connect does it register lifecycle
 * callbacks that forward each activity resume to Tapjoy. The same flag backs isInitialized, so it
 * reads true from the moment a connect starts.
 */
package com.zenvovel.ads.mediation.tapjoy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.tapjoy.TJConnectListener
import com.tapjoy.Tapjoy
import com.zenvovel.ads.mediation.MediationAdapter
import com.zenvovel.ads.models.Extras
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import java.util.concurrent.atomic.AtomicBoolean

object TapjoyAdapter : MediationAdapter("tapjoy", "13.2.1-beta01") {

    /* PROPERTIES */

    private val initialized = AtomicBoolean(false)

    /**
     * Only resume is forwarded, and the other lifecycle events are ignored.
     */
    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) = Tapjoy.onActivityResumed(activity)
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    }

    /* PRIVATE */

    private suspend fun initializeSdk(context: Context, sdkKey: String) = suspendCoroutine<Boolean> {
        // Suspends until ConnectListener resumes the continuation with true on success or false on
        // failure.
        Tapjoy.connect(context, sdkKey, null, ConnectListener(it))
    }

    private fun registerActivityLifecycleCallbacks(context: Context) {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(
            activityCallbacks
        )
    }

    /* OVERRIDE */

    override val networkVersion: String get() = Tapjoy.getVersion()

    /**
     * Set as soon as initialize begins, so a concurrent caller sees true and returns while the
     * first connect is still pending.
     */
    override val isInitialized get() = initialized.get()

    override suspend fun initialize(context: Context, extras: Extras) {
        // Only the first caller gets past this. The flag is set before connecting and cleared
        // again if the key is missing or the connect below fails, so a later call can connect.
        if (!initialized.compareAndSet(false, true)) return

        val sdkKey = extras.getString("sdkKey")
        // Both failure paths clear the flag before throwing IllegalArgumentException, here from
        // requireNotNull and further down from require.
        if (sdkKey == null) initialized.set(false)
        requireNotNull(sdkKey)
        val debug = extras.getBoolean("debug") ?: false

        logger.d("Initializing Tapjoy SDK with key: $sdkKey")
        Tapjoy.setDebug(debug)

        // When initialize is started from an Activity, Tapjoy is told about it directly, because
        // the lifecycle callbacks are registered only after connecting.
        if (context is Activity)
            Tapjoy.onActivityResumed(context)

        val connected = initializeSdk(context, sdkKey)
        if (!connected) initialized.set(false)
        require(connected)

        // Reached once per successful connect, because the flag blocks re-entry, so the callbacks
        // are not registered twice.
        registerActivityLifecycleCallbacks(context)
    }

    /* PRIVATE */

    private class ConnectListener(private val c: Continuation<Boolean>) : TJConnectListener() {

        /* OVERRIDE */
    
        override fun onConnectFailure(errorCode: Int, errorMessage: String) {
            logger.d("Tapjoy SDK failed to initialize: $errorCode ($errorMessage)")
            c.resume(false)
        }
    
        override fun onConnectSuccess() {
            c.resume(true)
        }
    
    }

}
