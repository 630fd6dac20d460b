/*
 * Holds the filter settings for a list, as a Serializable object whose fields start at zero or
 * null, except the start and end times.
 */
package com.alvavo.dailypayagent.bean

import com.blankj.utilcode.util.TimeUtils
import java.io.Serializable

/**
 * 列表筛选条件
 */
class BaseScreeModel : Serializable {
    var transState: Int = 0//交易状态
    var user: String? = null//用户查询
    var payType: Int = 0//交易支付类型
    var settlementMode: Int = 0//结算模式
    var salesId: String? = null//mcc（机构id）
    var directlyAgent: String? = null//直属代理
    var startTime: String? = null
    var endTime: String? = null
    var payMode: Int = 0//商户支付模式
    var startAmt:String?=null//最小交易额
    var endAmt:String?=null//最大交易额

    // 默认起止时间都取当天日期部分
    init {
        // Keeps the text before the first space, so a "yyyy-MM-dd HH:mm:ss" time gives its
        // yyyy-MM-dd part; index 0 is always present.
        startTime = TimeUtils.getNowString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()[0]
        endTime = TimeUtils.getNowString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()[0]
    }
}
