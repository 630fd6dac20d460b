/*
 * Binds Merchant rows in a load-more list: text fields, a state label styled per state, a detail
 * block and a logo. The type value only decides whether the detail block can show. Each branch
 * below sets its view in both cases, so a recycled row never keeps the previous merchant's
 * styling.
 */
package com.alvavo.dailypayagent.adapter

import android.graphics.Color
import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.common.util.getMerchantState
import com.alvavo.dailypayagent.model.reslut.Merchant

/**
 * type defaults to 0; the value 2 keeps the detail block hidden for every state.
 */
class MerchantSerachListAdapter(layoutResId: Int = R.layout.item_merchant_list, val type: Int = 0) :
    BaseQuickAdapter<Merchant, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Merchant) {
        // tv_time joins the edit date and the liquidation name with two spaces, and the state text
        // comes from getMerchantState.
        holder.setText(R.id.tv_merchant, item.merchantName)
            .setText(R.id.tv_time, "${item.editDate}  " + item.liquidationName)
            .setText(R.id.tv_name, item.name)
            .setText(R.id.tv_mobile, item.mobile)
            .setText(R.id.tv_adress, item.address)
            .setText(R.id.tv_state, getMerchantState(item.merchantState))
        // States 1, 2 and 3 each get their own background drawable and text color, while every
        // other state, including 0, uses the else style.
        when (item.merchantState) {
            1 -> {
                holder.setBackgroundResource(R.id.tv_state, R.drawable.common_bgyellow_4dp_shape)
                holder.setTextColor(R.id.tv_state, Color.parseColor("#F8B500"))
            }
            2 -> {
                holder.setBackgroundResource(R.id.tv_state, R.drawable.common_bgorange_4dp_shape)
                holder.setTextColor(R.id.tv_state, Color.parseColor("#F04617"))
            }
            3 -> {
                holder.setBackgroundResource(R.id.tv_state, R.drawable.common_bggreen_4dp_shape)
                holder.setTextColor(R.id.tv_state, Color.parseColor("#7ED321"))
            }
            else -> {
                holder.setBackgroundResource(R.id.tv_state, R.drawable.common_bg99_4dp_shape)
                holder.setTextColor(R.id.tv_state, Color.parseColor("#999999"))
            }
        }
        // setGone with false shows the block, so it appears only for state 0 when type is not 2.
        // State 0 with type 2 hides it.
        if (item.merchantState == 0 && type != 2) {
            holder.setGone(R.id.ll_merchant_detail, false)
        } else {
            holder.setGone(R.id.ll_merchant_detail, true)
        }
        // A null or empty URL sets the bundled default logo directly. Otherwise Glide loads the
        // URL with 5dp rounded corners and shows the same default while loading or on failure.
        if (item.headerUrl.isNullOrEmpty()) {
            holder.setImageResource(R.id.iv_logo, R.drawable.cash_default)
        } else {
            Glide.with(context).load(item.headerUrl)
                .transform(RoundedCorners(ConvertUtils.dp2px(5F)))
                .placeholder(R.drawable.cash_default)
                .error(R.drawable.cash_default)
                .into(holder.getView<ImageView>(R.id.iv_logo))
        }
    }


}
