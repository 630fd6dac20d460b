/*
 * Binds each CashLitBean to a row with its name, ID and a status label. It loads the avator image
 * with Glide when one is set, and implements LoadMoreModule for paged lists.
 */
package com.alvavo.dailypayagent.adapter

import android.widget.ImageView

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.CashLitBean

class CashListAdapter(layoutResId: Int = R.layout.item_store_list) :
    BaseQuickAdapter<CashLitBean, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: CashLitBean) {
        // Only state 1 gets the first status label. Every other value, including unknown ones,
        // gets the second.
        holder
            .setText(R.id.tv_storename, item.cashName)
            .setText(R.id.tv_storeId, item.cashID)
            .setText(R.id.tv_state, if (1 == item.state) "使用中" else "已停用")
        // A null or empty avator sets the default drawable directly, without Glide. Otherwise
        // Glide shows cash_default while loading and on failure, and rounds the corners by 5dp
        // converted to pixels for the screen density.
        if (item.avator.isNullOrEmpty()) {
            holder.setImageResource(R.id.iv_logo, R.drawable.cash_default)
        } else {
            Glide.with(context).load(item.avator)
                .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                .placeholder(R.drawable.cash_default).error(R.drawable.cash_default)
                .into(holder.getView<ImageView>(R.id.iv_logo))
        }
    }
}
