// Stand-in for the Start.io SDK's ad listeners (not the real SDK).
package com.startapp.sdk.adsbase.adlisteners

import com.startapp.sdk.adsbase.Ad

interface AdDisplayListener {
    fun adClicked(ad: Ad?)
    fun adDisplayed(ad: Ad?)
    fun adHidden(ad: Ad?)
    fun adNotDisplayed(ad: Ad?)
}

interface AdEventListener {
    fun onFailedToReceiveAd(ad: Ad?)
    fun onReceiveAd(ad: Ad)
}

fun interface VideoListener {
    fun onVideoCompleted()
}
