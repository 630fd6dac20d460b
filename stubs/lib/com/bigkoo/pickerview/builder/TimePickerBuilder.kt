// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview.builder), not served by
// any registry here: collects the settings this app makes and builds a TimePickerView.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.graphics.Color
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(internal val context: Context, internal val listener: OnTimeSelectListener) {

    /** Which columns show: year, month, day, hour, minute, second. */
    internal var type = booleanArrayOf(true, true, true, false, false, false)
    internal var date: Calendar? = null
    internal var startDate: Calendar? = null
    internal var endDate: Calendar? = null
    internal var submitText = "确定"
    internal var cancelText = "取消"
    internal var titleText = ""
    internal var submitColor = Color.rgb(30, 136, 229)
    internal var cancelColor = Color.rgb(30, 136, 229)

    /** Text size of the submit and cancel buttons, in sp. */
    internal var buttonTextSize = 17

    fun setType(type: BooleanArray): TimePickerBuilder {
        this.type = type
        return this
    }

    /** The date the wheels start on. */
    fun setDate(date: Calendar): TimePickerBuilder {
        this.date = date
        return this
    }

    /** The first and last date that can be picked. */
    fun setRangDate(startDate: Calendar, endDate: Calendar): TimePickerBuilder {
        this.startDate = startDate
        this.endDate = endDate
        return this
    }

    fun setSubmitText(text: String): TimePickerBuilder {
        submitText = text
        return this
    }

    fun setCancelText(text: String): TimePickerBuilder {
        cancelText = text
        return this
    }

    fun setTitleText(text: String): TimePickerBuilder {
        titleText = text
        return this
    }

    fun setSubmitColor(color: Int): TimePickerBuilder {
        submitColor = color
        return this
    }

    fun setCancelColor(color: Int): TimePickerBuilder {
        cancelColor = color
        return this
    }

    fun setSubCalSize(size: Int): TimePickerBuilder {
        buttonTextSize = size
        return this
    }

    fun build(): TimePickerView = TimePickerView(this)
}
