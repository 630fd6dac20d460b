/*
 * Shows an operations dashboard with four entries that open the analysis, ranking, warning and
 * remittance screens, plus a funnel chart of merchant and trade counts. Both pull-to-refresh and
 * initData call getStatistics on OperationFragmentViewModel. Its refreshStatus closes the refresh
 * header, and its mStatisticsData fills the funnel. The observers reach views through view!!, so
 * they depend on the fragment's view existing when values arrive.
 */
package com.alvavo.dailypayagent.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.act.operation.AnalysisActivity
import com.alvavo.dailypayagent.act.operation.MerchantRankingActivity
import com.alvavo.dailypayagent.act.operation.MerchantWarningActivity
import com.alvavo.dailypayagent.act.operation.RemitListActivity
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmFragment
import com.alvavo.dailypayagent.common.view.FunnelView
import com.alvavo.dailypayagent.viewmodel.OperationFragmentViewModel

class OperationFragment : BaseVmFragment<OperationFragmentViewModel>() {

    companion object {
        fun getInstance(): OperationFragment {
            return OperationFragment()
        }
    }

    override fun viewModelClass(): Class<OperationFragmentViewModel> {
        return OperationFragmentViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_operation
    }


    override fun initView() {
        super.initView()
        view!!.run {
            // Top padding is the status bar height plus 8dp so the title sits below the status
            // bar; bottom padding is 8dp.
            findViewById<TextView>(R.id.tv_person_title).setPadding(0, BarUtils.getStatusBarHeight() + SizeUtils.dp2px(8f), 0, SizeUtils.dp2px(8f))
            findViewById<TextView>(R.id.tv_analysis).setOnClickListener {
                ActivityManager.start(AnalysisActivity::class.java)
            }
            findViewById<TextView>(R.id.tv_merchant_ranking).setOnClickListener {
                ActivityManager.start(MerchantRankingActivity::class.java)
            }
            findViewById<TextView>(R.id.tv_merchant_warning).setOnClickListener {
                ActivityManager.start(MerchantWarningActivity::class.java)
            }
            findViewById<TextView>(R.id.tv_remit_list).setOnClickListener {
                ActivityManager.start(RemitListActivity::class.java)
            }

            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
                // Refresh reuses initData, so pulling down sends the same statistics request as
                // the first load.
                initData()
            }
        }
    }

    override fun initData() {
        super.initData()
        mViewModel.getStatistics()
    }

    override fun observe() {
        super.observe()

        mViewModel.run {
            refreshStatus.observe(this@OperationFragment, Observer {

                // it is the success flag passed to finishRefresh.
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(it)
            })

            mStatisticsData.observe(this@OperationFragment, Observer {
                // The five counts go in a fixed order: total merchants, all trades, 30-day trades,
                // 7-day trades and today's trades.
                view!!.findViewById<FunnelView>(R.id.funnelview).setData(arrayListOf(it.totalMerchantCount,
                        it.tradeCount,
                        it.thirtyDayTradeCount,
                        it.sevenDayTradeCount,
                        it.todayTradeCount))
            })

        }
    }

}
