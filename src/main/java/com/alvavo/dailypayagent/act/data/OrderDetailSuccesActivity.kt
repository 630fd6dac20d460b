/*
 * Shows the details of one order. initData asks OrderDetailViewModel for the order named by the
 * "orderNo" extra, and observe passes each ResultOrderDetail the view model emits to updataUi,
 * which fills the layout. updataUi picks refund or payment wording by transState and then writes
 * the fields both cases share. Last, it blanks some fields for orderType 5, so that block
 * overrides text set earlier.
 */
package com.alvavo.dailypayagent.act.data

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.util.getClientType
import com.alvavo.dailypayagent.common.util.getOrderType
import com.alvavo.dailypayagent.common.util.getPayType
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.model.reslut.ResultOrderDetail
import com.alvavo.dailypayagent.viewmodel.OrderDetailViewModel
import kotlinx.android.synthetic.main.activity_detail_sucess.*
import java.text.DecimalFormat

class OrderDetailSuccesActivity : BaseVmActivity<OrderDetailViewModel>() {

    override fun layoutRes(): Int {
        return R.layout.activity_detail_sucess
    }

    override fun viewModelClass(): Class<OrderDetailViewModel> {
        return OrderDetailViewModel::class.java
    }

    override fun initView() {
        super.initView()
         findViewById<AppCompatTextView>(R.id.tv_header).text ="订单详情"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Each header toggles its detail group and flips the arrow icon
        tv_mechant_ordernum.setOnClickListener {
            // Any state other than GONE, INVISIBLE included, counts as open, so a tap closes it.
            // An open group shows arrows_bottom and a closed one shows arrows_top.
            if (findViewById<ConstraintLayout>(R.id.ll_merchant_num).visibility==View.GONE){
                findViewById<ConstraintLayout>(R.id.ll_merchant_num).visibility=View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_mechant_ordernum).setImageResource(R.drawable.arrows_bottom)
            }else{
                findViewById<ConstraintLayout>(R.id.ll_merchant_num).visibility=View.GONE
                findViewById<AppCompatImageView>(R.id.iv_mechant_ordernum).setImageResource(R.drawable.arrows_top)
            }
        }
        // Toggles the rate group. For a refund, updataUi hides both this header and the group, so
        // the group cannot be reopened.
        tv_order_arrivemoney.setOnClickListener {
            if (findViewById<ConstraintLayout>(R.id.cl_rate_group).visibility==View.GONE){
                findViewById<ConstraintLayout>(R.id.cl_rate_group).visibility=View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_order_arrivemoney).setImageResource(R.drawable.arrows_bottom)
            }else{
                findViewById<ConstraintLayout>(R.id.cl_rate_group).visibility=View.GONE
                findViewById<AppCompatImageView>(R.id.iv_order_arrivemoney).setImageResource(R.drawable.arrows_top)
            }
        }
        // The merchant line toggles the cashier group. The merchant group belongs to the
        // order-number header above.
        tv_merchant_num.setOnClickListener {
            if (findViewById<ConstraintLayout>(R.id.cl_cash_group).visibility==View.GONE){
                findViewById<ConstraintLayout>(R.id.cl_cash_group).visibility=View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_merchant_num).setImageResource(R.drawable.arrows_bottom)
            }else{
                findViewById<ConstraintLayout>(R.id.cl_cash_group).visibility=View.GONE
                findViewById<AppCompatImageView>(R.id.iv_merchant_num).setImageResource(R.drawable.arrows_top)
            }
        }

    }

    override fun initData() {
        super.initData()

        // With no "orderNo" extra, no request is made and the layout keeps its default content.
        intent.getStringExtra("orderNo")?.let { mViewModel.getData(it) }
    }

    @SuppressLint("SetTextI18n")
    override fun observe() {
        super.observe()
        // Each emission redraws the screen, so a later result overwrites the text an earlier one
        // set.
        mViewModel.orederDetail.observe(this, Observer {
           updataUi(it)
        })

    }

    @SuppressLint("SetTextI18n")
    private fun updataUi(result: ResultOrderDetail) {
        // A zero discount hides the reminder. Otherwise, tapping it opens DiscountGroupActivity
        // with this order's orderNo passed as "outTradeNo". The click listener is replaced on
        // every update.
        if (0.0 == result.discountAmt || 0.0 == result.discountAmt) {
            tv_tv_order_salemoney_remind.visibility = View.GONE
        } else {
            tv_tv_order_salemoney_remind.visibility = View.VISIBLE
            tv_tv_order_salemoney_remind.setOnClickListener {
                var mIntent = Intent(this, DiscountGroupActivity::class.java)
                mIntent.putExtra("outTradeNo", result.orderNo)
                startActivity(mIntent)
            }
        }

        // transState 7 is a refund order
        if (result.transState == 7) {
            // Titles switch to refund wording, the payment-only rows are hidden and the refund
            // account rows are shown. tv_refund_money then holds the source order number instead
            // of an amount.
            tv_top_state.text = "退款成功"
             tv_order_money_title.text = "退款金额"
            tv_order_realmoney_title.text = "实退金额"
            tv_order_time_title.text = "退款时间"
            tv_mechant_ordernum_title.text = "退回单号"
            tv_refund_money_title.text = "原商户单号"
            tv_order_arrivemoney_title.visibility = View.GONE
            tv_order_arrivemoney.visibility = View.GONE
            iv_order_arrivemoney.visibility = View.GONE
            cl_rate_group.visibility = View.GONE
            tv_remark.visibility = View.GONE
            tv_pay_client_title.visibility = View.GONE
            tv_pay_client.visibility = View.GONE
            tv_order_model_title.visibility = View.GONE
            tv_order_model.visibility = View.GONE
            tv_pay_account_title.visibility = View.GONE
            tv_pay_account.visibility = View.GONE
            tv_refund_acount_title.visibility = View.VISIBLE
            tv_refund_acount.visibility = View.VISIBLE

            tv_refund_acount.text = result.refundAccount
            tv_order_money.text = "${result.refundAmt.todoublelite()}元"
            tv_order_realmoney.text = "${result.receiveAmt.todoublelite()}元"
            // Every "T" in the string becomes a space, not only the one between date and time.
            tv_order_time.text = result.refundDate.replace("T", " ")
            tv_refund_money.text = result.sourceOrderNo


        } else {
            tv_top_state.text = "收款成功"
            tv_order_money.text = "${result.orderAmt.todoublelite()}元"
            tv_order_realmoney.text = "${result.receiveAmt.todoublelite()}元"
            tv_order_time.text = result.payDate.replace("T", " ")
            tv_order_arrivemoney.text = "${result.netIncome.todoublelite()}元"
            // payMode 5 gets three decimals and every other mode gets two. The percent pattern
            // multiplies by 100, so an accountingRate of 0.0038 shows as "0.380%" or "0.38%".
            tv_settle_rate.text =
                if (result.payMode == 5) DecimalFormat("0.000%").format(result.accountingRate) else DecimalFormat("0.00%").format(
                    result.accountingRate
                )
            tv_order_charge.text = "${result.serviceCharge.todoublelite()}元"
            tv_pay_client.text = getClientType(result.clientType.toString())
            tv_order_model.text = getPayType(result.payType.toString())
            // A null payAccount leaves the account text as it was.
            result.payAccount?.let { tv_pay_account.text = it }
            tv_refund_money.text = "${result.refundAmt.todoublelite()}元"
        }
        // These fields are written after the branch, for refunds and payments alike.
        tv_mechant_ordernum.text = result.orderNo
        tv_canrefund_money.text = "${result.mayRefundAmt.todoublelite()}元"
        tv_order_salemoney.text = "${result.discountAmt.todoublelite()}元"
        tv_agent_num.text = result.directlyAgentName + "/" + result.directlyAgentId
        tv_merchant_num.text = result.merchantName + "/" + result.merchantId
        tv_news_title.text = result.storeName
        tv_cashname.text = result.cashierName + "/" + result.cashierId
        tv_ali_ordernum.text = result.channelNo
        // The same payMode lookup labels both the channel order number title and the pay-type row.
        tv_order_num_title.text = "${getPayType(result.payMode)}单号"
        tv_pay_type.text = getPayType(result.payMode)
        tv_bank_ordernum.text = result.bankNo
        tv_order_remark.text = result.remark


        // This block runs last, so its "-" values replace the refundable amount and the remark.
        // Outside refunds it also replaces the refund amount, while a refund keeps the source
        // order number in that field.
        if (result.orderType == 5) {
            tv_order_type_title.visibility = View.VISIBLE
            tv_order_type.visibility = View.VISIBLE
            tv_order_type.text = getOrderType(result.orderType)

            if (result.transState != 7) {
                tv_refund_money.text = "-"
            }
            tv_canrefund_money.text = "-"
            tv_order_remark.text = "-"
        } else {
            tv_order_type_title.visibility = View.GONE
            tv_order_type.visibility = View.GONE
        }
    }



}
