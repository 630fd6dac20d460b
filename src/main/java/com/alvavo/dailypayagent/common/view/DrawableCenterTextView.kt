/*
 * Draws the text and its right-hand drawable as one horizontally centered block. The text is laid
 * out right-aligned, and onDraw then shifts the canvas left by half the unused width.
 */
package com.alvavo.dailypayagent.common.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Describe：textview和drawable整体居中
 */
class DrawableCenterTextView : AppCompatTextView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        init()
    }
    private fun init() {
        gravity= Gravity.CENTER_VERTICAL or Gravity.RIGHT
    }
    override fun onDraw(canvas: Canvas) {
        //拿到drawableRight
        val drawable = compoundDrawables[2]
        if (drawable != null) {
            //文本宽度
            val textWidth: Float = paint.measureText(text.toString())
            //drawable与文本间隔
            val drawablePadding= compoundDrawablePadding
            //drawableRight宽度
            val drawableWidth = drawable.minimumWidth
            //计算偏移量
            val translateX=(textWidth+drawablePadding+drawableWidth+paddingLeft+paddingRight-width)/2
            // Example: width 200, text 80, drawable padding 10, drawable 20 and no view padding
            // give (110 - 200) / 2 = -45, moving the block 45 px left so each side keeps 45 px.
            canvas.translate(translateX,0f)
        }
        super.onDraw(canvas)
    }
}
