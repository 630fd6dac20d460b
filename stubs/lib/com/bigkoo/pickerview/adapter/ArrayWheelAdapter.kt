// Stand-in for Android-PickerView's ArrayWheelAdapter (com.bigkoo.pickerview.adapter), not served by
// any registry here: the items a WheelView shows.
package com.bigkoo.pickerview.adapter

import com.contrarywind.interfaces.IPickerViewData

/** A null list shows an empty wheel. */
class ArrayWheelAdapter<T>(private val items: List<T>?) {

    internal val itemsCount: Int get() = items?.size ?: 0

    /** The text of item [index]: getPickerViewText() for an IPickerViewData, toString() otherwise. */
    internal fun getItemText(index: Int): String {
        val item = items?.getOrNull(index)
        // An index out of range gives the text null here; the library's adapter gives an empty
        // item instead.
        return if (item is IPickerViewData) item.getPickerViewText() else item.toString()
    }
}
