/*
 * A granted reward: amount and type have defaults, but the completion flag has none.
 */
package com.zenvovel.ads.rewarded.models

data class Reward(
    val amount: Int = 0,
    val type: String? = null,
    val isRewardedUponCompletion: Boolean
)
