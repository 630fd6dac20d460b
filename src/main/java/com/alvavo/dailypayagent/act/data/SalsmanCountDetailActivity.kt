/*
 * Shows one salesperson's figures for one month. initData asks the view model for the detail of
 * the id and month sent by the launching screen. When salsmanCountDetail emits, observe fills the
 * text views. Each of the four question icons opens a message dialog that explains how one figure
 * is defined.
 */
package com.alvavo.dailypayagent.act.data

import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.dialog.MessageDialog
import com.alvavo.dailypayagent.viewmodel.SalseCountViewModel

class SalsmanCountDetailActivity : BaseVmActivity<SalseCountViewModel>() {
    override fun layoutRes() = R.layout.activity_salsmancount_detail
    override fun viewModelClass() = SalseCountViewModel::class.java
    override fun initView() {
        super.initView()
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            this@SalsmanCountDetailActivity.finish()
        }
        // A new dialog is built on each tap, with a title, a body, a confirm label and no
        // listener.
        findViewById<ImageView>(R.id.iv_money_question).setOnClickListener { view ->
            MessageDialog(this@SalsmanCountDetailActivity, "商户净收款金额说明", "商户净收款金额=实收款金额-实退金额", "我明白了", null).show()
        }
        findViewById<ImageView>(R.id.iv_chain_question).setOnClickListener { view ->
            MessageDialog(this@SalsmanCountDetailActivity, "净收款环比", "净收款对比上月变化", "我明白了", null).show()
        }
        findViewById<ImageView>(R.id.iv_count_question).setOnClickListener { view ->
            MessageDialog(this@SalsmanCountDetailActivity, "商户交易笔数", "交易笔数=收款笔数+退款笔数", "我明白了", null).show()
        }
        findViewById<ImageView>(R.id.iv_merchant_all_question).setOnClickListener { view ->
            MessageDialog(this@SalsmanCountDetailActivity, "总商户数", "截止查询月份月底该业务员拓展的总商户数", "我明白了", null).show()
        }


    }

    override fun initData() {
        super.initData()
        // The list screen's item click puts these two extras under the same keys. If an extra is
        // missing, getStringExtra returns null, and that null is passed on unchanged.
        mViewModel.getSalsmanCountDetail(intent.getStringExtra("SalesId"), intent.getStringExtra("QueryDate"))
    }

    override fun observe() {
        super.observe()
        mViewModel.salsmanCountDetail.observe(this) {
            // A null emission leaves the views showing their previous values.
            it ?: return@observe
            findViewById<TextView>(R.id.tv_header).text = it.saleName
            findViewById<TextView>(R.id.tv_money).text = "${it.tradeAmount}元"
            // A plus sign is added unless the text already contains a minus anywhere. For example,
            // "12%" shows as "+12%" and "-3%" stays "-3%".
            findViewById<TextView>(R.id.tv_chain).text = if (it.tradeAmountRatio.contains("-")) it.tradeAmountRatio else "+${it.tradeAmountRatio}"
            findViewById<TextView>(R.id.tv_count).text = "${it.tradeCount}笔"
            findViewById<TextView>(R.id.tv_merchant_add).text = "${it.newMerchantNum}家"
            findViewById<TextView>(R.id.tv_merchant_used).text = "${it.tradeMerchantNum}家"
            findViewById<TextView>(R.id.tv_merchant_all).text = "${it.sumMerchantNum}家"
        }
    }
}
