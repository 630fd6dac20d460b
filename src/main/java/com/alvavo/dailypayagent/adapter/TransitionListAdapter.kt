/*
 * Fills each transaction row with the pay time and cashier, the amount, a status text with an
 * optional badge, and a payment-channel logo. discountAmt decides whether one plain amount or a
 * discounted amount beside a struck-through original is visible. transState 7 marks a refund: it
 * puts a minus before each amount and shows the refund logo. States 11 and 12 show a badge. The
 * other states hide it.
 */
package com.alvavo.dailypayagent.adapter

import android.graphics.Color
import android.graphics.Paint
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.use
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.model.reslut.TransRecord

class TransitionListAdapter ( layoutResId: Int):
    BaseQuickAdapter<TransRecord, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: TransRecord) {
        // Each "T" in payDate becomes a space, so a date-time joined by T reads with a space
        // between date and time.
        holder.setText(R.id.tv_order_date, item.payDate.replace("T", " ") + "  " + item.cashierName)
        // The comparison is exact, so any nonzero discount, however small, takes the discounted
        // branch.
        if (item.discountAmt == 0.0) {

            // Every branch sets the visibility of all three amount views because rows are recycled
            // and may carry the other layout.
            holder.setGone(R.id.tv_discount_money, true)
                .setGone(R.id.tv_finish_money, true)
                .setGone(R.id.tv_order_money, false)

            holder.setText(
                R.id.tv_order_money,
                (if (item.transState == 7) "-" else "") + todoublelite(item.orderAmt) + "元"
            )


        } else  {  //开启立减

            holder.setGone(R.id.tv_discount_money, false)
                .setGone(R.id.tv_finish_money, false)
                .setGone(R.id.tv_order_money, true)

            // The strike-through goes on this view's own paint. The view is hidden in the plain
            // branch, so the line only appears in discount rows.
            val txtView = holder.getView<TextView>(R.id.tv_finish_money)

            val txtPaint = txtView.paint
            //中间加线
            txtPaint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            holder.setText(R.id.tv_discount_money,(if (item.transState == 7) "-" else "") + todoublelite(item.orderAmt - item.discountAmt) + "元")
            holder.setText(R.id.tv_finish_money,(if (item.transState == 7) "-" else "") + todoublelite(item.orderAmt) + "元")
        }


        // Only 7 reads 退款成功. Each other state reads 收款成功, and only 11 and 12 make the state_tv
        // badge visible.
        when (item.transState) {
            7 -> {
                holder.setText(R.id.purchase_state, "退款成功")
                    .setGone(R.id.state_tv, true)
            }//退款成功
            10 -> {

                holder.setText(R.id.purchase_state, "收款成功")
                    .setGone(R.id.state_tv, true)

            }//收款成功
            // Text, background and colour are all set each time because a recycled badge may still
            // hold state 12's red look.
            11 -> {
                //已退款
                holder.setText(R.id.purchase_state, "收款成功")
                    .setGone(R.id.state_tv, false)
                    .setText(R.id.state_tv, "已退款")
                    .setBackgroundResource(R.id.state_tv,R.drawable.common_blue_circle_shape)
                    .setTextColor(R.id.state_tv, Color.parseColor("#4183F8"))
            }
            // The badge colour is read from the theme's mainHeader attribute, falling back to
            // R.color.header.
            12 -> {
                //有退款
                holder.setText(R.id.purchase_state, "收款成功")
                    .setGone(R.id.state_tv, false)
                    .setText(R.id.state_tv, "有退款")
                    .setBackgroundResource(R.id.state_tv,R.drawable.common_red_circle_shape)
                    .setTextColor(
                        R.id.state_tv, context.obtainStyledAttributes(intArrayOf(R.attr.mainHeader)).use { it.getColor(
                            0, ContextCompat.getColor(context, R.color.header)
                        ) }
                    )
            }
            else -> {
                //收款成功
                holder.setText(R.id.purchase_state, "收款成功")
                    .setGone(R.id.state_tv, true)
            }
        }


        // A refund shows the refund logo whatever its payMode is.
        if (item.transState == 7) {
            holder.setImageResource(R.id.iv_logo,  R.drawable.refund_logo)
        } else {
            // Pay modes other than 1, 2, 5, 8 and 9 show no logo.
            when (item.payMode) {
                1 -> {
                    holder.setImageResource(R.id.iv_logo,  R.drawable.wx_logo)
                }
                2 -> {
                    holder.setImageResource(R.id.iv_logo,  R.drawable.ali_logo)
                }
                5 -> {
                    holder.setImageResource(R.id.iv_logo,  R.drawable.yl_logo)
                }
                8 -> {
                    holder.setImageResource(R.id.iv_logo,  R.drawable.ysf_rate_logo)
                }
                9 -> {
                    holder.setImageResource(R.id.iv_logo,  R.drawable.yi_logo)
                }
                else -> holder.setImageDrawable(R.id.iv_logo, null)
            }
        }


    }


}
