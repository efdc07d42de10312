/*
 * Maps a network's name to its SDK wrapper or to a fresh adapter of one ad kind. adapter() hands
 * back the same process-wide object every time, so its initialized state is shared by all callers.
 * The ad getters build a new instance on each call, so each ad keeps its own listener and state.
 * Names match exactly and case-sensitively, and null matches nothing.
 */
package com.zenvovel.ads.mediation

import com.zenvovel.ads.mediation.startio.StartioAdapter
import com.zenvovel.ads.mediation.startio.StartioBanner
import com.zenvovel.ads.mediation.startio.StartioInterstitial
import com.zenvovel.ads.mediation.startio.StartioRewarded
import com.zenvovel.ads.mediation.tapjoy.TapjoyAdapter
import com.zenvovel.ads.mediation.tapjoy.TapjoyInterstitial
import com.zenvovel.ads.mediation.tapjoy.TapjoyRewarded
import com.zenvovel.ads.mediation.tappx.TappxAdapter
import com.zenvovel.ads.mediation.tappx.TappxBanner
import com.zenvovel.ads.mediation.tappx.TappxInterstitial
import com.zenvovel.ads.mediation.tappx.TappxRewarded
import com.zenvovel.ads.mediation.yandex.YandexAdapter
import com.zenvovel.ads.mediation.yandex.YandexAppOpen
import com.zenvovel.ads.mediation.yandex.YandexBanner
import com.zenvovel.ads.mediation.yandex.YandexInterstitial
import com.zenvovel.ads.mediation.yandex.YandexRewarded

/**
 * Hands out each network's adapters by the network's name; an unknown name, or an ad type that
 * the network lacks, gives null.
 */
object AdNetworks {

    fun adapter(network: String?): MediationAdapter? = when (network) {
        "startio" -> StartioAdapter
        "tapjoy" -> TapjoyAdapter
        "tappx" -> TappxAdapter
        "yandex" -> YandexAdapter
        else -> null
    }

    /**
     * There is no tapjoy banner, so banner("tapjoy") is null and a Flutter banner for it fails
     * with INVALID_PARAMS.
     */
    fun banner(network: String?): BannerAdapter? = when (network) {
        "startio" -> StartioBanner()
        "tappx" -> TappxBanner()
        "yandex" -> YandexBanner()
        else -> null
    }

    /**
     * All four networks offer interstitial and rewarded ads.
     */
    fun interstitial(network: String?): InterstitialAdapter? = when (network) {
        "startio" -> StartioInterstitial()
        "tapjoy" -> TapjoyInterstitial()
        "tappx" -> TappxInterstitial()
        "yandex" -> YandexInterstitial()
        else -> null
    }

    fun rewarded(network: String?): RewardedAdapter? = when (network) {
        "startio" -> StartioRewarded()
        "tapjoy" -> TapjoyRewarded()
        "tappx" -> TappxRewarded()
        "yandex" -> YandexRewarded()
        else -> null
    }

    /**
     * Only yandex has app-open ads; every other name gives null.
     */
    fun appOpen(network: String?): AppOpenAdapter? = if (network == "yandex") YandexAppOpen() else null

}
