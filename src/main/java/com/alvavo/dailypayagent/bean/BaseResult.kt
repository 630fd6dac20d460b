package com.alvavo.dailypayagent.bean

/**
 *json结构
 * {success:true,code:0,message:"xxxxxx",data:""}
 */
data class BaseResult<T>(val code: Int, val data: T, val message: String, val success: Boolean)
