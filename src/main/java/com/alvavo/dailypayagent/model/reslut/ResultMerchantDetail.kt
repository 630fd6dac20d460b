/*
 * Holds one merchant's detail fields; only the two sub-merchant IDs can be reassigned.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultMerchantDetail(
    val agentID: String,
    val agentName: String,
    val loginName: String,
    val merchantState: Int,
    val passWord: String,
    val role: String,
    val saleID: String,
    val saleName: String,
    val registerType: String,
    val payType:String,
    val isOfficial: Boolean,
    val userID: String,
    var wxMchId: String, //平台微信子商户号
    var aliMchId: String//平台支付宝子商户号
) {

}
