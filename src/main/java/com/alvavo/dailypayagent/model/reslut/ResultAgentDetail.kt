/*
 * Holds one agent's detail record as a read-only data class, covering login, contact, company and
 * location fields, card, wallet and union rates, a start and end time, and two flags.
 */
package com.alvavo.dailypayagent.model.reslut

/**
 * Only regionCodes is nullable; every other property needs a non-null value to construct an
 * instance, and unionRate is a String while the other four rates are Double.
 */
data class ResultAgentDetail(val startTime: String,
                             val address: String,
                             val agentId: Int,
                             val alipayRate: Double,
                             val city: String,
                             val cityName: String,
                             val company: String,
                             val contact: String,
                             val creditCardRate: Double,
                             val debitCardRate: Double,
                             val endTime: String,
                             val isAdd: Boolean,
                             val loginName: String,
                             val password: String,
                             val phone: String,
                             val province: String,
                             val provinceName: String,
                             val regionCodes: String?,
                             val remark: String,
                             val state: Boolean,
                             val unionRate: String,
                             val wxRate: Double)
