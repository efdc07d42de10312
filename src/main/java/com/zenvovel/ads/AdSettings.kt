/*
 * Keeps the app-wide child-directed flag in a private preferences file. It reads false until set,
 * and apply() writes to disk in the background while the in-memory value changes at once, so a
 * read right after a set already sees it.
 */
package com.zenvovel.ads

import android.content.Context

object AdSettings {

    private const val PREFERENCES = "zenvovel_ads_settings"
    private const val KEY_CHILD_DIRECTED = "child_directed"

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun isChildDirected(context: Context) =
        preferences(context).getBoolean(KEY_CHILD_DIRECTED, false)

    fun setChildDirected(context: Context, childDirected: Boolean) =
        preferences(context).edit().putBoolean(KEY_CHILD_DIRECTED, childDirected).apply()

}
