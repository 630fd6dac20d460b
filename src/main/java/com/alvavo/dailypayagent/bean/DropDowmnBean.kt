package com.alvavo.dailypayagent.bean

/**
 * Joined to the program's model.DropDowmnBean (the same fields), so the shared adapters take it.
 */
typealias DropDowmnBean = com.alvavo.dailypayagent.model.DropDowmnBean
