package com.alvavo.dailypayagent.bean.json

/**
 * Joined to the program's model.reslut.Category (the same fields), so the shared adapters take it.
 */
typealias Category = com.alvavo.dailypayagent.model.reslut.Category
