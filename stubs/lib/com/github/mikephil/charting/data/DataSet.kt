// Stand-in for MPAndroidChart's DataSet base (com.github.mikephil.charting.data), not served by any
// registry here: the entries of one set with the settings the app gives them.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.components.YAxis

abstract class DataSet<T : Entry>(internal val entries: List<T>, internal val label: String?) {

    /** One colour per entry, reused from the start when there are fewer colours than entries. */
    var colors: List<Int> = listOf(Color.rgb(140, 234, 255))

    /** A single colour for every entry. */
    var color: Int
        get() = colors.firstOrNull() ?: Color.GRAY
        set(value) {
            colors = listOf(value)
        }

    var isHighlightEnabled = true

    var axisDependency = YAxis.AxisDependency.LEFT

    /** Value texts are not drawn by the stand-in charts; the setting is only kept. */
    private var drawValues = true

    // the app calls it both as colors = .. and as setColors(..)
    @JvmName("setColorList")
    fun setColors(colors: List<Int>) {
        this.colors = colors
    }

    fun setDrawValues(enabled: Boolean) {
        drawValues = enabled
    }

    /**
     * An empty list gives gray here; MPAndroidChart indexes it and throws.
     */
    internal fun colorAt(index: Int): Int = if (colors.isEmpty()) Color.GRAY else colors[index % colors.size]
}
