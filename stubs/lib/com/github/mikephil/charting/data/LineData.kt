// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data), not served by any
// registry here: the line of a combined chart.
package com.github.mikephil.charting.data

class LineData(internal val dataSet: LineDataSet)
