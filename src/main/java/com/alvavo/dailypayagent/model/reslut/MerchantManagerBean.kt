/*
 * Holds one manager record with ids, names, creation time and the aLiRate, userRate and wxRate
 * values.
 */
package com.alvavo.dailypayagent.model.reslut

/**
 * Only levelName is nullable, and userID is a string while agentID is an int.
 */
data class MerchantManagerBean (
        val aLiRate: Double,
        val agentID: Int,
        val bankCompanyRelaId: Int,
        val bankCompanyRelaIdName: String,
        val createdTime: String,
        val levelName: String?,
        val userAlisName: String,
        val userID: String,
        val userName: String,
        val userRate: Double,
        val wxRate: Double
)
