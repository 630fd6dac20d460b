package com.alvavo.dailypayagent.model.reslut

/**
 * Describe:
 * 出款详情
 */
data class ResultRemitsDetail(
    val failureReason: String,
    val remark: String,
    val remitAmount: String,
    val remitOrderNo: String,
    val remitTime: String,
    val settleAcntNm: String,
    val settleCardNo: String,
    val settleStatus: String,
    val userName: String
)
