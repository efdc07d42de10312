/*
 * Why ads fail to load or show; AdException carries one, named in its message.
 */
package com.zenvovel.ads

/**
 * Why an ad failed to load or to show.
 */
enum class AdError {
    NO_FILL,
    NO_NETWORK,
    SERVER_ERROR,
    INVALID_PARAMS,
    TIMEOUT,
    RENDER_ERROR,
    UNSPECIFIED
}

class AdException(val error: AdError) : Exception(error.name)
