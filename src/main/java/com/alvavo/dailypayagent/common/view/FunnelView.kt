/*
 * Draws a funnel chart from a list of counts, with a 40 dp band for each count stacked top to
 * bottom. Each band is filled as a shape whose width is its count scaled against the first count,
 * and a colored fill, a label and the count are drawn to its right for the first five entries.
 * setData stores the list and asks for a redraw. onDraw rebuilds every path and recomputes every
 * size from dp on each pass.
 */
package com.alvavo.dailypayagent.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.blankj.utilcode.util.ConvertUtils

/**
 * 漏斗图的自定义view
 */
class FunnelView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var mTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Width in dp that the first count maps to; any other band edge is this times its count
     * divided by the first count.
     */
    private val maxLength = 230.0//0到4中长度的最大值
    private val rectHeight = 40.0//每一段的高度
    private val textMargin = 15.0//文字和每一段矩形的间距
    private var listScale: ArrayList<Int> = ArrayList()
    private val listPath = ArrayList<Path>()
    var mRectPaint: Paint
    fun setData(list: ArrayList<Int>) {
        listScale = list
        // postInvalidate rather than invalidate lets callers off the UI thread trigger the redraw.
        postInvalidate()
    }

    init {
        mRectPaint = Paint()
    }

    override fun onDraw(canvas: Canvas) {
        //进行字体的绘制
        mTextPaint.color = Color.parseColor("#5A5A5A")
        mTextPaint.textSize = ConvertUtils.sp2px(12f).toFloat()
        // 每次绘制重新生成各段路径
        listPath.clear()
        listScale.forEachIndexed { index, i ->
            //进行形状的绘制
            mRectPaint.style = Paint.Style.FILL
            val path = Path()
            listPath.add(path)
            when (index) {
                0 -> {
                    mRectPaint.color = Color.parseColor("#E22B2B")
                }
                1 -> {
                    mRectPaint.color = Color.parseColor("#FF543E")
                }
                2 -> {
                    mRectPaint.color = Color.parseColor("#F7760E")
                }
                3 -> {
                    mRectPaint.color = Color.parseColor("#F8B90D")
                }
                4 -> {
                    mRectPaint.color = Color.parseColor("#FFD86C")
                }
            }
            when {
                // A zero count draws only a 1 dp sliver at the band's position.
                i == 0 -> {
                    val left: Float = 0F
                    val top: Float = dip2px(rectHeight * index.toDouble())
                    val right: Float = dip2px(1.0)
                    val bottom: Float = dip2px(rectHeight * (index + 1))
                    canvas.drawRect(left, top, right, bottom, mRectPaint)
                }
                i > 0 -> {
                    // The band is a trapezoid whose top edge comes from this count and whose
                    // bottom edge comes from the next one, so the bands taper into each other;
                    // e.g. counts 200, 100, 50 give band 1 a 115 dp top and a 57.5 dp bottom.
                    listPath[index].moveTo(0F, dip2px(rectHeight * index))
                    listPath[index].lineTo(
                        dip2px(maxLength * listScale[index] / listScale[0]),
                        dip2px(rectHeight * index)
                    )
                    // The last band has no next count, so its bottom repeats its top width and it
                    // ends as a rectangle.
                    if (index == listScale.size - 1) {
                        listPath[index].lineTo(
                            dip2px(maxLength * listScale[index] / listScale[0]),
                            dip2px(rectHeight * (index + 1))
                        )
                    } else {
                        listPath[index].lineTo(
                            dip2px(maxLength * listScale[index + 1] / listScale[0]),
                            dip2px(rectHeight * (index + 1))
                        )
                    }
                    listPath[index].lineTo(0F, dip2px(rectHeight * (index + 1)))
                    canvas.drawPath(listPath[index], mRectPaint)
                }
            }
            //文字的绘制
            val txt = when (index) {
                0 -> {
                    "进件成功商户 " + listScale[index]
                }
                1 -> {
                    "历史有交易  " + listScale[index]
                }
                2 -> {
                    "近30日有交易  " + listScale[index]
                }
                3 -> {
                    "近7日有交易  " + listScale[index]
                }
                4 -> {
                    "今日有交易  " + listScale[index]
                }
                else -> {
                    ""
                }
            }
            var left: Float
            // The label starts 15 dp past the band's top-edge width; when the first count is zero,
            // that ratio would divide by zero, so the label sits at 15 dp instead.
            if (listScale[0] != 0) {
                left = dip2px(maxLength * listScale[index] / listScale[0] + textMargin)
            } else {
                left = dip2px(textMargin)
            }
            // The baseline is the band's vertical middle plus 5 dp; e.g. index 2 gives 80 + 20 + 5
            // = 105 dp.
            canvas.drawText(
                txt,
                left,
                dip2px((index * rectHeight + rectHeight / 2 + 5)),
                mTextPaint
            )
        }
    }
    /**
     * Converts a dp value to pixels using the screen density and returns a Float for the canvas
     * calls.
     */
    private fun dip2px(dip: Double): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip.toFloat(),
            resources.displayMetrics
        )
    }
}
