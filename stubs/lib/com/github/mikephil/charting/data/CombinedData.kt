// Stand-in for MPAndroidChart's CombinedData (com.github.mikephil.charting.data), not served by any
// registry here: one bar data and one line data drawn together.
package com.github.mikephil.charting.data

class CombinedData {

    internal var barData: BarData? = null
        private set
    internal var lineData: LineData? = null
        private set

    fun setData(data: BarData) {
        barData = data
    }

    fun setData(data: LineData) {
        lineData = data
    }
}
