/*
 * Sectioned list of Category items. Header rows use item_discount_header and show only the title.
 * Content rows use item_discount_content and show the title plus Value with a currency suffix.
 */
package com.alvavo.dailypayagent.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.Category

class DiscountSectionAdapter(
    sectionHeadResId: Int = R.layout.item_discount_header,
    contentResId: Int = R.layout.item_discount_content
) : BaseSectionQuickAdapter<Category, BaseViewHolder>(sectionHeadResId, contentResId) {
    override fun convert(holder: BaseViewHolder, item: Category) {
        holder.setText(R.id.tv_name, item.title)
            .setText(R.id.tv_value, "${item.Value}元")
    }

    /**
     * BaseSectionQuickAdapter calls this method for items flagged as headers and calls convert for
     * all other items.
     */
    override fun convertHeader(helper: BaseViewHolder, item: Category) {
        helper.setText(R.id.tv_title, item.title)
    }
}
