/*
 * Holds one remittance record as a data class whose equality, hashing and copy cover all nine
 * properties.
 */
package com.alvavo.dailypayagent.model.reslut

/**
 * settleCardNo is the only var, so it can be reassigned after construction, which also changes
 * equals and hashCode.
 */
data class RemitsListBean(val remitId: String,
                          val bankName: String,
                          val isSubMerchant: Boolean,
                          val remitAmount: String,
                          val remitTime: String,
                          var settleCardNo: String,
                          val settleStatus: String,
                          val userId: String,
                          val userName: String)
