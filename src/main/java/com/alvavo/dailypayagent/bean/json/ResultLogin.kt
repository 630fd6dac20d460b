/*
 * Unlike the others, its payload is a mutable ArrayList of LoginData entries.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultLogin(
    val code: Int,
    val data: ArrayList<LoginData>,
    val message: String,
    val success: Boolean
)
