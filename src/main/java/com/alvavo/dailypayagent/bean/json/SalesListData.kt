/*
 * Holds a salesperson record that can be listed in a picker view.
 */
package com.alvavo.dailypayagent.bean.json

import com.contrarywind.interfaces.IPickerViewData

data class SalesListData(
    val saleID: String,
    val saleName: String,
    val tel: String = "",
    val password: String = "",
    val state: Int = 1
) : IPickerViewData {
    /**
     * Equal saleName values look identical in the picker.
     */
    override fun getPickerViewText(): String {
        return saleName
    }
}
