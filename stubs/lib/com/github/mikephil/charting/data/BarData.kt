// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data), not served by any
// registry here: the bars of a combined chart.
package com.github.mikephil.charting.data

class BarData(internal val dataSet: BarDataSet) {

    /** Bar width in x units. */
    var barWidth = 0.85f
}
