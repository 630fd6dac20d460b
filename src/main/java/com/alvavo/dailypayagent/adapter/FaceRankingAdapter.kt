/*
 * Ranking list of FacepayItem rows. Each row shows the user name and trade count, plus a tv_child
 * label for sub-merchants only. The first three positions replace the numeric label with a ranking
 * image, while later rows show their rank as a number.
 */
package com.alvavo.dailypayagent.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.FacepayItem

class FaceRankingAdapter(layoutResId: Int = R.layout.item_faceranking_list) :
    BaseQuickAdapter<FacepayItem, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: FacepayItem) {
        holder.setText(R.id.tv_username, item.userName)
            .setText(R.id.tv_tradeCount, "${item.tradeCount}笔")
            .setGone(R.id.tv_child, !item.isSubMerchant)
        // Every branch sets the visibility of both tv_position and iv_ranking. This is needed
        // because a recycled holder may still carry the other state from a previous row.
        when (holder.position) {
            0 -> {
                holder.setGone(R.id.tv_position, true)
                    .setGone(R.id.iv_ranking, false)
                    .setImageResource(R.id.iv_ranking, R.drawable.ranking_one)
            }
            1 -> {
                holder.setGone(R.id.tv_position, true)
                    .setGone(R.id.iv_ranking, false)
                    .setImageResource(R.id.iv_ranking, R.drawable.ranking_two)
            }
            2 -> {
                holder.setGone(R.id.tv_position, true)
                    .setGone(R.id.iv_ranking, false)
                    .setImageResource(R.id.iv_ranking, R.drawable.ranking_three)
            }
            else -> {
                // holder.position is zero-based, so the row at position 3 shows "4".
                holder.setText(R.id.tv_position, (holder.position + 1).toString())
                    .setGone(R.id.tv_position, false)
                    .setGone(R.id.iv_ranking, true)
            }
        }
    }
}
