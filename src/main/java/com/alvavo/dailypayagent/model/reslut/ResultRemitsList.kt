package com.alvavo.dailypayagent.model.reslut

import java.util.ArrayList

/**
 * Describe:
 * 出款列表
 */
data class ResultRemitsList(
    val items: ArrayList<RemitsListBean>,
    val page: Int,
    val rows: Int,
    val total: Int
)
