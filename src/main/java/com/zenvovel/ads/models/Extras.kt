/*
 * getDouble takes any Number, so 2 reads as 2.0. getMap checks only that the value is a Map, not
 * the types of its entries.
 */
package com.zenvovel.ads.models

/**
 * A network's settings for one request, read by key; a value of another type reads as null.
 */
class Extras(private val values: Map<String, Any?>) {

    fun getString(key: String) = values[key] as? String

    fun getBoolean(key: String) = values[key] as? Boolean

    fun getDouble(key: String) = (values[key] as? Number)?.toDouble()

    @Suppress("UNCHECKED_CAST")
    fun getMap(key: String) = values[key] as? Map<String, Any?>

}
