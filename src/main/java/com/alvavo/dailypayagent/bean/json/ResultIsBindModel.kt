/*
 * Pairs a bind flag with a phone string, both declared non-nullable.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultIsBindModel(
    val isBind: Boolean,
    val phone: String
)
