/*
 * Builds Start.io request settings from stored user data and per-placement extras, and sends the
 * current consent state to the Start.io SDK. getAdMode and getAdPreferences only read extras and
 * DataManager values, while update only forwards consent, so none of them depends on another
 * having run first.
 */
package com.zenvovel.ads.mediation.startio

import android.content.Context
import com.startapp.sdk.adsbase.SDKAdPreferences
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import com.startapp.sdk.adsbase.model.AdPreferences
import com.zenvovel.ads.consent.ConsentManager
import com.zenvovel.ads.data.DataManager
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.user.UserGender

object StartioUtils {

    /* PRIVATE */

    private fun getUserAge(context: Context): String? {
        // Null when no age is stored; otherwise the value is handed on in its text form.
        val userAge = DataManager.getAge(context)
        return userAge?.toString()
    }

    /**
     * Only MALE and FEMALE have a Start.io counterpart, and any other stored value yields null.
     */
    private fun getUserGender(context: Context) = when(DataManager.getGender(context)) {
        UserGender.MALE -> SDKAdPreferences.Gender.MALE
        UserGender.FEMALE -> SDKAdPreferences.Gender.FEMALE
        else -> null
    }

    /**
     * Consent defaults to whether personalized ads may be requested. runCatching keeps an SDK
     * exception from reaching callers, and update ignores the result.
     */
    private fun setConsent(
        context: Context,
        granted: Boolean = ConsentManager.canRequestPersonalizedAds(context)
    ) = runCatching {
        StartAppSDK.setUserConsent(
            context,
            "pas",
            System.currentTimeMillis(),
            granted
        )
    }

    /* PUBLIC */

    fun getAdMode(extras: Extras): StartAppAd.AdMode? {
        // A missing or unrecognised adMode gives null.
        return when (extras.getString("adMode")) {
            "fullpage" -> StartAppAd.AdMode.FULLPAGE
            "offerwall" -> StartAppAd.AdMode.OFFERWALL
            "overlay" -> StartAppAd.AdMode.OVERLAY
            else -> null
        }
    }

    fun getAdPreferences(context: Context, extras: Extras) = AdPreferences().apply {
        val age = getUserAge(context)
        val gender = getUserGender(context)
        val adTag = extras.getString("adTag")
        val minCpm = extras.getDouble("minCpm")
        val muteVideo = extras.getBoolean("mute")

        setAdTag(adTag)
        setAge(age)
        setGender(gender)
        setMinCpm(minCpm)

        // mute is nullable, so only an explicit true mutes video, and null or false leaves the
        // default.
        if (muteVideo == true) muteVideo()
    }

    fun update(context: Context) {
        setConsent(context)
    }

}
