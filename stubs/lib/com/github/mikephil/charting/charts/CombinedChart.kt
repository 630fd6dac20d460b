// Stand-in for MPAndroidChart's CombinedChart (com.github.mikephil.charting.charts), not served by
// any registry here: a plain View that keeps its CombinedData and draws the bars, then the line
// with its circles, and the x axis labels. The data sets of each YAxis.AxisDependency are scaled
// together from 0. Animation, zoom, the y axes, the legend and the marker are kept as settings only.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import kotlin.math.ceil

/**
 * Rebuilds the x range, one y scale per axis dependency and the pixel mapping in each onDraw, so
 * changed data or settings show on the next invalidate; no viewport or animation state is kept
 * between draws.
 */
class CombinedChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var data: CombinedData? = null
    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var marker: MarkerView? = null
    var isScaleXEnabled = true
    var isScaleYEnabled = true

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density

    /** Kept as a no-op: the chart is drawn at once. */
    @Suppress("UNUSED_PARAMETER")
    fun animateY(durationMillis: Int) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Null data draws nothing here, unlike MPAndroidChart, whose Chart.onDraw draws its
        // no-data text instead.
        val combined = data ?: return
        val barData = combined.barData
        val lineSet = combined.lineData?.dataSet
        val sets: List<DataSet<out Entry>> = listOfNotNull(barData?.dataSet, lineSet)
        val entries = sets.flatMap { it.entries }
        if (entries.isEmpty()) return

        val xMin = if (xAxis.axisMinimum.isNaN()) entries.minOf { it.x } - 0.5f else xAxis.axisMinimum
        val xMax = if (xAxis.axisMaximum.isNaN()) entries.maxOf { it.x } + 0.5f else xAxis.axisMaximum
        if (xMax <= xMin) return
        // the highest value of each axis, so that its sets share one scale
        val yMax = YAxis.AxisDependency.values().associateWith { axis ->
            sets.filter { it.axisDependency == axis }.flatMap { it.entries }.maxOfOrNull { it.y }
                ?.takeIf { it > 0f } ?: 1f
        }

        paint.textSize = xAxis.textSize * density
        val labelHeight = paint.fontSpacing + 4 * density
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        // room above the highest point for its circle
        val top = paddingTop + 6 * density + if (xAxis.position == XAxis.XAxisPosition.TOP) labelHeight else 0f
        val bottom = height - paddingBottom - if (xAxis.position == XAxis.XAxisPosition.BOTTOM) labelHeight else 0f
        if (right <= left || bottom <= top) return

        fun px(x: Float) = left + (x - xMin) / (xMax - xMin) * (right - left)
        fun py(y: Float, axis: YAxis.AxisDependency) = bottom - y / yMax.getValue(axis) * (bottom - top)

        // x axis: labels, grid lines and the axis line
        val interval = (xMax - xMin) / xAxis.labelCount.coerceAtLeast(1)
        var value = ceil(xMin / interval) * interval
        while (value <= xMax) {
            val x = px(value)
            paint.color = Color.DKGRAY
            paint.textAlign = Paint.Align.CENTER
            val text = xAxis.valueFormatter?.getFormattedValue(value) ?: value.toString()
            val baseline = if (xAxis.position == XAxis.XAxisPosition.BOTTOM) {
                bottom + labelHeight - paint.descent()
            } else {
                top - 4 * density - paint.descent()
            }
            canvas.drawText(text, x, baseline, paint)
            if (xAxis.drawGridLines) {
                paint.color = Color.LTGRAY
                paint.strokeWidth = density
                canvas.drawLine(x, top, x, bottom, paint)
            }
            value += interval
        }
        paint.textAlign = Paint.Align.LEFT
        paint.color = Color.GRAY
        paint.strokeWidth = density
        val axisY = if (xAxis.position == XAxis.XAxisPosition.BOTTOM) bottom else top
        canvas.drawLine(left, axisY, right, axisY, paint)

        // bars
        if (barData != null) {
            val set = barData.dataSet
            val half = barData.barWidth / 2
            for ((i, e) in set.entries.withIndex()) {
                paint.color = set.colorAt(i)
                canvas.drawRect(px(e.x - half), py(e.y, set.axisDependency), px(e.x + half), py(0f, set.axisDependency), paint)
            }
        }

        // line and circles
        if (lineSet != null && lineSet.entries.isNotEmpty()) {
            val points = lineSet.entries.sortedBy { it.x }.map { px(it.x) to py(it.y, lineSet.axisDependency) }
            val path = Path()
            path.moveTo(points[0].first, points[0].second)
            for (i in 1 until points.size) {
                val (x0, y0) = points[i - 1]
                val (x1, y1) = points[i]
                // Both control points sit at the pair's middle x, unlike MPAndroidChart, which
                // derives them from neighbouring points and the set's cubic intensity.
                if (lineSet.mode == LineDataSet.Mode.CUBIC_BEZIER) {
                    val midX = (x0 + x1) / 2
                    path.cubicTo(midX, y0, midX, y1, x1, y1)
                } else {
                    path.lineTo(x1, y1)
                }
            }
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = lineSet.lineWidth * density
            paint.color = lineSet.color
            canvas.drawPath(path, paint)
            paint.style = Paint.Style.FILL
            if (lineSet.drawCircles) {
                for ((x, y) in points) {
                    paint.color = lineSet.circleColor
                    canvas.drawCircle(x, y, 4 * density, paint)
                    if (lineSet.drawCircleHole) {
                        paint.color = Color.WHITE
                        canvas.drawCircle(x, y, 2 * density, paint)
                    }
                }
            }
        }
    }
}
