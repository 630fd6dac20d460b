// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data), not served by any
// registry here: the points of a line, with its circles.
package com.github.mikephil.charting.data

import android.graphics.Color

class LineDataSet(entries: List<Entry>, label: String?) : DataSet<Entry>(entries, label) {

    /**
     * MPAndroidChart also has STEPPED and HORIZONTAL_BEZIER.
     */
    enum class Mode { LINEAR, CUBIC_BEZIER }

    /** Line width in dp. */
    var lineWidth = 1f

    var mode = Mode.LINEAR

    internal var circleColor = Color.rgb(140, 234, 255)
        private set
    internal var drawCircles = true
        private set
    internal var drawCircleHole = true
        private set

    fun setCircleColor(color: Int) {
        circleColor = color
    }

    fun setDrawCircles(enabled: Boolean) {
        drawCircles = enabled
    }

    fun setDrawCircleHole(enabled: Boolean) {
        drawCircleHole = enabled
    }
}
