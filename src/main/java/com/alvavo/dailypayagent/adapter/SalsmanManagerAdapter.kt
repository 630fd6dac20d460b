/*
 * Binds each ResultSalesList row to the salesperson name, a login-account line built from saleID,
 * and a coloured state label.
 */
package com.alvavo.dailypayagent.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.ResultSalesList

class SalsmanManagerAdapter( layoutResId: Int) : BaseQuickAdapter<ResultSalesList, BaseViewHolder>(layoutResId) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: ResultSalesList) {
        holder
            .setText(R.id.sals_name, item.saleName)
            .setText(R.id.sals_phone_tv, "登录账号: " + item.saleID)
        // Only a state of exactly 0 shows the red 已停用 label, and every other value shows the green
        // 使用中 one. Both branches set text and colour, so a recycled row never keeps the previous
        // item's colour.
        if (item.state == 0) {
            holder.setText(R.id.state_tv, "已停用")
                .setTextColor(R.id.state_tv, Color.parseColor("#D0021B"))
        } else {
            holder.setText(R.id.state_tv, "使用中")
                .setTextColor(R.id.state_tv, Color.parseColor("#5AAB76"))
        }

    }


}
