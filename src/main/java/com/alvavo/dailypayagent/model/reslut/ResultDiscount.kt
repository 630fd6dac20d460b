/*
 * Holds a list of Category entries alongside a total kept as a double.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultDiscount(
    val categories: List<Category>,
    val total: Double
)
