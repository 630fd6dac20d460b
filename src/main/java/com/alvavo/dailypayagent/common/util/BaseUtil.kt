/*
 * Turns numbers into fixed-decimal strings and maps status and type codes to Chinese display
 * labels, each with a fallback label for unknown codes. A version comparator is also included.
 * Every function is independent and keeps no state.
 */
package com.alvavo.dailypayagent.common.util

import java.text.DecimalFormat

fun todoublelite(obj: Double): String {
    // DecimalFormat rounds HALF_EVEN by default and uses the default locale's decimal separator.
    // For example, 0.125 becomes "0.12" and 0.5 becomes "0.50".
    val df = DecimalFormat("0.00")
    return df.format(obj)
}

@JvmName("todoubleliteOf")
fun Double.todoublelite(): String = todoublelite(this)

/*添加三个小数转换*/
fun tothreelite(obj: Double): String {
    // With the same rounding, 0.0625 becomes "0.062".
    val df = DecimalFormat("0.000")
    return df.format(obj)
}

/*出款订单状态*/
fun getRemitState(state: String?): String {
    // A null state falls to the else branch.
    when (state) {
        "0" -> return "所有状态"
        "1" -> return "打款成功"
        "2" -> return "打款失败"
        "3" -> return "已打款"
        "9" -> return "入账失败"
        "11" -> return "补打款成功"
        else -> return "未知"
    }
}

/*收付款相关标签*/
fun getPayType(paytype: Int): String {
    var payString: String
    // Codes 3 and 5 share one label, and code 7 is unmapped, so it gets the unknown label.
    when (paytype) {
        0 -> payString = "全部"
        1 -> payString = "微信支付"
        2 -> payString = "支付宝"
        3 -> payString = "银联刷卡"
        4 -> payString = "储值卡支付"
        5 -> payString = "银联刷卡"
        6 -> payString = "积分支付"
        8 -> payString = "云闪付"
        9 -> payString = "翼支付"
        else -> payString = "未知"
    }
    return payString
}

/*订单类型*/
fun getOrderType(paytype: Int): String {
    var payString: String
    // Unknown codes get the same label as code 1.
    when (paytype) {
        1 -> payString = "默认订单"
        2 -> payString = "固定金额"
        3 -> payString = "打赏订单"
        4 -> payString = "蓝海绿洲活动"
        5 -> payString = "充值"
        else -> payString = "默认订单"
    }
    return payString
}

/*订单支付方式*/
fun getPayType(paytype: String?): String {
    // This String overload maps a separate set of payment-method labels, unrelated to the Int
    // version.
    var payString: String?
    when (paytype) {
        "1" -> payString = "条码支付"
        "2" -> payString = "动态码支付"
        "3" -> payString = "H5支付"
        "4" -> payString = "POS机支付"
        "5" -> payString = "Pos预授权"
        "6" -> payString = "刷脸支付"
        "7" -> payString = "预授权"
        else -> payString = "未知"
    }

    return payString
}

/*商户进件状态*/
fun getMerchantState(state: Int): String {
    val msg: String
    when (state) {
        0 -> msg = "待提交"
        1 -> msg = "审核中"
        2 -> msg = "审核失败"
        3 -> msg = "进件成功"
        4 -> msg = "待授权"
        5 -> msg = "待签约"
        6 -> msg = "待账户验证"
        else -> msg = "未知"
    }
    return msg
}

/**
 * 根据角色类型返回对应的名称
 */
fun getCashType(cardType: Int): String {
    // Defaults to the code-1 label, so any unmatched code also shows it.
    var cashier = "收银员"
    when (cardType) {
        1 -> cashier = "收银员"
        3 -> cashier = "店长"
        6 -> cashier = "老板"
    }
    return cashier
}

/**
 * 收银设备对应客户端设备
 */
fun getClientType(client: String): String {
    // Codes 9 and 17 to 20 have no branch and fall through to the unknown label below.
    when (client) {
        "1" -> return "安卓商户APP"
        "2" -> return "ios商户APP"
        "3" -> return "PC收银台"
        "4" -> return "POS机（旧版）"
        "5" -> return "公众号"
        "6" -> return "AJAX"
        "7" -> return "第三方对接"
        "8" -> return "二维码牌"
        "10" -> return "商户公众号"
        "11" -> return "新大陆POS机"
        "12" -> return "商米POS机"
        "13" -> return "联迪POS机"
        "14" -> return "波普扫码盒子"
        "15" -> return "小白盒"
        "16" -> return "动态客显"
        "21" -> return "亚博松插件(插件收银台)"
        "22" -> return "蜻蜓刷脸设备"
        "23" -> return "青蛙设备"
        "24" -> return "意锐插件(插件收银台)"
        "25" -> return "商米K1"
        "26" -> return "每日付插件"
    }
    return "未知"
}

/** True when [version] is newer than [current], compared part by part with a missing part as 0: 1.1.0 is newer than 1.0.10. */
fun isNewerVersion(version: String, current: String): Boolean {
    // toInt throws NumberFormatException for a non-numeric part such as "1a".
    val latest = version.split(".").map { it.toInt() }
    val installed = current.split(".").map { it.toInt() }
    // The shorter list is padded with 0 and the first nonzero difference decides. For "1.1.0"
    // against "1.0.10" the differences are [0, 1, -10], so the result is 1 > 0, true. Equal
    // versions yield 0, so false.
    return ((0 until maxOf(latest.size, installed.size)).map { latest.getOrElse(it) { 0 } - installed.getOrElse(it) { 0 } }
        .firstOrNull { it != 0 } ?: 0) > 0
}
