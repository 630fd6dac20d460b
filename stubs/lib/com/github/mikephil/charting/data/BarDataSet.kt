// Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data), not served by any
// registry here: the bars of a bar or combined chart.
package com.github.mikephil.charting.data

import android.graphics.Color

class BarDataSet(entries: List<BarEntry>, label: String?) : DataSet<BarEntry>(entries, label) {

    /** Kept only: the bars are drawn without a border. */
    var barBorderColor = Color.BLACK
}
