/*
 * Carries one page of notice items alongside its page, rows and total counters.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultNoticeList(val items: ArrayList<NoticeItem>, val page: Int, val rows: Int, val total: Int)
