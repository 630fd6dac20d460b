// Stand-in for Android-PickerView's OnItemSelectedListener (com.contrarywind.listener), not served
// by any registry here: told the index a WheelView moved to.
package com.contrarywind.listener

fun interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
