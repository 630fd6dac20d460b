package com.alvavo.dailypayagent.model.reslut

/** 是否更新 */
data class ResultUpdateRate(
    val item1:Boolean,//是否更新
    val item2:String
)
