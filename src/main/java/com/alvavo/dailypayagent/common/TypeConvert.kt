/*
 * Turns order, payment, card, client and merchant codes into display labels, and formats amounts
 * to two decimals. Each lookup is a when table with a fallback label for codes it does not list.
 * getPayType is overloaded and the String and Int versions read different tables, so "1" and 1
 * give different labels.
 */
package com.alvavo.dailypayagent.common

import java.text.DecimalFormat

//根据类型ID获取title
object TypeConvert {

    /**
     * Always two decimals with at least one integer digit, e.g. 3.456 gives "3.46" and 0.5 gives
     * "0.50"; the decimal separator follows the default locale.
     */
    fun todoublelite(obj: Double): String? {
        val df2 = DecimalFormat("0.00")
        return df2.format(obj)
    }

    /**
     * 获取收银员类型
     */
    fun getCashType(paytype: String?): String {
        // A null code or one not listed, such as "2", yields the unknown label.
        val result = when (paytype) {
            "1" -> "收银员"
            "3" -> "店长"
            "6" -> "老板"
            else ->
                "未知"
        }
        return result
    }

    /**
     * 获取支付方式Name
     */
    fun getPayType(paytype: String?): String {
        // String codes here describe how payment was taken, unlike the Int overload below, which
        // names the payment channel.
        val result = when (paytype) {
            "1" -> "条码支付"
            "2" -> "动态码支付"
            "3" -> "H5支付"
            "4" -> "银联刷卡"
            "5" -> "Pos预授权"
            "6" -> "刷脸支付"
            "7" -> "预授权"
            else ->
                "未知"
        }
        return result
    }

    /**
     * 获取银行卡类型
     */
    fun getCradType(cardType: String?): String {
        // Unmatched or null card types show a dash rather than the unknown label the other lookups
        // use.
        val result = when (cardType) {
            "1" -> "借记卡"
            "2" -> "贷记卡"
            else ->
                "-"
        }
        return result
    }


    /**
     * 获取来源
     */
    fun getClientType(client: String): String {
        // Takes a non-null String, unlike the other String lookups; gaps such as "9" or "17" fall
        // to the unknown label.
        val result = when (client) {
            "1" -> "安卓商户APP"
            "2" -> "ios商户APP"
            "3" -> "PC收银台"
            "4" -> "POS机（旧版）"
            "5" -> "公众号"
            "6" -> "AJAX"
            "7" -> "第三方对接"
            "8" -> "二维码牌"
            "10" -> "商户公众号"
            "11" -> "新大陆POS机"
            "12" -> "商米POS机"
            "13" -> "联迪POS机"
            "14" -> "波普扫码盒子"
            "15" -> "小白盒"
            "16" -> "动态客显"
            "21" -> "亚博松插件(插件收银台)"
            "22" -> "蜻蜓刷脸设备"
            "23" -> "青蛙设备"
            "24" -> "意锐插件(插件收银台)"
            else ->
                "未知"
        }
        return result
    }

    /**
     * 商家状态
     */
    fun getMerchantState(state: Int): String {
        // Matches on the Int state, so an unlisted value such as 7 or -1 shows the unknown label.
        val result = when (state) {
            0 -> "待提交"
            1 -> "审核中"
            2 -> "审核失败"
            3 -> "进件成功"
            4 -> "待授权"
            5 -> "待签约"
            6 -> "待账户验证"
            else ->
                "未知"
        }
        return result
    }

    /**
     * 获取订单的订貨类型
     */
    fun getOrderType(paytype: Int): String {
        // Any unlisted value, including 0 and 1, maps to the default order label instead of the
        // unknown one.
        val result = when (paytype) {
            2 -> "固定金额"
            3 -> "打赏订单"
            4 -> "蓝海绿洲活动"
            5 -> "充值"
            else ->
                "默认订单"
        }
        return result
    }


    /**
     * 获取订单的支付方式
     */
    fun getPayType(paytype: Int): String {
        // Unlike the other tables, 0 has its own label here, so it is not treated as unknown.
        val result = when (paytype) {
            0 -> "全部"
            1 -> "微信支付"
            2 -> "支付宝"
            3 -> "POS刷卡"
            4 -> "储值卡支付"
            8 -> "云闪付"
            9 -> "翼支付"
            else ->
                "未知"
        }
        return result
    }

}
