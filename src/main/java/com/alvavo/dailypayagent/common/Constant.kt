package com.alvavo.dailypayagent.common

import com.alvavo.dailypayagent.R

object Constant {
    var homeTrue=R.drawable.main_home_normal
    var messageTrue=R.drawable.main_data_normal
    var mineTrue=R.drawable.main_mine_normal
    var operrationTrue=R.drawable.main_operation_normal

    var countColor ="#1D1D2A"

    var type=4

    /**
     * Base address for the in-app web pages.
     */
    const val WebURL = "http://agent-portal.example"

    /**
     * The scheme and host the app's servers are reached at: the given default, unless the system
     * property dailypay.server (e.g. http://127.0.0.1:8080) points every server at one host.
     */
    fun server(url: String): String = System.getProperty("dailypay.server") ?: url

    //activity跳转
    const val REQUESTCODE=30//设置返回的requestcode
    const val RESULTCODE=40//设置返回的resultcode
}
