// Stand-in for Android-PickerView's IPickerViewData (com.contrarywind.interfaces), not served by any
// registry here: an item that gives its own text to a wheel.
package com.contrarywind.interfaces

interface IPickerViewData {
    fun getPickerViewText(): String
}
