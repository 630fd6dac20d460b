/*
 * Channel names shared by Bus senders and observers; a post reaches only the observers that use
 * the same string and value type.
 */
package com.alvavo.dailypayagent.common

const val STORE_UPDATED = "store_updated"
const val AGENT_UPDATED = "agent_updated"
const val MERCHANT_UPDATED = "user_merchantlist_updated"
const val RATE_UPDATED = "rate_updated"
const val SALE_UPDATED = "sale_updated"
const val CASH_UPDATED = "cash_updated"
const val MERCHANTRATE_UPDATED = "merchant_rate_updated"
const val MERCHANTDETAIL_UPDATED = "merchantdetail_updated"
