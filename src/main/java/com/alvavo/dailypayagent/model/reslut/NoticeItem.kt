/*
 * Immutable value holder pairing a read flag with four string fields.
 */
package com.alvavo.dailypayagent.model.reslut

data class NoticeItem(
    val isRead:Boolean,
    val newsId:String,
    val newsTitle:String,
    val noticeIcon:String,
    val releaseTime:String
)
