/*
 * Holds the filter criteria and can travel in a Bundle, and both dates default to today.
 */
package com.alvavo.dailypayagent.model

import com.blankj.utilcode.util.TimeUtils
import java.io.Serializable

class BaseScreeModel : Serializable {
    var settlementMode = 0
    var payMode = 0
    var payType = 0
    var transState = 0
    /**
     * Keeps only the date, the text before the first space of the current time string.
     */
    var startTime: String? = TimeUtils.getNowString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
    var endTime: String? = TimeUtils.getNowString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
    var user: String? = ""
    var directlyAgent: String? = ""
    var salesId: String? = ""
    var startAmt: String? = ""
    var endAmt: String? = ""
}
