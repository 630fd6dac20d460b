/*
 * Binds MerchantManagerBean rows in a load-more list, and whether an agent id was passed decides
 * if the arrow and the child tag can appear. The name is set first and then replaced when it is
 * too long.
 */
package com.alvavo.dailypayagent.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.MerchantManagerBean

/**
 * 描    述：商户管理 列表适配器
 */
class MerchantManagerListAdapter(
    private val mAgentId: String? = null,
    layoutResId: Int = R.layout.item_merchantmanager_list
) :
    BaseQuickAdapter<MerchantManagerBean, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MerchantManagerBean) {
        // setVisible hides the arrow but keeps its space, and any non-empty mAgentId hides it on
        // every row.
        holder.setVisible(R.id.iv_arrow, mAgentId.isNullOrEmpty())
            .setText(R.id.tv_merchant, item.userName)
            .setText(
                R.id.tv_time, "${item.createdTime}  " +
                        item.bankCompanyRelaIdName
            )
        // The child tag needs both a non-empty level name and no agent id.
        val showChild = !item.levelName.isNullOrEmpty() && mAgentId.isNullOrEmpty()
        holder.setVisible(R.id.tv_child, showChild)

        // A name over 20 characters shows its first 19 plus "...", so a 25-character name becomes
        // 19 characters and "...". This must run after the first setText so that it overrides it.
        if (item.userName.length > 20) {
            holder.setText(
                R.id.tv_merchant, "" + item.userName.substring(
                    0, 19
                ) + "..."
            )
        }
    }

}
