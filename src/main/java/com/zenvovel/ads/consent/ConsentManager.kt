/*
 * Reads consent from the preferences file that a TCF consent tool fills. get wraps the stored TC
 * string, and canRequestPersonalizedAds checks the purpose consents only where GDPR applies.
 */
package com.zenvovel.ads.consent

import android.content.Context

/**
 * Reads the IAB TCF v2 values that a consent tool stores in the app's default SharedPreferences
 * (the package name + "_preferences").
 */
object ConsentManager {

    class Consent(val iabString: String)

    private fun preferences(context: Context) =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    /**
     * The stored consent, or null when no TC string is stored.
     */
    fun get(context: Context) =
        preferences(context).getString("IABTCF_TCString", null)?.let(::Consent)

    /**
     * Where GDPR applies, personalised ads need consent to purposes 1, 3 and 4.
     */
    fun canRequestPersonalizedAds(context: Context): Boolean {
        val preferences = preferences(context)
        /**
         * When the flag is absent or anything other than 1, GDPR does not apply and personalised
         * ads are allowed.
         */
        if (preferences.getInt("IABTCF_gdprApplies", 0) != 1) return true

        val purposes = preferences.getString("IABTCF_PurposeConsents", null).orEmpty()
        /**
         * Purpose n is the character at index n-1. So "1011" passes, while "1110", or any string
         * shorter than four characters, fails.
         */
        return listOf(1, 3, 4).all { purposes.getOrNull(it - 1) == '1' }
    }

}
