// Stand-in for MPAndroidChart's MarkerView (com.github.mikephil.charting.components), not served by
// any registry here: a view made from a layout, refreshed for an entry. The stand-in charts keep it
// but do not highlight entries on touch, so they never show it.
package com.github.mikephil.charting.components

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context) {

    init {
        LayoutInflater.from(context).inflate(layoutResource, this)
    }

    /** Subclasses fill their views for [e], then call this to measure and lay the marker out. */
    open fun refreshContent(e: Entry?, highlight: Highlight?) {
        measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        layout(0, 0, measuredWidth, measuredHeight)
    }

    /** Where the marker is drawn relative to the entry's point. */
    open fun getOffset(): MPPointF = MPPointF(0f, 0f)
}
