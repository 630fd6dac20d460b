/*
 * Binds each AreaBean to a row showing areaName. The iv_select marker is visible when status is
 * true and invisible otherwise, so selection is stored on the items, not in the adapter.
 */
package com.alvavo.dailypayagent.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.AreaBean

class AreaAdapter(layoutResId: Int) :
    BaseQuickAdapter<AreaBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: AreaBean) {
        holder.setText(R.id.textview, item.areaName)
            .setVisible(R.id.iv_select, item.status)
    }
}
