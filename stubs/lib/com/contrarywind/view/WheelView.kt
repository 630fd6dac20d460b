// Stand-in for Android-PickerView's WheelView (com.contrarywind.view), not served by any registry
// here: a FrameLayout holding an android.widget.NumberPicker that shows the items of its
// ArrayWheelAdapter, keeps the current item and reports each change the user makes.
package com.contrarywind.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.NumberPicker
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener

class WheelView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val picker = NumberPicker(context)
    private var listener: OnItemSelectedListener? = null

    var adapter: ArrayWheelAdapter<*>? = null
        set(value) {
            field = value
            showItems()
        }

    /** Index of the item in the middle of the wheel; may be set before the adapter. */
    var currentItem = 0
        set(value) {
            field = value
            if (value in picker.minValue..picker.maxValue) picker.value = value
        }

    /** Whether the wheel goes round from the last item to the first. */
    var isCyclic = false
        set(value) {
            field = value
            picker.wrapSelectorWheel = value
        }

    init {
        // no text field or keyboard: the wheel is only scrolled
        picker.descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        picker.setOnValueChangedListener { _, _, newValue ->
            currentItem = newValue
            listener?.onItemSelected(newValue)
        }
        addView(picker, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        showItems()
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    private fun showItems() {
        val adapter = adapter
        val texts = if (adapter == null || adapter.itemsCount == 0) {
            // An empty or missing adapter still gets one blank row, because NumberPicker rejects a
            // negative maxValue. The library's wheel draws nothing in this case.
            arrayOf("")
        } else {
            Array(adapter.itemsCount) { adapter.getItemText(it) }
        }
        // the displayed values must never be shorter than the range, so clear them first
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = texts.size - 1
        picker.displayedValues = texts
        picker.wrapSelectorWheel = isCyclic
        currentItem = currentItem.coerceIn(0, picker.maxValue)
    }
}
