/*
 * Store record that a picker view can list as an item.
 */
package com.alvavo.dailypayagent.model.reslut

import com.contrarywind.interfaces.IPickerViewData

data class StoreLitBean(
    val address: String,
    val contact: String,
    val logo: String?,
    val regionCode: String?,
    val storesId: String,
    val storesName: String,
    val tel: String
):IPickerViewData{
    /**
     * The picker labels each entry with storesName alone.
     */
    override fun getPickerViewText(): String {
        return storesName
    }

}
