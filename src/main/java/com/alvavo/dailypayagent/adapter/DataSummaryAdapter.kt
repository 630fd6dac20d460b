package com.alvavo.dailypayagent.adapter

import androidx.appcompat.widget.AppCompatTextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.common.util.getPayType
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.model.reslut.Pay

class DataSummaryAdapter(layoutResId: Int = R.layout.item_merchant_count) :
    BaseQuickAdapter<Pay, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: Pay) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.itemtv_mechant_name).text =
            getPayType(item.payMode)
        holder.itemView.findViewById<AppCompatTextView>(R.id.itemtv_mechant_money).text =
            "${todoublelite(item.netreceipt)}元"
        holder.itemView.findViewById<AppCompatTextView>(R.id.itemtv_mechant_count).text =
            "${item.transTotal}笔"
    }
}
