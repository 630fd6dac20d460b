/*
 * Binds each CityBean to a row showing areaName. The iv_select marker is visible when status is
 * true and invisible otherwise, so selection is stored on the items themselves.
 */
package com.alvavo.dailypayagent.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.CityBean

class CityAdapter(layoutResId: Int) :
    BaseQuickAdapter<CityBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: CityBean) {
        holder.setText(R.id.textview, item.areaName)
            .setVisible(R.id.iv_select, item.status)
    }
}
