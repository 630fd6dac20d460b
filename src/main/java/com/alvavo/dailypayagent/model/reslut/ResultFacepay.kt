/*
 * Holds one page of FacepayItem entries in a mutable ArrayList, with page, rows and total counts.
 */
package com.alvavo.dailypayagent.model.reslut

import java.util.ArrayList

data class ResultFacepay(
    val items: ArrayList<FacepayItem>,
    val page: Int,
    val rows: Int,
    val total: Int
)
