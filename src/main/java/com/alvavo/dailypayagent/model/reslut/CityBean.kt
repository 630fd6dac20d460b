/*
 * Holds one city record with its code, name and ids.
 */
package com.alvavo.dailypayagent.model.reslut

/**
 * Only children and status can be reassigned, and children may be null.
 */
data class CityBean (
        val areaCode: String,
        val areaName: String,
        var children: ArrayList<AreaBean>?,
        val id: Int,
        val isHide: Boolean,
        val parentId: Int,
        var status: Boolean
)
