/*
 * Shows the details of one remittance, fetched by the user and remittance IDs passed in the
 * launching intent. The view model's loading state shows or hides the loading dialog. When the
 * detail arrives, its settlement status selects the icon, the reminder text and whether the
 * failure-reason rows are visible, and the remaining fields are copied straight into their text
 * views.
 */
package com.alvavo.dailypayagent.act.operation

import android.view.View
import androidx.lifecycle.Observer
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.util.getRemitState
import com.alvavo.dailypayagent.viewmodel.RemitViewModel
import kotlinx.android.synthetic.main.activity_remit_detail.*

class RemitDetailActivity : BaseVmActivity<RemitViewModel>() {

    override fun viewModelClass(): Class<RemitViewModel> {
        return RemitViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.activity_remit_detail
    }

    override fun initView() {
        super.initView()
        tv_header.text = "打款详情"
        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        super.initData()
        // Both extras are required; if either is missing, the non-null assertion throws before any
        // request is made.
        mViewModel.getRemitDetail(intent.getStringExtra("userId")!!, intent.getStringExtra("remitId")!!)
    }

    override fun observe() {
        super.observe()
        mViewModel.loadingState.observe(this, Observer {
            if (it) {
                showLoading()
            } else {
                dismissLoading()
            }
        })
        mViewModel.mRemitDetail.observe(this, Observer {
            // Status "2" means failure and "1" means success. Any other value, including null,
            // falls to the in-progress branch.
            when (it.settleStatus) {
                "2" -> {
                    // Failure is the only case that shows the reason rows. The other branches hide
                    // them again, so a later update with a different status does not leave a stale
                    // reason on screen.
                    tv_failreson.visibility = View.VISIBLE
                    tv_failreson_title.visibility = View.VISIBLE
                    tv_failreson.text = it.failureReason
                    tv_remind.text = "温馨提示: 打款失败系统会在下个结算日, 重新打款, 如果依然没有到账, 请联系客服查询原因！"
                    iv_state.setImageResource(R.drawable.remit_fail)
                }
                "1" -> {
                    tv_failreson.visibility = View.GONE
                    tv_failreson_title.visibility = View.GONE
                    tv_remind.text = "温馨提示: 打款成功! 具体到账时间以银行入账时间为准！"
                    iv_state.setImageResource(R.drawable.remit_success)
                }
                else -> {
                    tv_failreson.visibility = View.GONE
                    tv_failreson_title.visibility = View.GONE
                    tv_remind.text = "温馨提示：结算卡所属银行不同，具体到账时间以收款银行入账时间为准，如超过24小时未到账请联系客服查询原因。"
                    iv_state.setImageResource(R.drawable.remiting_logo)
                }
            }
            // The status label comes from the shared helper rather than from the branch above, so
            // the label and the icon are chosen separately from the same code.
            tv_state.text = getRemitState(it.settleStatus)
            tv_money.text = it.remitAmount
            tv_merchant_name.text = it.userName
            tv_acount_name.text = it.settleAcntNm
            tv_card.text = it.settleCardNo
            tv_time.text = it.remitTime
            tv_ordernum.text = it.remitOrderNo
            tv_remark.text = it.remark
        })
    }
}
