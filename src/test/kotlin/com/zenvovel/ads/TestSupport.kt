/*
 * Lets tests load and show ads and then drain the main looper so that queued callbacks run. It
 * also lets them clear a network's init flag, attach the plugin to capture its banner factory,
 * store TCF values and record listener calls in order. Tests call idle() after anything
 * asynchronous, because BannerAdView's load is dispatched to the main looper too.
 */
package com.zenvovel.ads

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import com.zenvovel.ads.flutter.ZenvovelAdsPlugin
import com.zenvovel.ads.flutter.banner.BannerAd
import com.zenvovel.ads.mediation.AdAdapter
import com.zenvovel.ads.mediation.BannerAdListener
import com.zenvovel.ads.mediation.FullscreenAdapter
import com.zenvovel.ads.mediation.MediationAdapter
import com.zenvovel.ads.mediation.RewardedAdListener
import com.zenvovel.ads.models.Extras
import com.zenvovel.ads.rewarded.models.Reward
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewFactory
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Being a getter, it asks Robolectric for the current test's application on each use.
 */
val context: Context get() = RuntimeEnvironment.getApplication()

/**
 * The activity is built but never moved through its lifecycle, so it is never resumed.
 */
fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).get()

/** Runs what the SDKs posted to the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Loads the ad and runs its callbacks. */
fun AdAdapter<*>.loadNow(extras: Map<String, Any?>) {
    // runBlocking returns once load does; callbacks that load queued run only in the idle() that
    // follows.
    runBlocking { load(context, Extras(extras)) }
    idle()
}

/** Shows the ad and runs its callbacks. */
fun FullscreenAdapter<*>.showNow() {
    // Every call shows the ad on a new activity.
    show(activity())
    idle()
}

/** How [Events] writes down the reward that a finished video grants. */
const val COMPLETED = "completed Reward(amount=0, type=null, isRewardedUponCompletion=true)"

/** Lets a network initialize again: the adapters are process-wide objects. */
fun reset(adapter: MediationAdapter) {
    // getDeclaredField sees only fields declared by the runtime class itself. So the wrapper
    // object must declare initialized there, as an AtomicBoolean, or this throws
    // NoSuchFieldException.
    val field = adapter.javaClass.getDeclaredField("initialized").apply { isAccessible = true }
    (field.get(adapter) as AtomicBoolean).set(false)
}

/** Attaches the plugin as the Flutter engine does, and gives the banner factory it registered. */
fun attachPlugin(messenger: BinaryMessenger): PlatformViewFactory {
    val factories = mutableMapOf<String, PlatformViewFactory>()
    // The lambda stands in for the platform view registry: it keeps each factory under its id and
    // reports success.
    ZenvovelAdsPlugin().onAttachedToEngine(
        FlutterPlugin.FlutterPluginBinding(context, messenger) { id, factory ->
            factories[id] = factory
            true
        }
    )
    // getValue throws if the plugin registered nothing under CHANNEL_BANNER.
    return factories.getValue(BannerAd.CHANNEL_BANNER)
}

/** Stores what a TCF v2 consent tool stores. */
fun storeConsent(gdprApplies: Int, purposes: String, tcString: String? = null) {
    // commit writes synchronously, and a null tcString removes any stored TC string.
    context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE).edit()
        .putInt("IABTCF_gdprApplies", gdprApplies)
        .putString("IABTCF_PurposeConsents", purposes)
        .putString("IABTCF_TCString", tcString)
        .commit()
}

/** Writes down each listener call, and prints it as [printAs]'s where that is given. */
class Events(private val printAs: String? = null) : BannerAdListener, RewardedAdListener {
    /**
     * Event names in call order, such as "failed NO_FILL" or "show failed RENDER_ERROR".
     */
    val list = mutableListOf<String>()
    /**
     * The last banner view handed to onAdLoaded.
     */
    var view: View? = null

    private fun add(event: String) {
        list += event
        printAs?.let { println("$it: $event") }
    }

    /**
     * The banner overload keeps the view, and both overloads record "loaded".
     */
    override fun onAdLoaded(view: View) {
        this.view = view
        add("loaded")
    }

    override fun onAdLoaded() = add("loaded")
    /**
     * These three come with default bodies from both listener interfaces, so Kotlin requires this
     * class to override them.
     */
    override fun onAdFailedToLoad(error: AdError) = add("failed $error")
    override fun onAdShown() = add("shown")
    override fun onAdImpression() = add("impression")
    override fun onAdClicked() = add("clicked")
    override fun onAdDismissed() = add("dismissed")
    override fun onAdFailedToShow(error: AdError) = add("show failed $error")
    override fun onAdCompleted(reward: Reward) = add("completed $reward")
}
