/*
 * Converts pixels to dp, rounded: 301 px at density 2.0 gives 151.
 */
package com.zenvovel.ads.extensions

import android.content.Context
import kotlin.math.roundToInt

fun Context.pixelsToIntDips(pixels: Int) = (pixels / resources.displayMetrics.density).roundToInt()
