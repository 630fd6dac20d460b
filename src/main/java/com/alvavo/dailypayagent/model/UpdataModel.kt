/*
 * Holds an update's description, download URL and version string.
 */
package com.alvavo.dailypayagent.model

data class UpdataModel(  //更新模型
   val  description:String,
   val  url:String,
   val  version:String
)
