/*
 * Binds each AgentChildBean to a row showing the agent name, tag and sub count. It also implements
 * LoadMoreModule, so the list can page in more items.
 */
package com.alvavo.dailypayagent.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.AgentChildBean

class AgentChildAdapter(layoutResId: Int = R.layout.item_agentchild_list) :
    BaseQuickAdapter<AgentChildBean, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: AgentChildBean) {
        // The agentId line keeps only the text of addTime before its first space. If addTime has
        // no space, the whole value is kept.
        holder.setText(R.id.tv_agentname, item.agentName)
            .setText(R.id.tv_grade, item.tag)
            .setText(R.id.tv_childcount, item.subCount)
            .setText(R.id.tv_agentId, "代理编号：${item.agentId}   ${item.addTime.split(" ")[0]}")
        // Names longer than 20 characters are cut to their first 19 plus "...". For example, a
        // 25-character name shows 19 characters and then the ellipsis.
        if (item.agentName.length > 20) {
            holder.setText(R.id.tv_agentname, "${item.agentName.substring(0, 19)}...")
        }
    }
}
