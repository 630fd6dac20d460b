/*
 * Holds one merchant record; merchantState, merchantType, registerType and payType are bare Int
 * codes with no meaning fixed here.
 */
package com.alvavo.dailypayagent.bean.json

data class Merchant(val address: String, val bankId: Int, val editDate: String, val headerUrl: String
                    , val liquidationName: String, val merchantId: Int, val merchantName: String, val merchantState: Int, val merchantType: Int, val mobile: String, val registerType: Int,val payType: Int,val isOfficial:Boolean,val name:String)
