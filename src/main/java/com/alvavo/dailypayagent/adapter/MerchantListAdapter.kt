/*
 * Binds each Merchant to a row of a load-more list: it fills the text fields, styles a state
 * badge, shows or hides a detail section, and loads a logo. The adapter calls convert once per
 * row, and rows are reused, so every view is set again on each call. The merchantState value sets
 * both the badge text (through TypeConvert) and its colors. The type given at construction only
 * decides whether the detail section is shown.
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
import com.alvavo.dailypayagent.bean.json.Merchant
import com.alvavo.dailypayagent.common.TypeConvert

/**
 *商户列表
 */
class MerchantListAdapter(layoutResId: Int, val type: Int = 0) : BaseQuickAdapter<Merchant, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, info: Merchant) {
        helper.setText(R.id.tv_merchant_name, info.merchantName)
                .setText(R.id.tv_time, info.editDate + "  " + info.liquidationName)
                .setText(R.id.tv_name, info.name)
                .setText(R.id.tv_phone, info.mobile)
                .setText(R.id.tv_adress, info.address)
                .setText(R.id.tv_state, TypeConvert.getMerchantState(info.merchantState))


        // Each branch sets both the background and the text color, so a reused row never keeps the
        // last merchant's badge; for example, state 2 gets the orange shape with #F04617 text, and
        // any other value, 0 included, falls to grey.
        when (info.merchantState) {
            1 -> {
                helper.setBackgroundResource(R.id.tv_state, R.drawable.common_bgyellow_4dp_shape)
                helper.setTextColor(R.id.tv_state, Color.parseColor("#F8B500"))
            }
            2 -> {
                helper.setBackgroundResource(R.id.tv_state, R.drawable.common_bgorange_4dp_shape)
                helper.setTextColor(R.id.tv_state, Color.parseColor("#F04617"))
            }
            3 -> {
                helper.setBackgroundResource(R.id.tv_state, R.drawable.common_bggreen_4dp_shape)
                helper.setTextColor(R.id.tv_state, Color.parseColor("#7ED321"))
            }
            else -> {
                helper.setBackgroundResource(R.id.tv_state, R.drawable.common_bg99_4dp_shape)
                helper.setTextColor(R.id.tv_state, Color.parseColor("#999999"))
            }
        }



        // With this library's setGone, true hides the view; so state 0 with type 0 shows
        // ll_merchant_detail, while the same state with type 2 hides it.
        if (info.merchantState == 0 && type != 2) {
            helper.setGone(R.id.ll_merchant_detail, false)
        } else {
            helper.setGone(R.id.ll_merchant_detail, true)
        }

        // A null or empty URL sets the default drawable directly; otherwise Glide shows that
        // drawable as placeholder and error image around the 5dp rounded load.
        if (info.headerUrl.isNullOrEmpty())
            helper.setImageResource(R.id.iv_logo, R.drawable.cash_default)
        else
            Glide.with(context)
                    .load(info.headerUrl)
                    .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                    .placeholder(R.drawable.cash_default)
                    .error(R.drawable.cash_default)
                    .into(helper.getView<ImageView>(R.id.iv_logo))

    }
}
