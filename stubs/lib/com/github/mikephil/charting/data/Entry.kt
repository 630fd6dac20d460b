// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data), not served by any
// registry here: one point of a chart.
package com.github.mikephil.charting.data

open class Entry(var x: Float, var y: Float)
