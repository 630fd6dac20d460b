package com.alvavo.dailypayagent.bean.json

/**
 * Joined to the program's model.reslut.MerchantStats (the same fields), so the shared adapters take it.
 */
typealias MerchantStats = com.alvavo.dailypayagent.model.reslut.MerchantStats
