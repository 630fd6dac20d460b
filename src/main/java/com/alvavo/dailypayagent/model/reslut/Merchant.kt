/*
 * Holds one merchant's address, legal person, contact, state, type and payment fields, as the
 * inline labels describe.
 */
package com.alvavo.dailypayagent.model.reslut

/**
 * Only headerUrl is nullable, and every field is read-only once built.
 */
data class Merchant (
        val address: String,//商家地址
        val bankId: Int,
        val editDate: String,//更新时间
        val headerUrl: String?,
        val liquidationName: String,//法人
        val merchantId: Int,//商家id
        val merchantName: String,//商家号
        val merchantState: Int,//商家状态
        val merchantType: Int,
        val mobile: String,//手机号
        val registerType: Int,
        val payType: Int, //支持的收款类型
        val isOfficial: Boolean,
        val name: String//商家名称（对外）
)
