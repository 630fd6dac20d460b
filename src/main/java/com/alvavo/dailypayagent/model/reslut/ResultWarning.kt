package com.alvavo.dailypayagent.model.reslut

/** 预警信息*/
data class ResultWarning(
    val items: ArrayList<WarningItem>,
    val page: Int,
    val rows: Int,
    val total: Int
)
