package com.alvavo.dailypayagent.bean.json

/**
 * Joined to the program's model.reslut.SalesCount (the same fields), so the shared adapters take it.
 */
typealias SalesCount = com.alvavo.dailypayagent.model.reslut.SalesCount
