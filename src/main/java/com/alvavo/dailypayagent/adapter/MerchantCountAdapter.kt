/*
 * Binds MerchantStats rows in a list that supports load-more paging, showing the merchant name,
 * the net receipt with a 元 suffix and the transaction count with a 笔 suffix.
 */
package com.alvavo.dailypayagent.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.model.reslut.MerchantStats

/**
 * 描    述：商户统计列表适配器
 */
class MerchantCountAdapter(layoutResId: Int) :
    BaseQuickAdapter<MerchantStats, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MerchantStats) {
        holder.setText(R.id.tv_merchant, if (item.merchantName.isNullOrEmpty()) "-" else item.merchantName)
            .setText(R.id.tv_netineipt, "${item.netreceipt.todoublelite()}元")
            .setText(R.id.tv_transcount, "${item.transTotal}笔")
    }
}
