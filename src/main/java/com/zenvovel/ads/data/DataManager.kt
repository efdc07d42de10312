/*
 * Stores the age and gender the app supplies in a private preferences file, and each getter gives
 * null for anything not stored.
 */
package com.zenvovel.ads.data

import android.content.Context
import com.zenvovel.ads.user.UserGender

/**
 * The user's data given by the app, kept in SharedPreferences.
 */
object DataManager {

    private const val PREFERENCES = "zenvovel_ads_data"
    private const val KEY_AGE = "age"
    private const val KEY_GENDER = "gender"

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Checking contains first makes an unset age read as null rather than as the 0 default.
     */
    fun getAge(context: Context) = preferences(context)
        .takeIf { it.contains(KEY_AGE) }
        ?.getInt(KEY_AGE, 0)

    fun setAge(context: Context, age: Int?) = preferences(context).edit().apply {
        if (age == null) remove(KEY_AGE) else putInt(KEY_AGE, age)
    }.apply()

    /**
     * A stored name that matches no UserGender value reads as null.
     */
    fun getGender(context: Context) = preferences(context).getString(KEY_GENDER, null)
        ?.let { name -> UserGender.values().firstOrNull { it.name == name } }

    /**
     * Putting a null string removes the key, so a null gender clears what was stored.
     */
    fun setGender(context: Context, gender: UserGender?) =
        preferences(context).edit().putString(KEY_GENDER, gender?.name).apply()

}
