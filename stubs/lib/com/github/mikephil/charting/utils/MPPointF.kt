// Stand-in for MPAndroidChart's MPPointF (com.github.mikephil.charting.utils), not served by any
// registry here: a point, such as a marker's offset.
package com.github.mikephil.charting.utils

class MPPointF(var x: Float, var y: Float)
