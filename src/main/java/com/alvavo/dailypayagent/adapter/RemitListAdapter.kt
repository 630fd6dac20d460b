/*
 * Binds RemitsListBean rows in a load-more list: time, amount, state text from getRemitState, a
 * status dot, the name and a bank label. A settle status of "2" or "9" selects the red dot and the
 * faded colors, and every other status selects the green dot and the normal colors. Both branches
 * set all five text colors, so a recycled row never keeps the previous row's colors.
 */
package com.alvavo.dailypayagent.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.common.util.getRemitState
import com.alvavo.dailypayagent.model.reslut.RemitsListBean

class RemitListAdapter(layoutResId: Int = R.layout.item_remit_list) :
    BaseQuickAdapter<RemitsListBean, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: RemitsListBean) {
        // settleStatus is compared as a string, so only the exact values "2" and "9" count.
        holder.setText(R.id.tv_time, item.remitTime)
            .setText(R.id.tv_trancount, item.remitAmount)
            .setGone(R.id.tv_child, !item.isSubMerchant)
            .setText(R.id.tv_state, getRemitState(item.settleStatus))
            .setImageResource(
                R.id.iv_read,
                if (item.settleStatus == "2" || item.settleStatus == "9") R.drawable.red_circle_6dp else R.drawable.green_circle_6dp
            )
        // 状态为 2 或 9 时置灰
        if (item.settleStatus == "2" || item.settleStatus == "9") {
            holder.setTextColor(R.id.tv_merchant, Color.parseColor("#D8D8D8"))
            holder.setTextColor(R.id.tv_bankname, Color.parseColor("#E5E5E5"))
            holder.setTextColor(R.id.tv_time, Color.parseColor("#E5E5E5"))
            holder.setTextColor(R.id.tv_trancount, Color.parseColor("#D8D8D8"))
            holder.setTextColor(R.id.tv_state, Color.parseColor("#D8D8D8"))
        } else {
            holder.setTextColor(R.id.tv_merchant, Color.parseColor("#333333"))
            holder.setTextColor(R.id.tv_bankname, Color.parseColor("#999999"))
            holder.setTextColor(R.id.tv_time, Color.parseColor("#A6A6A6"))
            holder.setTextColor(R.id.tv_trancount, Color.parseColor("#333333"))
            holder.setTextColor(R.id.tv_state, Color.parseColor("#999999"))
        }
        // A name longer than 11 characters shows its first 10 plus "...".
        if (item.userName.length > 11) {
            holder.setText(R.id.tv_merchant, "" + item.userName.substring(0, 10) + "...")
        } else {
            holder.setText(R.id.tv_merchant, item.userName)
        }
        // This writes back into the item and keeps only the last four characters, so "12345678"
        // becomes "5678". A later bind finds length 4 and leaves it alone. It must run before the
        // bank label below, which reads it.
        if (item.settleCardNo.length > 4) {
            item.settleCardNo = item.settleCardNo.substring(item.settleCardNo.length - 4)
        }
        // A 12-character bank name shows as its first 10 characters, then "...", then (尾号5678).
        // Shorter names appear whole with the same suffix.
        if (item.bankName.length > 11) {
            holder.setText(
                R.id.tv_bankname,
                "" + item.bankName.substring(0, 10) + "...(尾号" + item.settleCardNo + ")"
            )
        } else {
            holder.setText(R.id.tv_bankname, "" + item.bankName + "(尾号" + item.settleCardNo + ")")
        }
    }


}
