/*
 * Shows one cashier's details, loaded through CashViewModel for the id in the "CashId" extra.
 * initView stores the id and sets up the header. initData starts loading and asks the view model
 * for the detail. observe fills the views when cashDetail emits and adds an edit action that opens
 * CashEditActivity.
 */
package com.alvavo.dailypayagent.act.home

import android.view.View

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ObjectUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.util.getCashType
import com.alvavo.dailypayagent.viewmodel.CashViewModel
import kotlinx.android.synthetic.main.activity_cash_detail.*

class CashDetailActivity : BaseVmActivity<CashViewModel>() {
    // If the "CashId" extra is missing this is never assigned, and reading it in initData then
    // throws UninitializedPropertyAccessException.
    private lateinit var mCashId: String

    override fun viewModelClass(): Class<CashViewModel> {
        return CashViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.activity_cash_detail
    }

    override fun initView() {
        super.initView()
        tv_header.text = "收银员A"
        tv_more.text = "编辑"
        iv_back.setOnClickListener {
            finish()
        }
        intent.getStringExtra("CashId")?.let {
            mCashId = it
        }
    }

    override fun initData() {
        super.initData()
        showLoading()
        // The loading indicator shown here is dismissed only in the cashDetail observer, so it
        // stays up until the LiveData emits.
        mViewModel.getCashDetail(mCashId)
    }

    override fun observe() {
        super.observe()
        mViewModel.cashDetail.observe(this, Observer {
            // A null emission skips all view updates and the edit listener, but still reaches
            // dismissLoading below.
            it?.let { cash ->
                tv_belong_to_store.text = cash.storeName
                tv_account_type.text = getCashType(cash.cashType)
                et_cash_name.text = cash.cashierName
                et_cash_id.text = cash.cashierId
                et_login_pwd.text = cash.password
                et_refund_pwd.text = cash.refundPassword
                // The refund password field, its title and its divider are shown or hidden
                // together from the single isRefund flag.
                et_refund_pwd.visibility = if (cash.isRefund) View.VISIBLE else View.GONE
                tv_refund_pwd_title.visibility = if (cash.isRefund) View.VISIBLE else View.GONE
                view_refund.visibility = if (cash.isRefund) View.VISIBLE else View.GONE
                tv_refund.text = if (cash.isRefund) "有" else "无"
                // An empty avatar loads the default drawable directly. A non-empty one gets 5dp
                // rounded corners and falls back to the same drawable on error.
                if (ObjectUtils.isEmpty(cash.avator)) {
                    Glide.with(this).load(R.drawable.cash_default).into(iv_cash_logo)
                } else {
                    Glide.with(this)
                        .load(cash.avator)
                        .transform(RoundedCorners(ConvertUtils.dp2px(5f)))
                        .error(R.drawable.cash_default)
                        .into(iv_cash_logo)
                }
                // The edit action is attached only after detail data arrives, and each emission
                // replaces it with one built from the latest cash. The "UserId" extra is forwarded
                // with !!, so it must be present when the action is tapped.
                tv_more.setOnClickListener {
                    ActivityManager.start(
                        CashEditActivity::class.java,
                        mapOf(
                            "CashId" to mCashId,
                            "UserId" to intent.getStringExtra("UserId")!!,
                            "CashType" to cash.cashType.toString()
                        )
                    )
                }
            }
            // Placed outside the let so the indicator clears whether or not the emission held
            // data.
            dismissLoading()
        })
    }
}
