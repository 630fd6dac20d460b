/*
 * Renders dropdown rows in three styles. A selected row uses the theme's mainHeader color, or a
 * fixed red when the attribute is missing. An unselected row containing a full-width opening
 * parenthesis is split into two grays. Any other unselected row is plain gray.
 */
package com.alvavo.dailypayagent.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan

import androidx.core.content.res.use
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.DropDowmnBean

class DropDowmnAdapter(layoutResId: Int) :
    BaseQuickAdapter<DropDowmnBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: DropDowmnBean) {

        if (item.isSelect) {
            // obtainStyledAttributes is wrapped in use, so the TypedArray is recycled right after
            // the color is read.
            holder.setText(R.id.tv_name, item.name).setTextColor(
                R.id.tv_name, context.obtainStyledAttributes(
                    intArrayOf(
                        R.attr.mainHeader
                    )
                ).use { it.getColor(0, Color.parseColor("#F2143F")) }
            )
        } else {
            // The split point is the length of the text before the first full-width "（". For
            // "AB（C）", the darker gray covers indices 0 up to 2, and the lighter gray covers index
            // 2 up to the end at 5.
            if (item.name.contains("（")) {
                val ss = SpannableString(item.name)
                val colorSpan = ForegroundColorSpan(Color.parseColor("#666666"))
                val colorSpan1 = ForegroundColorSpan(Color.parseColor("#999999"))
                ss.setSpan(
                    colorSpan,
                    0,
                    item.name.split("（")[0].length
                    , SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ss.setSpan(
                    colorSpan1,
                    item.name.split("（")[0].length,
                    item.name.length,
                    SPAN_EXCLUSIVE_EXCLUSIVE
                )
                holder.setText(R.id.tv_name, ss)
            } else {
                holder.setText(R.id.tv_name, item.name)
                    .setTextColor(R.id.tv_name, Color.parseColor("#666666"))

            }
        }
        // setGone with true hides the view, so the check mark shows only for selected items.
        holder.setGone(R.id.iv_select, !item.isSelect)
    }
}
