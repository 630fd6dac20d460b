/*
 * Shows the default merchant rates in two disabled fields and lets agents open UpdateRateActivity
 * to change them. initData requests the rates through getdefaultRate. The mDefaultRate observer
 * fills both fields as percentages and binds the save button to those values. A RATE_UPDATED event
 * triggers the same request again, so the fields show new values after an update.
 */
package com.alvavo.dailypayagent.act.person

import android.view.View

import com.jeremyliao.liveeventbus.LiveEventBus
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.RATE_UPDATED
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.viewmodel.AllRateViewModel
import kotlinx.android.synthetic.main.activity_default_rate.*

class ContractDefaultRateActivity : BaseVmActivity<AllRateViewModel>() {
    override fun viewModelClass(): Class<AllRateViewModel> = AllRateViewModel::class.java
    override fun layoutRes(): Int = R.layout.activity_default_rate

    override fun initView() {
        super.initView()
        tv_header.setText("商户默认费率")
        iv_back.setOnClickListener { finish() }
        // Only this branch changes the button's visibility, so it is made visible just for agents.
        if (UserInfoStore.isAgent())
            bt_save.visibility = View.VISIBLE
        tv_wx_rate.isEnabled = false
        tv_ali_rate.isEnabled =false
    }

    override fun initData() {
        super.initData()
        mViewModel.getdefaultRate()
    }

    override fun observe() {
        super.observe()
        mViewModel.mDefaultRate.observe(this, { result ->
            result ?: return@observe
            tv_wx_rate.setText(todoublelite(result.wxRate*100))
            tv_ali_rate.setText(todoublelite(result.aliRate*100))
            // The listener is set again on every emission, so it always passes the latest rates,
            // scaled the same way, as mWxRate and mAliRate.
            bt_save.setOnClickListener {
                ActivityManager.start(UpdateRateActivity::class.java, mapOf("mWxRate" to todoublelite( result.wxRate*100),"mAliRate" to todoublelite( result.aliRate*100)))
            }
        })
        // The posted Boolean is ignored; any event just refetches.
        LiveEventBus.get(RATE_UPDATED, Boolean::class.java).observe(this, {
            mViewModel.getdefaultRate()
        })

    }
}
