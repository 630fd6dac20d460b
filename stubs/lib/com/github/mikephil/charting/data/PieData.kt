// Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting.data), not served by any
// registry here: what a PieChart draws.
package com.github.mikephil.charting.data

class PieData(internal val dataSet: PieDataSet) {

    /** Value texts are not drawn by the stand-in PieChart; the setting is only kept. */
    private var drawValues = true
    private var highlightEnabled = true

    fun setDrawValues(enabled: Boolean) {
        drawValues = enabled
    }

    fun setHighlightEnabled(enabled: Boolean) {
        highlightEnabled = enabled
    }
}
