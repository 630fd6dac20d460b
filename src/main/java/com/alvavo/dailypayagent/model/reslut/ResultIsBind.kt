/*
 * Holds a bind flag together with a phone number kept as a string.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultIsBind(
    val isBind: Boolean,
    val phone: String
)
