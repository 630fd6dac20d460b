/*
 * Shows a pull-to-refresh, paged list for the user ID received in the "UserId" intent extra,
 * backed by CashViewModel. Every path that reloads the list sends the same mUserId to refresh: the
 * first load, a pull, the reload button and a CASH_UPDATED bus event. The view model reports back
 * through LiveData observed here. List data replaces the adapter contents, refresh status ends the
 * spinner and loading dialog, and load-more status drives the adapter's paging footer. Tapping an
 * item or the header action opens another screen that carries the user ID along.
 */
package com.alvavo.dailypayagent.act.home

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.CashListAdapter
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.CASH_UPDATED
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.model.reslut.CashLitBean
import com.alvavo.dailypayagent.viewmodel.CashViewModel

class CashManagerActivity : BaseVmActivity<CashViewModel>() {

    private lateinit var myAdapter: CashListAdapter
    private lateinit var loadMoreModule: BaseLoadMoreModule

    /**
     * Assigned only from the intent extra and passed to every refresh, load-more and screen
     * launch, so callers must supply "UserId" before any of these run.
     */
    private lateinit var mUserId: String

    override fun viewModelClass() = CashViewModel::class.java

    override fun layoutRes(): Int = R.layout.activity_store_manage

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text = "收银员管理"
        findViewById<TextView>(R.id.tv_more).text = "新增收银员"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // If the extra is missing the property stays unassigned, and any later read of it throws
        // UninitializedPropertyAccessException.
        intent.getStringExtra("UserId")?.let { mUserId = it }
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            val param = mapOf(Pair("UserId", mUserId))
            ActivityManager.start(CashEditActivity::class.java, param)
        }
        myAdapter = CashListAdapter()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            mViewModel.refresh(mUserId)
        }
        myAdapter.setOnItemClickListener { adapter, view, position ->
            val model = adapter.data[position] as CashLitBean
            val param = mapOf(Pair("CashId", model.cashID), Pair("UserId", mUserId))
            ActivityManager.start(CashDetailActivity::class.java, param)
        }
        val recyclerview = findViewById<RecyclerView>(R.id.recyclerview)
        // Inflated with the RecyclerView's parent only to resolve layout params (attachToRoot is
        // false); the adapter then attaches it as the header.
        myAdapter.addHeaderView(layoutInflater.inflate(R.layout.item_10dp_header, recyclerview.parent as ViewGroup, false))
        loadMoreModule = myAdapter.loadMoreModule
        // Fired by the adapter when the user scrolls to the footer; the outcome comes back through
        // loadMoreStatus.
        loadMoreModule.setOnLoadMoreListener {
            mViewModel.loadMoreRecord(mUserId)
        }
        recyclerview.adapter = myAdapter

        findViewById<Button>(R.id.btnReload).setOnClickListener {
            showLoading()
            mViewModel.refresh(mUserId)
        }
    }

    override fun initData() {
        super.initData()
        showLoading()
        // The loading dialog shown here stays up until refreshStatus emits, whether the request
        // succeeds or fails.
        mViewModel.refresh(mUserId)
    }

    override fun observe() {
        super.observe()
        mViewModel.cashList.observe(this) {
            // The cast requires the emitted value to be a MutableList at runtime; setNewInstance
            // replaces the whole adapter data set.
            myAdapter.setNewInstance(it as MutableList<CashLitBean>)
        }
        mViewModel.refreshStatus.observe(this) {
            dismissLoading()
            // The Boolean marks success or failure, and SmartRefreshLayout ends the pull animation
            // accordingly.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(it)
        }
        mViewModel.emptyStatus.observe(this) {
            // The emitted value is ignored, so any emission installs the empty layout.
            myAdapter.setEmptyView(R.layout.empty_normal)
        }
        mViewModel.loadMoreStatus.observe(this) {
            when (it) {
                LoadMoreStatus.COMPLETED -> loadMoreModule.loadMoreComplete()
                LoadMoreStatus.ERROR -> loadMoreModule.loadMoreFail()
                // Passing false keeps the end-of-list footer visible instead of hiding it.
                LoadMoreStatus.END -> loadMoreModule.loadMoreEnd(false)
                else -> {}
            }
        }
        mViewModel.reloadStatus.observe(this) {
            // True shows the reload panel and false removes it from layout.
            findViewById<View>(R.id.reloadView).visibility = if (it) View.VISIBLE else View.GONE
        }
        // Reload the list whenever a cashier is added or edited elsewhere
        LiveEventBus.get(CASH_UPDATED, Boolean::class.java).observe(this) {
            mViewModel.refresh(mUserId)
        }
    }
}
