/*
 * Binds WarningItem rows in a load-more list. An mType of 1 shows the trade count, and any other
 * value shows the recent trade time with its title instead. The address and time are written on
 * every bind, so recycled rows never keep old text.
 */
package com.alvavo.dailypayagent.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.WarningItem

/**
 * 描    述：特殊商户， 风险商户 列表适配器
 */
class MerchantWarningAdapter(private val mType: Int = 1, layoutResId: Int = R.layout.item_warning_list) :
    BaseQuickAdapter<WarningItem, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: WarningItem) {
        // replace removes every minus sign, so a tradeCountCompare of "-12" shows as "12笔".
        holder.setText(R.id.tv_trancount, item.tradeCountCompare.replace("-", "") + "笔")
            .setGone(R.id.tv_child, !item.isSubMerchant)
            .setGone(R.id.tv_trancount, mType != 1)
            .setGone(R.id.tv_time, mType == 1)
            .setGone(R.id.tv_time_title, mType == 1)
            .setText(R.id.tv_contactname, "${item.contactName}  ${item.contactTel}")
        // A null address writes an empty string, which clears the text left by a recycled row.
        item.address?.let {
            holder.setText(R.id.tv_adress, it)
        } ?: holder.setText(R.id.tv_adress, "")

        // Only the text before the first space is shown; a null value or one with no space leaves
        // tv_time empty.
        holder.setText(R.id.tv_time, "")
        item.recentlyTradeTime?.let { time ->
            if (time.contains(" ")) {
                holder.setText(R.id.tv_time, time.split(" ")[0])
            }

        }
        // A null or empty name shows "-". A name longer than 11 characters shows its first 10 plus
        // "...", so an 11-character name is shown whole.
        if (item.merchantName.isNullOrEmpty()) {
            holder.setText(R.id.tv_merchant, "-")
        } else if (item.merchantName.length > 11) {
            holder.setText(R.id.tv_merchant, "" + item.merchantName.substring(0, 10) + "...")
        } else {
            holder.setText(R.id.tv_merchant, item.merchantName)
        }
    }


}
