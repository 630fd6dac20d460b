/*
 * Shows a paged list of stores for the user ID passed in the launching intent, with
 * pull-to-refresh, load-more paging, an empty view and a reload panel. Every list request goes
 * through the view model using the user ID. The observers in observe() turn its LiveData back into
 * adapter and refresh-layout updates. Tapping the header action or a row opens the edit or detail
 * screen with the same user ID. A STORE_UPDATED event on the event bus triggers a fresh reload.
 */
package com.alvavo.dailypayagent.act.home

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.StoreListAdapter
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.common.STORE_UPDATED
import com.alvavo.dailypayagent.model.reslut.StoreLitBean
import com.alvavo.dailypayagent.viewmodel.StoreViewModel

class StoreManagerActivity : BaseVmActivity<StoreViewModel>() {
    private lateinit var mUserId: String
    private lateinit var myAdapter: StoreListAdapter
    private lateinit var loadMoreModule: BaseLoadMoreModule
    override fun viewModelClass(): Class<StoreViewModel> =
        StoreViewModel::class.java

    override fun layoutRes(): Int = R.layout.activity_store_manage

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text = "门店管理"
        findViewById<TextView>(R.id.tv_more).text = "新增门店"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }
        // mUserId is assigned only when the intent carries a "UserId" extra; any later access
        // without one throws UninitializedPropertyAccessException, so this screen must be started
        // with that extra.
        intent.getStringExtra("UserId")?.let { mUserId = it }
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            ActivityManager.start(
                StoreEditActivity::class.java,
                mapOf("UserId" to mUserId)
            )
        }

        myAdapter = StoreListAdapter()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            mViewModel.refresh(mUserId)
        }
        myAdapter.setOnItemClickListener { adapter, _, position ->
            val storeBean = adapter.data[position] as StoreLitBean
            ActivityManager.start(
                StoreDetailActivity::class.java,
                mapOf("StoreId" to storeBean.storesId, "UserId" to mUserId)
            )
        }
        // The RecyclerView's parent is passed only to give the header proper layout params;
        // attachToRoot is false so the adapter can add the view itself.
        myAdapter.addHeaderView(layoutInflater.inflate(R.layout.item_10dp_header, findViewById<RecyclerView>(R.id.recyclerview).parent as ViewGroup, false))
        loadMoreModule = myAdapter.loadMoreModule
        loadMoreModule.setOnLoadMoreListener { mViewModel.loadMoreRecord(mUserId) }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
        findViewById<Button>(R.id.btnReload).setOnClickListener {
            showLoading()
            mViewModel.refresh(mUserId)
        }
    }

    override fun initData() {
        super.initData()
        // This loading indicator stays up until refreshStatus emits and dismissLoading runs.
        showLoading()
        mViewModel.refresh(mUserId)
    }

    override fun observe() {
        super.observe()
        mViewModel.apply {
            storesList.observe(this@StoreManagerActivity) {
                // Each emitted list replaces the adapter's whole data set rather than appending to
                // it.
                myAdapter.setNewInstance(it)
            }
            refreshStatus.observe(this@StoreManagerActivity) {
                dismissLoading()
                // The emitted boolean is passed on as the refresh result, so the header shows
                // success or failure.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(it)
            }
            emptyStatus.observe(this@StoreManagerActivity) {
                myAdapter.setEmptyView(R.layout.empty_normal)
            }
            loadMoreStatus.observe(this@StoreManagerActivity) {
                // Statuses other than these three leave the load-more footer unchanged.
                when (it) {
                    LoadMoreStatus.COMPLETED -> loadMoreModule.loadMoreComplete()
                    LoadMoreStatus.ERROR -> loadMoreModule.loadMoreFail()
                    LoadMoreStatus.END -> loadMoreModule.loadMoreEnd(false)
                    else -> {}
                }
            }
            reloadStatus.observe(this@StoreManagerActivity) {
                findViewById<View>(R.id.reloadView).isVisible = it
            }
        }
        // The observer is bound to this activity's lifecycle, so the list only reloads while the
        // screen is alive.
        LiveEventBus.get(STORE_UPDATED, Boolean::class.java).observe(this) {
            mViewModel.refresh(mUserId)
        }
    }
}
