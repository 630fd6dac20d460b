/*
 * Pairs a list of the model package's Category, not this package's, with a total.
 */
package com.alvavo.dailypayagent.bean.json

import com.alvavo.dailypayagent.model.reslut.Category

data class DiscountBean(val categories: List<Category>,val total:Double)
