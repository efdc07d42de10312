// Stand-in for the Tappx SDK (not the real SDK): keeps the settings the app gives it.
package com.tappx.sdk.android

import android.content.Context
import android.os.Handler
import android.os.Looper

object Tappx {

    private val privacyManager = TappxPrivacyManager()

    var collectsLocation: Boolean? = null
        private set

    var coppaCompliant: Boolean? = null
        private set

    /** Set by tests only: the next ad load, or the next video, fails with it. */
    @JvmField
    var nextError: TappxAdError? = null

    fun getVersion() = "4.1.1"

    fun setCollectLocationEnabled(context: Context, enabled: Boolean) {
        collectsLocation = enabled
    }

    fun getPrivacyManager(context: Context) = privacyManager

    fun setCoppaCompliance(context: Context, enabled: Boolean) {
        coppaCompliant = enabled
    }

    internal fun takeError() = nextError.also { nextError = null }

    internal fun post(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)

}

class TappxPrivacyManager {

    var personalInfoConsent: Boolean? = null
        private set

    var iabConsent: String? = null
        private set

    fun denyPersonalInfoConsent() {
        personalInfoConsent = false
    }

    fun grantPersonalInfoConsent() {
        personalInfoConsent = true
    }

    fun setGDPRConsent(consent: String) {
        iabConsent = consent
    }

}

enum class TappxAdError { DEVELOPER_ERROR, NETWORK_ERROR, NO_FILL, SERVER_ERROR }
