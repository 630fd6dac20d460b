/*
 * Holds one area record: code and name as text, integer id and parentId, and a hidden flag.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultGetAdreeNameItem(
    val areaCode: String,
    val areaName: String,
    val id: Int,
    val isHide: Boolean,
    val parentId: Int
)
