/*
 * Holds one page of ranking items with its page, rows and total counts.
 */
package com.alvavo.dailypayagent.model.reslut

import java.util.ArrayList

data class ResultRanking(
    val items: ArrayList<RankingItem>,
    val page: Int,
    val rows: Int,
    val total: Int
)
