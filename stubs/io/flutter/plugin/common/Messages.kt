// Stand-in for Flutter's embedding (not the real one): the messenger, codecs and method channel
// that carry messages between the app's Dart side and this library.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer

/** The engine's side of the channels: here, whoever hosts the library. */
fun interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?)
}

interface MessageCodec<T> {
    fun encodeMessage(message: T?): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): T?
}

/**
 * Encodes strings, numbers, booleans, lists and maps (any Serializable value) with Java's
 * serialization.
 */
class StandardMessageCodec private constructor() : MessageCodec<Any?> {

    /**
     * Flutter's codec writes its own binary format and throws on types it does not support, while
     * this one takes any Serializable value.
     */
    override fun encodeMessage(message: Any?): ByteBuffer? = message?.let {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { out -> out.writeObject(it) }
        ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? = message?.let {
        val bytes = ByteArray(it.remaining()).also(it::get)
        ObjectInputStream(bytes.inputStream()).use { input -> input.readObject() }
    }

    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }

}

/**
 * Sends each call to the messenger as the list [method, arguments], encoded by
 * [StandardMessageCodec].
 */
class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    /**
     * Flutter encodes a call with its method codec, not as a list.
     */
    fun invokeMethod(method: String, arguments: Any?) =
        messenger.send(name, StandardMessageCodec.INSTANCE.encodeMessage(listOf(method, arguments)))

}
