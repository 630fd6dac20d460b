/*
 * Binds ProvinceBean rows with the area name and a check mark that shows when status is true;
 * setVisible keeps the mark's space when it is hidden.
 */
package com.alvavo.dailypayagent.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.ProvinceBean

/**
 * 描    述：地区选择列表适配器
 */
class ProvinceAdapter(layoutResId: Int) :
    BaseQuickAdapter<ProvinceBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: ProvinceBean) {
        holder.setText(R.id.textview, item.areaName)
            .setVisible(R.id.iv_select, item.status)
    }
}
