// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components), not served by any
// registry here: the stand-in CombinedChart draws no y axis, only the switch is kept.
package com.github.mikephil.charting.components

class YAxis {

    /** The data sets of one axis are scaled together. */
    enum class AxisDependency { LEFT, RIGHT }

    var isEnabled = true
}
