/*
 * Shows the merchant's contract rates as tabs. initData calls getMerchantRate, and when
 * mContractRate emits a non-null list, one TabFragment is built per entry and bound with the view
 * pager to the tab layout.
 */
package com.alvavo.dailypayagent.act.person

import androidx.fragment.app.Fragment

import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.fragment.TabFragment
import com.alvavo.dailypayagent.viewmodel.AllRateViewModel
import kotlinx.android.synthetic.main.activity_contract_rate.*

class ContractRateActivity : BaseVmActivity<AllRateViewModel>() {
    override fun layoutRes(): Int = R.layout.activity_contract_rate
    override fun viewModelClass(): Class<AllRateViewModel> = AllRateViewModel::class.java
    override fun initView() {
        super.initView()
        tv_header.setText("签约费率")
        iv_back.setOnClickListener { finish() }
    }

    override fun initData() {
        super.initData()
        mViewModel.getMerchantRate()
    }
    override fun observe() {
        super.observe()
        mViewModel.mContractRate.observe(this, {
            // A null emission is skipped and leaves any existing tabs untouched.
            it ?: return@observe
            val fmList = ArrayList<Fragment>()
            for (rate in it){
                fmList.add(TabFragment.newInstance(rate,0))
            }
            // The two titles are matched to fragments by position, so the list's first entry
            // appears under the first title and its second entry under the second.
            tablayout.setViewPager(viewpager, arrayOf("D1银行结算", "D0官方结算"),this,fmList)

        })
    }
}
