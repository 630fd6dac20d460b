// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components), not served by any
// registry here: the legend settings the app makes. PieChart draws it as one column beside the pie.
package com.github.mikephil.charting.components

class Legend {

    enum class LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    enum class LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    enum class LegendOrientation { HORIZONTAL, VERTICAL }
    enum class LegendForm { SQUARE, CIRCLE }

    var isEnabled = true
    var verticalAlignment = LegendVerticalAlignment.BOTTOM
    var horizontalAlignment = LegendHorizontalAlignment.LEFT

    /** Kept only: the stand-in always lays the entries out in a column. */
    var orientation = LegendOrientation.HORIZONTAL
    var form = LegendForm.SQUARE

    /** Sizes and spaces are in dp. */
    var formSize = 8f
    var textSize = 10f
    var xEntrySpace = 6f
    var yEntrySpace = 0f

    // The app calls these both as setters and as properties, so each function gets another JVM name.

    @JvmName("setVerticalAlignmentValue")
    fun setVerticalAlignment(alignment: LegendVerticalAlignment) {
        verticalAlignment = alignment
    }

    @JvmName("setHorizontalAlignmentValue")
    fun setHorizontalAlignment(alignment: LegendHorizontalAlignment) {
        horizontalAlignment = alignment
    }

    @JvmName("setOrientationValue")
    fun setOrientation(orientation: LegendOrientation) {
        this.orientation = orientation
    }

    @JvmName("setTextSizeValue")
    fun setTextSize(size: Float) {
        textSize = size
    }

    @JvmName("setXEntrySpaceValue")
    fun setXEntrySpace(space: Float) {
        xEntrySpace = space
    }

    @JvmName("setYEntrySpaceValue")
    fun setYEntrySpace(space: Float) {
        yEntrySpace = space
    }
}
