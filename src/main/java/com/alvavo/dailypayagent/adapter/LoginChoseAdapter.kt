/*
 * Shows each selectable UserInfo as one list row, with the account in tv_name and the agent name
 * in tv_agentname; the caller chooses the row layout.
 */
package com.alvavo.dailypayagent.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.UserInfo

/**
 * 描    述：机构选择器
 */
class LoginChoseAdapter(layoutResId: Int) :
    BaseQuickAdapter<UserInfo, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: UserInfo) {
        holder.setText(R.id.tv_name, item.userAccount)
            .setText(R.id.tv_agentname, item.agentName)
    }
}
