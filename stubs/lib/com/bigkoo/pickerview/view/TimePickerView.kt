// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view), not served by any
// registry here: a bottom Dialog with cancel / title / submit on top and one
// android.widget.NumberPicker per column that setType enables, kept inside the range and
// starting on the date given to the builder. Submit calls OnTimeSelectListener.onTimeSelect.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

class TimePickerView internal constructor(builder: TimePickerBuilder) {

    private val fields = intArrayOf(
        Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
    )
    private val suffixes = arrayOf("年", "月", "日", "时", "分", "秒")

    private val start = builder.startDate?.clone() as Calendar? ?: Calendar.getInstance().apply { set(1900, 0, 1, 0, 0, 0) }
    private val end = builder.endDate?.clone() as Calendar? ?: Calendar.getInstance().apply { set(2100, 11, 31, 23, 59, 59) }

    /** The date on the wheels; the wheels keep it between two show() calls. */
    private val selected = builder.date?.clone() as Calendar? ?: Calendar.getInstance()

    /** One picker per column, null for the columns that setType hides. */
    private val pickers = arrayOfNulls<NumberPicker>(fields.size)

    private val dialog = Dialog(builder.context)

    init {
        val context = builder.context
        clampSelected()

        val cancel = button(builder.cancelText, builder.cancelColor, builder.buttonTextSize)
        val submit = button(builder.submitText, builder.submitColor, builder.buttonTextSize)
        val title = TextView(context).apply {
            text = builder.titleText
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        }
        cancel.setOnClickListener { dialog.dismiss() }
        submit.setOnClickListener {
            dialog.dismiss()
            // Passes the submit button as the view, where the library passes the view given to
            // show(), or null.
            builder.listener.onTimeSelect(selected.time, submit)
        }
        val bar = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(cancel)
            addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(submit)
        }

        val wheels = LinearLayout(context)
        for (i in fields.indices) {
            if (builder.type.getOrElse(i) { false }) {
                val picker = NumberPicker(context)
                // no text field or keyboard: the wheels are only scrolled
                picker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                picker.setOnValueChangedListener { _, _, value -> onWheelChanged(fields[i], value) }
                wheels.addView(picker, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                pickers[i] = picker
            }
        }
        showSelected()

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(bar)
            addView(wheels)
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun show() {
        dialog.show()
    }

    private fun button(label: String, color: Int, sizeSp: Int): TextView {
        val view = TextView(dialog.context)
        val padding = (12 * view.resources.displayMetrics.density).toInt()
        view.text = label
        view.setTextColor(color)
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat())
        view.setPadding(padding, padding, padding, padding)
        return view
    }

    private fun onWheelChanged(field: Int, value: Int) {
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            // keep the day inside the new month, e.g. 31 March -> 30 April
            val day = selected.get(Calendar.DAY_OF_MONTH)
            selected.set(Calendar.DAY_OF_MONTH, 1)
            selected.set(field, value)
            selected.set(Calendar.DAY_OF_MONTH, minOf(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)))
        } else {
            selected.set(field, value)
        }
        clampSelected()
        showSelected()
    }

    private fun clampSelected() {
        if (selected.before(start)) selected.timeInMillis = start.timeInMillis
        if (selected.after(end)) selected.timeInMillis = end.timeInMillis
    }

    /**
     * Sets each wheel's bounds and value from the selected date: a column is limited by the start
     * (or end) date while the columns before it show the start (or end) date's values.
     */
    private fun showSelected() {
        for (i in fields.indices) {
            val picker = pickers[i] ?: continue
            val field = fields[i]
            var min = if (field == Calendar.YEAR) start.get(field) else selected.getActualMinimum(field)
            var max = if (field == Calendar.YEAR) end.get(field) else selected.getActualMaximum(field)
            if ((0 until i).all { selected.get(fields[it]) == start.get(fields[it]) }) min = maxOf(min, start.get(field))
            if ((0 until i).all { selected.get(fields[it]) == end.get(fields[it]) }) max = minOf(max, end.get(field))
            // the displayed values must never be shorter than the range, so clear them first
            picker.displayedValues = null
            picker.minValue = min
            picker.maxValue = max
            picker.displayedValues = Array(max - min + 1) { label(field, min + it) + suffixes[i] }
            picker.wrapSelectorWheel = false
            picker.value = selected.get(field)
        }
    }

    private fun label(field: Int, value: Int): String = if (field == Calendar.MONTH) "${value + 1}" else "$value"
}
