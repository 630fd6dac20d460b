package com.alvavo.dailypayagent.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.model.reslut.SalesCount

class SalsmanCountAdapter( layoutResId: Int) : BaseQuickAdapter<SalesCount, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: SalesCount) {
        // An empty or null sales name shows "-"; the amount gets a 元 suffix and the merchant count
        // a 家 suffix.
        holder
            .setText(R.id.sals_name, if (item.saleName.isNullOrEmpty()) "-" else item.saleName)
            .setText(R.id.sls_money_tv, todoublelite(item.tradeAmount) + "元")
            .setText(R.id.sls_merchant_tv, item.newMerchantNum.toString() + "家")

    }


}
