/*
 * Holds area fields; only the nullable children list and the status flag can be reassigned.
 */
package com.alvavo.dailypayagent.model.reslut

import java.util.ArrayList

data class ProvinceBean(
    val areaCode:String,
    val areaName:String,
    var children: ArrayList<CityBean>?,
    val id:Int,
    val isHide:Boolean,
    val parentId:Int,
    var status: Boolean
)
