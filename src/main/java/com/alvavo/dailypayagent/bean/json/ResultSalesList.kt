/*
 * Wraps a list of sales entries, fully qualified because a model class shares this name.
 */
package com.alvavo.dailypayagent.bean.json

import java.util.ArrayList

data class ResultSalesList(
    val code: Int,
    val `data`: ArrayList<com.alvavo.dailypayagent.model.reslut.ResultSalesList>,
    val message: String,
    val success: Boolean
)
