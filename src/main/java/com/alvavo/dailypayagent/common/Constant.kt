package com.alvavo.dailypayagent.common

import com.alvavo.dailypayagent.R

object Constant {
    var homeTrue=R.drawable.main_home_normal
    var messageTrue=R.drawable.main_data_normal
    var mineTrue=R.drawable.main_mine_normal
    var operrationTrue=R.drawable.main_operation_normal

    var CountColor ="#1D1D2A"

    var type=4

    /**
     * Base address for the in-app web pages.
     */
    const val WebURL = "http://agent-portal.example"

    //activity跳转
    const val REQUESTCODE=30//设置返回的requestcode
    const val RESULTCODE=40//设置返回的resultcode
}
