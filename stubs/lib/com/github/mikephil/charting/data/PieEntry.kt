// Stand-in for MPAndroidChart's PieEntry (com.github.mikephil.charting.data), not served by any
// registry here: one slice, its value kept in y.
package com.github.mikephil.charting.data

class PieEntry(value: Float, val label: String?) : Entry(0f, value)
