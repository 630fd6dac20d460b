/*
 * Shows today's merchant statistics and links to four detail screens. initData shows a loading
 * indicator and asks the view model to refresh. Pull-to-refresh asks for the same refresh. Results
 * come back through two LiveData streams watched in observe: todayStatsData fills the three
 * figures, and refreshStatus closes the loading indicator and the swipe refresh. The loading
 * indicator shown in initData is dismissed only when refreshStatus emits.
 */
package com.alvavo.dailypayagent.fragment

import androidx.lifecycle.Observer
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.act.data.DataSummaryActivity
import com.alvavo.dailypayagent.act.data.MerchantCountActivity
import com.alvavo.dailypayagent.act.data.SalsmanCountListActivity
import com.alvavo.dailypayagent.act.data.TransitionListActivity
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmFragment
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.viewmodel.DataFragmentViewModel
import kotlinx.android.synthetic.main.fragment_data.view.*

class DataFragment : BaseVmFragment<DataFragmentViewModel>() {

    override fun viewModelClass(): Class<DataFragmentViewModel> = DataFragmentViewModel::class.java

    override fun layoutRes(): Int = R.layout.fragment_data

    override fun initData() {
        super.initData()
        showLoading()
        mViewModel.refreshData()
    }

    override fun initView() {
        super.initView()
        with(requireView()) {
            // Top padding adds the status bar height to 8dp so the title sits below the status
            // bar.
            tv_person_title.setPadding(0, BarUtils.getStatusBarHeight() + SizeUtils.dp2px(8F), 0, SizeUtils.dp2px(8F))
            tv_data_summary.setOnClickListener { ActivityManager.start(DataSummaryActivity::class.java) }
            tv_merchant_count.setOnClickListener { ActivityManager.start(MerchantCountActivity::class.java) }
            transition_list.setOnClickListener { ActivityManager.start(TransitionListActivity::class.java) }
            salesman_list.setOnClickListener { ActivityManager.start(SalsmanCountListActivity::class.java) }

            swipeLayout.setOnRefreshListener { mViewModel.refreshData() }
        }
    }

    override fun observe() {
        super.observe()
        with(mViewModel) {
            // Observers are tied to the fragment's lifecycle. A null value leaves the previous
            // figures on screen.
            todayStatsData.observe(this@DataFragment, Observer { todayStatsData ->
                if (todayStatsData == null) return@Observer
                requireView().tv_add_merchant.text = todayStatsData.todayNewly.toString()
                requireView().tv_transaction_merchant.text = todayStatsData.todayTrans.toString()
                requireView().tv_receipt.text = todoublelite(todayStatsData.todayNetReceipt)
            })
            refreshStatus.observe(this@DataFragment, Observer {
                // Dismisses the loading indicator and passes the emitted value to finishRefresh,
                // so both the first load and pull-to-refresh end here.
                dismissLoading()
                requireView().swipeLayout.finishRefresh(it)
            })
        }
    }


    companion object {
        /**
         * Creates a new fragment on every call and sets no arguments.
         */
        fun getInstance(): DataFragment {
            return DataFragment()
        }
    }
}
