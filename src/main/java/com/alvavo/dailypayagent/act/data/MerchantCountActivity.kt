/*
 * Shows transaction totals per merchant for a date range. It has a summary line, pull-to-refresh,
 * paged loading and a filter screen. One filter object, screeModel, is shared by every refresh,
 * load-more and item click, and each reads it when it runs. The filter screen returns a new filter
 * as JSON, which replaces the old one, relabels the columns and reloads. Each view-model LiveData
 * drives one part of the UI: the totals, the list, the refresh state, the load-more state, the
 * empty view and the reload panel.
 */
package com.alvavo.dailypayagent.act.data

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.MerchantCountAdapter
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.model.BaseScreeModel
import com.alvavo.dailypayagent.model.reslut.MerchantStats
import com.alvavo.dailypayagent.viewmodel.MerchantCountViewModel

class MerchantCountActivity : BaseVmActivity<MerchantCountViewModel>() {
    private lateinit var myAdapter: MerchantCountAdapter
    private lateinit var loadMoreModule: BaseLoadMoreModule
    /**
     * Starts as a default BaseScreeModel and is only ever replaced whole, by the filter result;
     * listeners read the property at call time, so they always use the latest filter.
     */
    private var screeModel = BaseScreeModel()
    override fun viewModelClass(): Class<MerchantCountViewModel> {
        return MerchantCountViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.activity_merchant_count
    }

    override fun initView() {
        super.initView()
        ImmersionBar.with(this).statusBarColor(
            Constant.countColor,
            0f
        ).statusBarDarkFont(false, 0.2f).init()
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }

        // The label shows the start and end times joined by "至", and is rewritten in the same form
        // after each filter result.
        findViewById<AppCompatTextView>(R.id.tv_screen).text =
            screeModel.startTime + "至" + screeModel.endTime

        findViewById<AppCompatTextView>(R.id.tv_screen).setOnClickListener {
            var intent = Intent(this, TransactionScreenActivity::class.java)
            // The filter goes out as an object extra but must come back as a JSON string under
            // "screeModel". Request code 20 is the one onActivityResult checks for.
            intent.putExtra("screeData", screeModel)
            intent.putExtra("Activity", "MerchantCountActivity")
            startActivityForResult(intent, 20)
        }

        myAdapter = MerchantCountAdapter(R.layout.item_merchant_count)

        // The detail screen gets the current filter as JSON plus the tapped row's merchantId; the
        // cast expects every adapter item to be a MerchantStats.
        myAdapter.setOnItemClickListener { adapter, view, position ->
            val intent =
                Intent(this, TransitionListActivity::class.java)
            intent.putExtra("screeModel", Gson().toJson(screeModel))
            intent.putExtra("MerchantId", (adapter.data[position] as MerchantStats).merchantId)
            startActivity(intent)
        }

        // Kept in a field so the loadMoreStatus observer can report each page's outcome back to
        // the same module.
        loadMoreModule = myAdapter.loadMoreModule

        // Pull-to-refresh and the reload button call refreshData without showLoading, unlike
        // initData and the filter result.
        findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            mViewModel.refreshData(screeModel)
        }
        loadMoreModule.setOnLoadMoreListener {
            mViewModel.loadMoreData(screeModel)
        }

        findViewById<RecyclerView>(R.id.recyclerview).apply {
            adapter = myAdapter
        }

        findViewById<Button>(R.id.btnReload).setOnClickListener {
            mViewModel.refreshData(screeModel)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 20 with result code 30 is handled; any other result leaves the current
        // filter and titles as they are.
        if (requestCode == 20 && resultCode == 30) {
            screeModel = Gson().fromJson(data?.getStringExtra("screeModel"), BaseScreeModel::class.java)
            findViewById<AppCompatTextView>(R.id.tv_screen).text =
                screeModel.startTime + "至" + screeModel.endTime

            // Column titles follow the selected transaction state
            when (screeModel.transState) {
                7 -> {
                    findViewById<AppCompatTextView>(R.id.tv_realmoney_title).text = "实退金额(元)"
                    findViewById<AppCompatTextView>(R.id.tv_count_title).text = "退款笔数(笔)"
                    findViewById<AppCompatTextView>(R.id.tv_mechant_money).text = "实退金额"
                    findViewById<AppCompatTextView>(R.id.tv_mechant_count).text = "退款笔数"
                }
                0 -> {
                    findViewById<AppCompatTextView>(R.id.tv_realmoney_title).text = "净收款金额(元)"
                    findViewById<AppCompatTextView>(R.id.tv_count_title).text = "交易笔数(笔)"
                    findViewById<AppCompatTextView>(R.id.tv_mechant_money).text = "净收金额"
                    findViewById<AppCompatTextView>(R.id.tv_mechant_count).text = "交易笔数"
                }
                10 -> {
                    findViewById<AppCompatTextView>(R.id.tv_realmoney_title).text = "实收金额(元)"
                    findViewById<AppCompatTextView>(R.id.tv_count_title).text = "收款笔数(笔)"
                    findViewById<AppCompatTextView>(R.id.tv_mechant_money).text = "实收金额"
                    findViewById<AppCompatTextView>(R.id.tv_mechant_count).text = "收款笔数"
                }
            }

            // The loading indicator shown here is dismissed by the refreshStatus observer when the
            // refresh finishes.
            showLoading()
            mViewModel.refreshData(screeModel)
        }
    }

    override fun initData() {
        super.initData()
        showLoading()
        mViewModel.refreshData(screeModel)
    }

    override fun observe() {
        super.observe()
        mViewModel.summaryData.observe(this, Observer {
            findViewById<AppCompatTextView>(R.id.tv_realmoney).text = todoublelite(it.netreceipt)
            findViewById<AppCompatTextView>(R.id.tv_count).text = it.transTotal.toString()
        })
        mViewModel.emptyStatus.observe(this, Observer {
            // The emitted value is not read; any emission sets the empty layout.
            myAdapter.setEmptyView(R.layout.empty_normal)
        })
        mViewModel.refreshStatus.observe(this, Observer {
            dismissLoading()
            // The emitted Boolean is passed as the refresh-success flag, and dismissLoading closes
            // the indicator opened by initData or a filter change.
            findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(it)
        })
        mViewModel.merchantsList.observe(this, Observer {
            // Replaces the adapter's whole list with the emitted one rather than appending to it.
            myAdapter.setNewInstance(it)
        })
        mViewModel.loadMoreStatus.observe(this, Observer {
            when (it) {
                // Other status values do nothing to the load-more module.
                LoadMoreStatus.COMPLETED -> loadMoreModule.loadMoreComplete()
                LoadMoreStatus.ERROR -> loadMoreModule.loadMoreFail()
                LoadMoreStatus.END -> loadMoreModule.loadMoreEnd()
            }
        })
        mViewModel.reloadStatus.observe(this, Observer {
            // The panel is shown on true and hidden on false; its btnReload runs refreshData with
            // the current filter.
            findViewById<View>(R.id.reloadView).visibility = if (it) View.VISIBLE else View.GONE
        })
    }
}
