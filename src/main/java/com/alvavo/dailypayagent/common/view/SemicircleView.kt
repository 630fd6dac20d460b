/*
 * Draws one horizontal rounded bar per TradeType, stacked top to bottom. Each bar's length is
 * scaled by its ratio, and a grey label with the type name and percentage follows the bar. setData
 * stores the list, then requests both a new layout and a redraw, because the measured height and
 * the drawing both depend on the list. Sizes are kept in dp as doubles and turned into pixels by
 * dip2px at measure and draw time.
 */
package com.alvavo.dailypayagent.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.blankj.utilcode.util.ConvertUtils
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.model.reslut.TradeType

class SemicircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Dimensions in dp: a bar with ratio 1.0 is 210dp long, each bar is 26dp tall, labels start
     * 15dp past the bar end, and rows are 12dp apart.
     */
    private val maxLength = 210.toDouble()
    private val rectHeight = 26.toDouble()
    private val textMargin = 15.toDouble()
    private var mTextPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val divMargin = 12.toDouble()

    var mRectPaint = Paint()
    var mRectF = RectF()

    private var mTradeTypes: MutableList<TradeType> = ArrayList()

    fun setData(tradeTypes: MutableList<TradeType>) {
        mTradeTypes = tradeTypes
        requestLayout()
        postInvalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        var height: Int
        height = if (heightSpecMode ==MeasureSpec.EXACTLY){
              heightSpecSize
        }else{
            // Without an exact height, each row takes 38dp, so three trade types measure 114dp
            // tall.
            dip2px(((rectHeight +divMargin)*mTradeTypes.size)).toInt()
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        mTextPaint.color = Color.parseColor("#888888")
        mTextPaint.textSize = ConvertUtils.sp2px(12F).toFloat()
        mRectPaint.style = Paint.Style.FILL
        mRectPaint.color = Color.parseColor("#F7B500")
        mTradeTypes.forEachIndexed { index, tradeType ->
            //绘画矩形
            val rectTop = dip2px((rectHeight +divMargin)*index).toFloat()
            val rectRight = dip2px(maxLength * tradeType.ratio).toFloat()
            val rectBottom = dip2px(rectHeight+(divMargin + rectHeight)*index).toFloat()
            mRectF.set(0F, rectTop, rectRight, rectBottom)
            // A corner radius of half the bar height, 13dp, gives the bar fully rounded ends.
            canvas.drawRoundRect(mRectF, dip2px(rectHeight/2), dip2px(rectHeight/2), mRectPaint)

            //绘画文本
            val text = "${tradeType.tradeTypeName} ${todoublelite(tradeType.ratio*100)}%"
            val textXStart = if (tradeType.ratio==0.0) dip2px(textMargin) else dip2px(maxLength * tradeType.ratio + textMargin)
            val textY = dip2px((divMargin + rectHeight)*index + rectHeight/2+4)
            canvas.drawText(text, textXStart, textY, mTextPaint)
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    private fun dip2px(dip: Double): Float {
        // Uses the current display density, so 26dp becomes 78px at density 3.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip.toFloat(), resources.displayMetrics)
    }


}
