package com.alvavo.dailypayagent.bean

/**
 * 下拉选项的数据类型
 */
data class DropDowmnBean (var id: Int, var name: String, var isSelect: Boolean = false)
