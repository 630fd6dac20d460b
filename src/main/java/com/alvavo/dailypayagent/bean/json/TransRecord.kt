package com.alvavo.dailypayagent.bean.json

/**
 * Joined to the program's model.reslut.TransRecord (the same fields), so the shared adapters take it.
 */
typealias TransRecord = com.alvavo.dailypayagent.model.reslut.TransRecord
