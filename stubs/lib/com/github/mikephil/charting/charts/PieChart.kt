// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts), not served by any
// registry here: a plain View that keeps its PieData and draws one arc per entry in the entry's
// colour, the hole, and the legend as a column of colour marks and labels. Animation, rotation,
// value texts and highlighting are kept as settings only.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData

/**
 * Splits the content area between the legend column and the pie in each onDraw, then sweeps arcs
 * clockwise from the top, each in proportion to its entry's share of the total.
 */
class PieChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var data: PieData? = null
    val description = Description()
    val legend = Legend()

    var isUsePercentValues = false
    var isRotationEnabled = true
    var isHighlightPerTapEnabled = true

    /** Hole radius in percent of the pie radius. */
    var holeRadius = 50f

    private var drawHole = true
    private var drawEntryLabels = true
    private var transparentCircleRadius = 55f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density

    fun setDrawHoleEnabled(enabled: Boolean) {
        drawHole = enabled
    }

    fun setDrawEntryLabels(enabled: Boolean) {
        drawEntryLabels = enabled
    }

    fun setTransparentCircleRadius(percent: Float) {
        transparentCircleRadius = percent
    }

    // The app calls these both as setters and as properties, so each function gets another JVM name.

    @JvmName("setUsePercentValuesValue")
    fun setUsePercentValues(enabled: Boolean) {
        isUsePercentValues = enabled
    }

    @JvmName("setRotationEnabledValue")
    fun setRotationEnabled(enabled: Boolean) {
        isRotationEnabled = enabled
    }

    @JvmName("setHoleRadiusValue")
    fun setHoleRadius(percent: Float) {
        holeRadius = percent
    }

    /** Kept as a no-op: the chart is drawn at once. */
    @Suppress("UNUSED_PARAMETER")
    fun animateX(durationMillis: Int) {}

    /** Kept as a no-op: the chart is drawn at once. */
    @Suppress("UNUSED_PARAMETER")
    fun animateY(durationMillis: Int) {}

    fun clear() {
        data = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Null data draws nothing here, unlike MPAndroidChart, whose Chart.onDraw draws its
        // no-data text instead.
        val set = data?.dataSet ?: return
        val total = set.entries.sumOf { it.y.toDouble() }.toFloat()
        if (total <= 0f) return

        var left = paddingLeft.toFloat()
        var right = (width - paddingRight).toFloat()
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()

        if (legend.isEnabled) {
            paint.textSize = legend.textSize * density
            val formSize = legend.formSize * density
            val lineHeight = maxOf(paint.fontSpacing, formSize) + legend.yEntrySpace * density
            val labels = set.entries.map { it.label ?: "" }
            val legendWidth = formSize + legend.xEntrySpace * density +
                (labels.maxOfOrNull { paint.measureText(it) } ?: 0f)
            val legendHeight = lineHeight * labels.size
            val legendLeft = if (legend.horizontalAlignment == Legend.LegendHorizontalAlignment.RIGHT) {
                right - legendWidth
            } else {
                left
            }
            var y = when (legend.verticalAlignment) {
                Legend.LegendVerticalAlignment.TOP -> top
                Legend.LegendVerticalAlignment.CENTER -> (top + bottom - legendHeight) / 2
                Legend.LegendVerticalAlignment.BOTTOM -> bottom - legendHeight
            }
            for ((i, label) in labels.withIndex()) {
                val centerY = y + lineHeight / 2
                paint.color = set.colorAt(i)
                if (legend.form == Legend.LegendForm.CIRCLE) {
                    canvas.drawCircle(legendLeft + formSize / 2, centerY, formSize / 2, paint)
                } else {
                    canvas.drawRect(legendLeft, centerY - formSize / 2, legendLeft + formSize, centerY + formSize / 2, paint)
                }
                paint.color = Color.DKGRAY
                val textX = legendLeft + formSize + legend.xEntrySpace * density
                canvas.drawText(label, textX, centerY - (paint.ascent() + paint.descent()) / 2, paint)
                y += lineHeight
            }
            if (legend.horizontalAlignment == Legend.LegendHorizontalAlignment.RIGHT) {
                right -= legendWidth
            } else {
                left += legendWidth
            }
        }

        val radius = minOf(right - left, bottom - top) / 2
        if (radius <= 0f) return
        val centerX = (left + right) / 2
        val centerY = (top + bottom) / 2
        val oval = RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
        var angle = -90f
        for ((i, entry) in set.entries.withIndex()) {
            val sweep = 360f * entry.y / total
            paint.color = set.colorAt(i)
            canvas.drawArc(oval, angle, sweep, true, paint)
            angle += sweep
        }
        // Only the hole is drawn here: MPAndroidChart also draws the transparent circle and the
        // entry labels on the slices, but the stored transparent circle radius and entry-label
        // switch are never used.
        if (drawHole) {
            paint.color = Color.WHITE
            canvas.drawCircle(centerX, centerY, radius * holeRadius / 100f, paint)
        }
    }
}
