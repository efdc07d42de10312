// Stand-in for Flutter's embedding (not the real one): native views shown inside a Flutter app.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.MessageCodec

/**
 * Flutter's PlatformView also has default hooks, such as onFlutterViewAttached, that this one
 * lacks.
 */
interface PlatformView {
    fun getView(): View?
    fun dispose()
}

abstract class PlatformViewFactory(val createArgsCodec: MessageCodec<Any?>) {
    abstract fun create(context: Context?, viewId: Int, args: Any?): PlatformView
}

/** The engine's list of view factories, by view type: here, kept by whoever hosts the library. */
fun interface PlatformViewRegistry {
    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean
}
