/*
 * Holds one staff member's data and lets it appear in a picker list; isSelect is its only mutable
 * field.
 */
package com.alvavo.dailypayagent.model.reslut

import com.contrarywind.interfaces.IPickerViewData

/**
 * Describe:
 * 员工
 */
data class ResultSalesList(
    val saleID: String,
    val saleName: String,

    val tel: String = "",
    val  password: String = "",
    val  state: Int = 1,
    var isSelect: Boolean = false
) : IPickerViewData{
    /**
     * The picker shows saleName as the row label.
     */
    override fun getPickerViewText(): String {
        return saleName
    }
}
