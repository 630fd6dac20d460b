/*
 * Holds one area entry; isHide and status are its only mutable flags.
 */
package com.alvavo.dailypayagent.model.reslut

data class AreaBean(
        val areaCode: String,
        val areaName: String,
        val id: Int,
        var isHide: Boolean,
        val parentId: Int,
        var status: Boolean
)
