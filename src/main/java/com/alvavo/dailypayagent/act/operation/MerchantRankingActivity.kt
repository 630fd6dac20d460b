/*
 * Shows a paged ranking of merchants that the user can filter with three drop-down popups: the
 * measure (trade count or net receipts), the sort direction and the time window. Each popup choice
 * stores an id in mState, mSort or mTime, updates its header label and calls refresh, which turns
 * those ids into query arguments for RankingViewModel. The view model answers through LiveData
 * watched in observe, which ends the loading and pull-to-refresh indicators, replaces the list,
 * drives the adapter's load-more footer and swaps between the list and a reload panel. myAdapter
 * and loadMoreModule are lateinit and set in initView, so an observer that fires before initView
 * runs would throw.
 */
package com.alvavo.dailypayagent.act.operation

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.DropDowmnAdapter
import com.alvavo.dailypayagent.adapter.RankingListAdapter
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.common.dialog.CustomPopWindow
import com.alvavo.dailypayagent.common.util.setDrawableRight
import com.alvavo.dailypayagent.common.view.DrawableCenterTextView
import com.alvavo.dailypayagent.model.DropDowmnBean
import com.alvavo.dailypayagent.viewmodel.RankingViewModel

class MerchantRankingActivity : BaseVmActivity<RankingViewModel>() {

