package com.zenvovel.ads

/**
 * A banner's requested size in dp.
 */
data class AdSize(val width: Int, val height: Int)
