/*
 * Holds an option with an id, a name and a selection flag.
 */
package com.alvavo.dailypayagent.model

data class DropDowmnBean(var id: Int, var name: String,var isSelect:Boolean = false)
