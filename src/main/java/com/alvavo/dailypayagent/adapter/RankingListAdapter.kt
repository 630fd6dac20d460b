/*
 * Binds RankingItem rows in a load-more list, showing the net receipt in 元, the trade count in 笔,
 * the contact name and phone, and a child tag that appears only for sub-merchants.
 */
package com.alvavo.dailypayagent.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.RankingItem

class RankingListAdapter(layoutResId: Int = R.layout.item_ranking_list) :
    BaseQuickAdapter<RankingItem, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: RankingItem) {
        holder.setText(R.id.tv_netreceipt, "${item.netReceipt}元")
            .setText(R.id.tv_tradeCount, "${item.tradeCount}笔")
            .setGone(R.id.tv_child, !item.isSubMerchant)
            .setText(R.id.tv_contactname, "${item.contactName}  ${item.contactTel}")
        // A name longer than 11 characters shows its first 10 plus "...", so a 14-character name
        // becomes 10 characters followed by "...".
        if (item.merchantName.length > 11) {
            holder.setText(R.id.tv_merchant, "" + item.merchantName.substring(0, 10) + "...")
        } else {
            holder.setText(R.id.tv_merchant, item.merchantName)
        }
    }
}
