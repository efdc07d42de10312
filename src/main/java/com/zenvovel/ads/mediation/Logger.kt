/*
 * Sends debug lines to Logcat under one fixed tag.
 */
package com.zenvovel.ads.mediation

import android.util.Log

class Logger(private val tag: String) {

    fun d(message: String) {
        Log.d(tag, message)
    }

}
