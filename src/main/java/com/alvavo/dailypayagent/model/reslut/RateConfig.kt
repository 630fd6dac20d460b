/*
 * Immutable pairing of an allowModify flag with an Int payType code.
 */
package com.alvavo.dailypayagent.model.reslut

data class RateConfig(
    val allowModify:Boolean,
    val payType:Int
)
