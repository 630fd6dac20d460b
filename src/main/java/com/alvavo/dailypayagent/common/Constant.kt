/*
 * Holds app-wide constants: bottom-tab icon resources, a text colour, the request success code,
 * activity request/result codes, and the full URLs of the agent API endpoints. Each URL is built
 * by putting one base address, chosen through server, in front of its path.
 */
package com.alvavo.dailypayagent.common

import com.alvavo.dailypayagent.R

object Constant {
    /**
     * These are var, so other code can swap the tab icon drawables at runtime.
     */
    var homeTrue=R.drawable.main_home_normal
    var messageTrue=R.drawable.main_data_normal
    var mineTrue=R.drawable.main_mine_normal
    var operrationTrue=R.drawable.main_operation_normal

    var countColor ="#1D1D2A"

    var type=4

    /**
     * Used as written; unlike the API URLs it does not pass through server, so the system property
     * does not change it.
     */
    const val webURL = "http://agent-portal.example"

    /**
     * The scheme and host the app's servers are reached at: the given default, unless the system
     * property dailypay.server (e.g. http://127.0.0.1:8080) points every server at one host.
     */
    fun server(url: String): String = System.getProperty("dailypay.server") ?: url

    // 请求成功时的 code
    const val code = 0

    // The old agent API (the server behind RetrofitClient.apiService) as the OkGo screens call it.
    private val api = server("https://bankagentapi.example")
    val getStyle = "$api/api/oem/GetStyle"
    val updateApk = "$api/api/oem/GetAppVersion"
    val userCheck = "$api/api/user/Check"
    val saleCheck = "$api/api/sale/Check"
    val logintoaccount = "$api/api/user/logintoaccount"
    val logintocode = "$api/api/user/logintocode"
    val getlist = "$api/api/inmerchant/getlist"
    val todaystats = "$api/api/data/todaystats"
    val transsummary = "$api/api/data/transsummary"
    val merchantstats = "$api/api/data/merchantstats"
    val transrecord = "$api/api/data/transrecord"
    val transdetails = "$api/api/data/transdetails"
    val getorderdiscount = "$api/api/data/getorderdiscount"
    val salesReports = "$api/api/Data/SalesReports"
    val salesStats = "$api/api/Data/SalesStats"
    val saleslist = "$api/api/Sale/saleslist"
    val addSale = "$api/api/Sale/AddSale"
    val updateSale = "$api/api/Sale/UpdateSale"
    val contractrate = "$api/api/personal/contractrate"
    val userDefaultRate = "$api/api/personal/UserDefaultRate"
    val modifyUserRate = "$api/api/personal/ModifyUserRate"
    val userIsBindPhone = "$api/api/user/IsBindPhone"
    val saleIsBindPhone = "$api/api/Sale/IsBindPhone"
    val userCheckOldPassword = "$api/api/user/CheckOldPassword"
    val saleCheckOldPassword = "$api/api/Sale/CheckOldPassword"
    val userCheckValidateCode = "$api/api/user/CheckValidateCode"
    val saleCheckValidateCode = "$api/api/Sale/CheckValidateCode"
    val userModifyPassword = "$api/api/user/ModifyPassword"
    val saleModifyPassword = "$api/api/sale/ModifyPassword"

    //activity跳转
    const val REQUESTCODE=30//设置返回的requestcode
    const val RESULTCODE=40//设置返回的resultcode
}