    override fun viewModelClass() = RankingViewModel::class.java
    override fun layoutRes() = R.layout.activity_merchant_ranking
    private lateinit var myAdapter: RankingListAdapter
    /**
     * Id of the chosen time entry, from 1 to 4, passed to the view model unchanged; it starts at 1
     * to match the preselected first entry of timeList.
     */
    private var mTime = 1
    /**
     * 0 maps to "TradeCount" and any other value to "NetReceipt" when a query is built.
     */
    private var mState = 0
    /**
     * 0 maps to "DESC" and any other value to "ASC" when a query is built.
     */
    private var mSort = 0
    private lateinit var loadMoreModule: BaseLoadMoreModule
    var timePopWindow: CustomPopWindow? = null
    var sortPopWindow: CustomPopWindow? = null
    private var stateTypePopWindow: CustomPopWindow? = null
    private var stateTypeAdapter = DropDowmnAdapter(R.layout.item_dropdown_pop)
    /**
     * The ids here must stay 0 and 1, because mState is compared against 0 to pick the measure;
     * the first entry starts selected to match mState's initial 0.
     */
    private val stateTypeList = arrayListOf(
        DropDowmnBean(0, "交易笔数", true),
        DropDowmnBean(1, "净收款", false),
                               )
    var sortAdapter = DropDowmnAdapter(R.layout.item_dropdown_pop)
    private val sortList = arrayListOf(
        DropDowmnBean(0, "降序", true),
        DropDowmnBean(1, "升序", false),
                              )
    var timeAdapter = DropDowmnAdapter(R.layout.item_dropdown_pop)
    /**
     * Unlike the other lists, these ids start at 1, and mTime forwards them directly as the time
     * argument.
     */
    private val timeList = arrayListOf(
        DropDowmnBean(
            1,
            "昨日", true
                     ),
        DropDowmnBean(
            2,
            "近7日", false
                     ),
        DropDowmnBean(
            3,
            "近30日", false
                     ),
        DropDowmnBean(
            4,
            "近90日", false
                     )
                                      )

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text = "商户排名"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        initScreen()
        findViewById<DrawableCenterTextView>(R.id.tv_type_screen).setOnClickListener {
            showStatePP()
        }
        findViewById<DrawableCenterTextView>(R.id.tv_sort_screen).setOnClickListener {
            showSortPP()
        }
        findViewById<DrawableCenterTextView>(R.id.tv_time_screen).setOnClickListener {
            showTimePP()
        }
        myAdapter = RankingListAdapter()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refresh()
        }
        // Kept in a field so the loadMoreStatus observer can reach the paging calls.
        loadMoreModule = myAdapter.loadMoreModule
        loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Uses the same mapping as refresh, so both must change together; for example
                // mSort 1, mState 1, mTime 3 requests ("ASC", "NetReceipt", 3).
                mViewModel.loadMoreRecord(if(mSort == 0) "DESC" else "ASC", if(mState == 0) "TradeCount" else "NetReceipt", mTime)
            }
        })
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
        // Retries with whatever filters are currently selected.
        findViewById<Button>(R.id.btnReload).setOnClickListener {
            refresh()
        }
    }

    private fun initScreen() {
        // Marks only the tapped row as selected, closes the popup, shows the row's name in the
        // header, stores its id and reloads from the first page.
        stateTypeAdapter.setOnItemClickListener { _, _, position ->
            stateTypeList.forEachIndexed { index, dropDowmnBean ->
                dropDowmnBean.isSelect = position == index
            }
            // A full notify is needed because the previously selected row also loses its flag, not
            // only the tapped one.
            stateTypeAdapter.notifyDataSetChanged()
            stateTypePopWindow?.dissmiss()
            findViewById<DrawableCenterTextView>(R.id.tv_type_screen).text =
                this.stateTypeList[position].name
            mState = this.stateTypeList[position].id
            refresh()
        }
        stateTypeAdapter.setList(stateTypeList)
        sortAdapter.setOnItemClickListener { _, _, position ->
            sortList.forEachIndexed { index, dropDowmnBean ->
                dropDowmnBean.isSelect = position == index
            }
            sortAdapter.notifyDataSetChanged()
            sortPopWindow?.dissmiss()
            findViewById<DrawableCenterTextView>(R.id.tv_sort_screen).text =
                this.sortList[position].name
            mSort = this.sortList[position].id
            refresh()
        }
        sortAdapter.setList(sortList)
        timeAdapter.setOnItemClickListener { _, _, position ->
            findViewById<TextView>(R.id.tv_timeremind).visibility =
                if (position == 0) View.GONE else View.VISIBLE
            findViewById<TextView>(
                R.id.tv_timeremind
                                 ).text = "${this.timeList[position].name}不包含今日数据"
            timeList.forEachIndexed { index, dropDowmnBean ->
                dropDowmnBean.isSelect = position == index
            }
            timeAdapter.notifyDataSetChanged()
            timePopWindow?.dissmiss()
            findViewById<DrawableCenterTextView>(R.id.tv_time_screen).text =
                this.timeList[position].name
            mTime = this.timeList[position].id
            refresh()
        }
        timeAdapter.setList(timeList)
    }

    private fun refresh() {
        // This loading indicator is cleared in the refreshStatus observer.
        showLoading()
        mViewModel.refresh(
            if(mSort == 0) "DESC" else "ASC",
            if(mState == 0) "TradeCount" else "NetReceipt",
            mTime
                          )
    }

    override fun observe() {
        super.observe()
        mViewModel.refreshStatus.observe(this) {
            dismissLoading()
            // Closes both the loading dialog and the pull-down header, so filter-triggered and
            // pull-triggered refreshes end the same way.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(it)
        }
        mViewModel.emptyStatus.observe(this) {
            // Sets the empty layout on each emission; it shows only when the adapter has no data.
            myAdapter.setEmptyView(R.layout.empty_normal)
        }
        mViewModel.mRankingList.observe(this) {
            // Replaces the whole list, which is what a refresh needs as opposed to appending a
            // page.
            myAdapter.setNewInstance(it)
        }
        mViewModel.loadMoreStatus.observe(this) {
            // Any other status leaves the footer as it is.
            when (it) {
                LoadMoreStatus.COMPLETED -> loadMoreModule.loadMoreComplete()
                LoadMoreStatus.ERROR     -> loadMoreModule.loadMoreFail()
                LoadMoreStatus.END       -> loadMoreModule.loadMoreEnd()
                else                     -> {

                }
            }
        }
        mViewModel.reloadStatus.observe(this) {
            // The reload panel and the list are always shown one at a time.
            findViewById<View>(R.id.reloadView).visibility = if (it) View.VISIBLE else View.GONE
            findViewById<View>(R.id.refreshLayout).visibility = if (it) View.GONE else View.VISIBLE
        }
    }

    override fun initData() {
        super.initData()
        refresh()
    }


    private fun showStatePP() {
        // The popup is built on first use and reused afterwards; the adapter is attached only
        // here, and it keeps the selection flags between openings.
        if (null == stateTypePopWindow) {
            stateTypePopWindow = CustomPopWindow.PopupWindowBuilder(this)
                // 监听popwindow的取消
                .setOnDissmissListener {
                    setDrawableRight(
                        this,
                        findViewById<DrawableCenterTextView>(R.id.tv_type_screen),
                        R.drawable.arrow_bottom_serarch
                                    )
                }
                .create()
            stateTypePopWindow?.setAdapter(stateTypeAdapter)
        }
        // The popup drops down under the shared filter row and the header arrow turns upward; the
        // dismiss listener above turns it back down.
        stateTypePopWindow?.showAsDropDown(findViewById(R.id.ll_top_screen))
        setDrawableRight(
            this,
            findViewById<DrawableCenterTextView>(R.id.tv_type_screen),
            R.drawable.arrow_top_serarch
                        )
    }

    /**
     * Same lazy build-and-reuse pattern as showStatePP, using the time adapter and header.
     */
    private fun showTimePP() {
        if (null == timePopWindow) {
            timePopWindow = CustomPopWindow.PopupWindowBuilder(this)
                // 监听popwindow的取消
                .setOnDissmissListener {
                    setDrawableRight(
                        this,
                        findViewById<DrawableCenterTextView>(R.id.tv_time_screen),
                        R.drawable.arrow_bottom_serarch
                                    )
                }
                .create()
            timePopWindow?.setAdapter(timeAdapter)
        }
        timePopWindow?.showAsDropDown(findViewById(R.id.ll_top_screen))
        setDrawableRight(
            this,
            findViewById<DrawableCenterTextView>(R.id.tv_time_screen),
            R.drawable.arrow_top_serarch
                        )
    }

    /**
     * Same lazy build-and-reuse pattern as showStatePP, using the sort adapter and header.
     */
    private fun showSortPP() {
        if (null == sortPopWindow) {
            sortPopWindow = CustomPopWindow.PopupWindowBuilder(this)
                // 监听popwindow的取消
                .setOnDissmissListener {
                    setDrawableRight(
                        this,
                        findViewById<DrawableCenterTextView>(R.id.tv_sort_screen),
                        R.drawable.arrow_bottom_serarch
                                    )
                }
                .create()
            sortPopWindow?.setAdapter(sortAdapter)
        }
        sortPopWindow?.showAsDropDown(findViewById(R.id.ll_top_screen))
        setDrawableRight(
            this,
            findViewById<DrawableCenterTextView>(R.id.tv_sort_screen),
            R.drawable.arrow_top_serarch
                        )
    }

}
