package com.alvavo.dailypayagent.bean.json

/**
 * Joined to the program's model.reslut.ResultSalesList (the same fields), so the shared adapters take it.
 */
typealias SalesListData = com.alvavo.dailypayagent.model.reslut.ResultSalesList
