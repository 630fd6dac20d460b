/*
 * Holds two doubles, aliRate and wxRate, and data-class equality compares both.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultDefaultRate(val aliRate: Double, val wxRate: Double)
