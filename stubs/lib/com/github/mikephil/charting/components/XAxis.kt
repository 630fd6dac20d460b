// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components), not served by any
// registry here: the x axis settings the app makes, used by CombinedChart for its labels.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

class XAxis {

    /**
     * MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
     */
    enum class XAxisPosition { TOP, BOTTOM }

    /** Label text size in dp. */
    var textSize = 10f

    /** NaN: taken from the entries. */
    var axisMinimum = Float.NaN
    var axisMaximum = Float.NaN

    var labelCount = 6
    var position = XAxisPosition.TOP

    /** Null: the value itself is the label. */
    var valueFormatter: ValueFormatter? = null

    internal var drawGridLines = true
        private set

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }
}
