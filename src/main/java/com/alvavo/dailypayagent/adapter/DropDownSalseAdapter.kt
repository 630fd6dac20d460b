/*
 * Binds each ResultSalesList row in a dropdown showing saleName. The selected item gets a visible
 * check mark and the theme's mainHeader color, falling back to a fixed red. The use block recycles
 * the styled attributes after the color is read. Unselected rows get gray text.
 */
package com.alvavo.dailypayagent.adapter

import android.graphics.Color

import androidx.core.content.res.use
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.ResultSalesList

class DropDownSalseAdapter(layoutResId: Int) :
    BaseQuickAdapter<ResultSalesList, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ResultSalesList) {
        holder.setText(R.id.tv_name, item.saleName)
            .setGone(R.id.iv_select, !item.isSelect)
            .setTextColor(
                R.id.tv_name, if (item.isSelect) context.obtainStyledAttributes(
                    intArrayOf(
                        R.attr.mainHeader
                    )
                ).use { it.getColor(0, Color.parseColor("#F2143F")) } else Color.parseColor("#666666")
            )

    }
}
