// Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting.data), not served by any
// registry here: the slices of a pie.
package com.github.mikephil.charting.data

class PieDataSet(entries: List<PieEntry>, label: String?) : DataSet<PieEntry>(entries, label)
