/*
 * Shows a paged list of transaction records with a summary of total amount and count, filtered by
 * a BaseScreeModel. initView wires the views and listeners, initData shows loading and asks the
 * view model for the first page, and observe turns the view model's LiveData into adapter, refresh
 * and summary updates. When started with a nonzero MerchantId, the filter comes from the intent
 * and the filter controls are hidden. Otherwise tapping the date range opens
 * TransactionScreenActivity, and a result replaces the filter and reloads the list.
 */
package com.alvavo.dailypayagent.act.data

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.TransitionListAdapter
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.model.BaseScreeModel
import com.alvavo.dailypayagent.model.reslut.TransRecord
import com.alvavo.dailypayagent.viewmodel.TransitionListViewModel

class TransitionListActivity : BaseVmActivity<TransitionListViewModel>() {


    /**
     * Created in initView; it also supplies loadMoreModule, so nothing may touch either before
     * initView runs.
     */
    private lateinit var myAdapter: TransitionListAdapter

    //适配器加载更多模块
    private lateinit var loadMoreModule: BaseLoadMoreModule


    /**
     * Current filter. Refresh, load-more and reload all read this var when they fire, so replacing
     * it changes every later request.
     */
    private var screeModel: BaseScreeModel = BaseScreeModel()

    override fun layoutRes(): Int {
        return R.layout.activity_transition_list
    }

    override fun viewModelClass(): Class<TransitionListViewModel> {
        return TransitionListViewModel::class.java
    }

    override fun initView() {
        super.initView()

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }

        ImmersionBar.with(this)
            .statusBarColor(Constant.countColor, 0f)
            .statusBarDarkFont(false, 0.2f)
            .init()

        // A nonzero MerchantId means the list is scoped to one merchant, so the filter is read
        // from the intent instead of the default model.
        if (intent.getIntExtra("MerchantId", 0) != 0) {
            screeModel = Gson().fromJson(
                intent.getStringExtra("screeModel"),
                BaseScreeModel::class.java
            )
            updateTitle()
            // Set after parsing, so the intent's MerchantId overrides any user value in the JSON.
            screeModel.user = intent.getIntExtra("MerchantId", 0).toString()
            findViewById<AppCompatTextView>(R.id.tv_screen).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_screen_title).visibility = View.GONE

        }

        // Shows the range as start, the separator 至, then end.
        findViewById<AppCompatTextView>(R.id.tv_screen).text =
            "${screeModel.startTime}至${screeModel.endTime}"

        findViewById<AppCompatTextView>(R.id.tv_screen).setOnClickListener {


            val intent = Intent(this, TransactionScreenActivity::class.java)

            // Hands the current filter to the filter screen so it can start from the present
            // values.
            intent.putExtra("screeData", screeModel)
            intent.putExtra("Activity", "TransitionListActivity")

            // Request code 20 is the only one onActivityResult acts on.
            startActivityForResult(intent, 20)

        }




        myAdapter = TransitionListAdapter(R.layout.item_transition_list).apply {
            setOnItemClickListener { adapter, _, position ->

                val intent = Intent(this@TransitionListActivity, OrderDetailSuccesActivity::class.java)

                // The adapter's data is cast to TransRecord; only its orderNo is passed to the
                // detail screen.
                intent.putExtra("orderNo", (adapter.data[position] as TransRecord).orderNo)

                startActivity(intent)
            }
        }

        loadMoreModule = myAdapter.loadMoreModule

        //加载更多
        loadMoreModule.setOnLoadMoreListener { mViewModel.loadMoreData(screeModel) }

        //刷新
        findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {

            mViewModel.refreshData(screeModel)

        }



        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter

        //重新加载
        findViewById<Button>(R.id.btnReload).setOnClickListener {
            mViewModel.refreshData(screeModel)
        }
    }


    override fun initData() {
        super.initData()
        showLoading()
        // First page load. The loading dialog is dismissed by the refreshStatus observer.
        mViewModel.refreshData(screeModel)

    }

    override fun observe() {
        super.observe()

        mViewModel.apply {

            //数据概述
            summaryData.observe(this@TransitionListActivity) {
                // A null summary leaves the previous numbers on screen.
                it ?: return@observe
                findViewById<AppCompatTextView>(R.id.tv_realmoney).text = todoublelite(it.netreceipt)
                findViewById<AppCompatTextView>(R.id.tv_count).text =
                    it.transTotal.toString()
            }
            //是否空数据
            emptyStatus.observe(this@TransitionListActivity) { myAdapter.setEmptyView(R.layout.empty_normal) }
            //刷新状态
            refreshStatus.observe(this@TransitionListActivity) {
                dismissLoading()
                // Ends the pull-to-refresh animation, passing the emitted flag to finishRefresh.
                findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(it)
            }
            //数据列表
            merchantsList.observe(this@TransitionListActivity) { myAdapter.setNewInstance(it) }
            //加载更多状态
            loadMoreStatus.observe(this@TransitionListActivity) {
                // Statuses other than these three leave the load-more footer unchanged.
                when (it) {
                    LoadMoreStatus.COMPLETED -> loadMoreModule.loadMoreComplete()
                    LoadMoreStatus.ERROR -> loadMoreModule.loadMoreFail()
                    LoadMoreStatus.END -> loadMoreModule.loadMoreEnd()
                    else -> {}
                }
            }

            reloadStatus.observe(this@TransitionListActivity) {
                findViewById<View>(R.id.reloadView).isVisible = it

            }
        }
    }

    //配置结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Acts only when request 20 returns result 30; any other pair keeps the old filter.
        if (requestCode == 20 && resultCode == 30) {
            screeModel = Gson().fromJson(
                data?.getStringExtra("screeModel"),
                BaseScreeModel::class.java
            )
            findViewById<AppCompatTextView>(R.id.tv_screen).text =
                "${screeModel.startTime}至${screeModel.endTime}"
            // Titles follow the new transState. For example, 7 switches both labels to the refund
            // wording.
            updateTitle()
            showLoading()
            mViewModel.refreshData(screeModel)
        }

    }

    private fun updateTitle() {
        // Only 0, 7 and 10 have titles. Any other transState leaves the labels as they were.
        when (screeModel.transState) {
            0 -> {
                findViewById<AppCompatTextView>(R.id.tv_realmoney_title).text = "净收款金额(元)"
                findViewById<AppCompatTextView>(R.id.tv_count_title).text = "交易笔数(笔)"
            }
            7 -> {
                findViewById<AppCompatTextView>(R.id.tv_realmoney_title).text = "实退金额(元)"
                findViewById<AppCompatTextView>(R.id.tv_count_title).text = "退款笔数(笔)"
            }
            10 -> {
                findViewById<AppCompatTextView>(R.id.tv_realmoney_title).text = "实收金额(元)"
                findViewById<AppCompatTextView>(R.id.tv_count_title).text = "收款笔数(笔)"
            }
        }
    }
}
