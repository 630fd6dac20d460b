/*
 * Shows a paged merchant list that can be filtered by merchant type, by salesperson and by search
 * text. Filter picks, pull-to-refresh, the reload button and the MERCHANT_UPDATED bus event all
 * call refresh(), which sends the current mState, mSalesId, search text and mAgentId to the view
 * model. Results come back through LiveData watched in observe(). That LiveData ends the loading
 * state, replaces the adapter data and drives the adapter's load-more module. Both filter popups
 * are built on first tap and then reused, and their item clicks update the selection, the label
 * and the filter field before refreshing.
 */
package com.alvavo.dailypayagent.act.home

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.jeremyliao.liveeventbus.LiveEventBus
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.DropDowmnAdapter
import com.alvavo.dailypayagent.adapter.DropDownSalseAdapter
import com.alvavo.dailypayagent.adapter.MerchantManagerListAdapter
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.common.MERCHANT_UPDATED
import com.alvavo.dailypayagent.common.dialog.CustomPopWindow
import com.alvavo.dailypayagent.common.util.setDrawableRight
import com.alvavo.dailypayagent.model.DropDowmnBean
import com.alvavo.dailypayagent.model.reslut.MerchantManagerBean
import com.alvavo.dailypayagent.model.reslut.ResultSalesList
import com.alvavo.dailypayagent.viewmodel.MerchantManageViewModel
import kotlinx.android.synthetic.main.merchantmanage_activity.*

/**
 * 商户管理
 */
class MerchantManageActivity : BaseVmActivity<MerchantManageViewModel>() {

    override fun viewModelClass(): Class<MerchantManageViewModel> {
        return MerchantManageViewModel::class.java
    }
    // Both drop-down adapters are created with the activity and later handed to their popups, so
    // selection state survives closing and reopening a popup.
    var stateTypeAdapter = DropDowmnAdapter(R.layout.item_dropdown_pop)
    var salseAdapter = DropDownSalseAdapter(R.layout.item_dropdown_pop)

     // Each id is the value sent as mState, and the first entry starts selected to match the
     // default mState of 0.
     private val stateTypeList: ArrayList<DropDowmnBean> = arrayListOf(
         DropDowmnBean(0, "全部商户", true),
         DropDowmnBean(1, "直属商户", false),
         DropDowmnBean(2, "子商户", false),
    )
    private lateinit var  myAdapter: MerchantManagerListAdapter

    private lateinit var loadMoreModule: BaseLoadMoreModule

    private var mAgentId: String? = null
   @LayoutRes
    override fun layoutRes(): Int {
        return R.layout.merchantmanage_activity
    }

    override fun initView() {
        super.initView()
        tv_header.setText("商户管理")
        iv_back.setOnClickListener {
            finish()
        }

        // Any non-null AgentID, even an empty one, hides the filter bar below. Item taps are
        // blocked only when the id is non-empty.
        mAgentId = intent.getStringExtra("AgentID")
        mAgentId?.run {
            ll_top_screen.visibility = View.GONE
        }
        //搜索
        tv_search.setOnClickListener {
            // Search mode swaps the filter bar for the search bar; cancelling swaps them back.
            ll_top_screen.visibility = View.GONE
            ll_serch.visibility = View.VISIBLE
        }
        tv_serch_cancle.setOnClickListener {
            // The text is cleared before refresh() so the reloaded list uses an empty keyword.
            et_serch.setText("")
            refresh()
            ll_top_screen.visibility = View.VISIBLE
            ll_serch.visibility = View.GONE
        }
        // Only the IME search action reloads. Returning false leaves the event to default
        // handling.
        et_serch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                refresh()
            }
            false
        }


        //业务状态
        tv_state_screen.setOnClickListener {
            showStatePP()
        }
        tv_salse_screen.setOnClickListener {
            showSalsePP()
        }

        // mAgentId must already be read here because it is passed into the list adapter.
        myAdapter = MerchantManagerListAdapter(mAgentId)
        refreshLayout.setOnRefreshListener {
            refresh()
        }
        myAdapter.setOnItemClickListener { adapter, view, position ->
            //查看下级代理的商户时没有任何交互
            if (!mAgentId.isNullOrEmpty()) {
                return@setOnItemClickListener
            }
            val item = adapter.data[position] as MerchantManagerBean
            ActivityManager.start(
                MerchantDetailActivity::class.java,
                mapOf("MerchantId" to item.userID, "merchantName" to item.userName)
            )
        }
        loadMoreModule = myAdapter.loadMoreModule

        loadMoreModule.setOnLoadMoreListener {
            // Load-more sends the same filter values as refresh(), so later pages follow the
            // current filters.
            mViewModel.loadMoreRecord(mState,  mSalesId,et_serch.text.toString(), mAgentId)
        }


        // The parent is passed only for layout params, and the header is not attached to it.
        myAdapter.addHeaderView(layoutInflater.inflate(R.layout.item_10dp_header, recyclerview.parent as ViewGroup, false))
        recyclerview.adapter = myAdapter
        btnReload.setOnClickListener {
            refresh()
        }

        salseAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {

                // The selection is single-choice. mSalseData is indexed with the same position as
                // salseAdapter because that list is what the adapter was given in the salsList
                // observer.
                mSalseData?.forEach { it.isSelect = false }
                mSalseData!![position].isSelect = true
                salseAdapter.notifyDataSetChanged()
                mSalesId = mSalseData!![position].saleID
                tv_salse_screen.text = mSalseData!![position].saleName

                refresh()
                mSalsePopWindow?.dissmiss()
            }

        })

        stateTypeAdapter.setList(stateTypeList)
        stateTypeAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // This marks only the tapped index as selected and clears the rest.
                stateTypeList.forEachIndexed { index, dropDowmnBean ->
                    dropDowmnBean.isSelect = position == index
                }
                stateTypeAdapter.notifyDataSetChanged()
                stateTypePopWindow?.dissmiss()
                // The label and mState are updated before refresh() so the new request uses the
                // chosen type.
                tv_state_screen.text = stateTypeList[position].name
                mState = stateTypeList[position].id
                refresh()
            }

        })
    }

    // The default of 0 matches the preselected first entry in stateTypeList.
    private var mState = 0
    private var mSalesId: String = ""

    private fun refresh() {
        // The loading state shown here is dismissed by the refreshStatus observer.
        showLoading()
        mViewModel.refresh(mState,  mSalesId,et_serch.text.toString(), mAgentId)
    }

    override fun initData() {
        super.initData()
        // This first loads the list with the default filters and then fetches the salesperson
        // options for the popup.
        refresh()
        mViewModel.getSalesList()
    }

    override fun observe() {
        super.observe()
        mViewModel.apply {
            refreshStatus.observe(this@MerchantManageActivity) {
                dismissLoading()
                // The emitted boolean is passed on as the outcome of the pull-to-refresh
                // animation.
                refreshLayout.finishRefresh(it)
            }
            emptyStatus.observe(this@MerchantManageActivity) {
                // Each emission sets the empty-state layout, which the adapter shows when its data
                // is empty.
                myAdapter.setEmptyView(R.layout.empty_normal)
            }

           merchantsList.observe(this@MerchantManageActivity){
               // This replaces the adapter's data instead of appending to it.
               myAdapter.setNewInstance(it)
           }
            salsList.observe(this@MerchantManageActivity){
                mSalseData = it.toMutableList()
                // A copy of the delivered list is taken, and every time salsList emits, one "全部业务员"
                // entry is prepended to that copy.
                mSalseData?.add(0, ResultSalesList("", "全部业务员", "", "", 0, true))
                // Because the prepended entry sits at index 0, each real salesperson is shifted
                // one position down, both here and in the click handler.
                salseAdapter.setList(mSalseData)
            }

            loadMoreStatus.observe(this@MerchantManageActivity) {
                // Statuses without a branch here leave the load-more module unchanged.
                when (it) {
                    LoadMoreStatus.COMPLETED -> {
                        loadMoreModule.loadMoreComplete()
                    }
                    LoadMoreStatus.ERROR -> {
                        loadMoreModule.loadMoreFail()
                    }
                    LoadMoreStatus.END -> {
                        loadMoreModule.loadMoreEnd()
                    }
                }
            }
            reloadStatus.observe(this@MerchantManageActivity) {
                // The reload view is visible only while reloadStatus is true. Its button calls
                // refresh().
                reloadView.visibility = if (it) View.VISIBLE else View.GONE
            }
        }

        // 商户列表变更后刷新
        LiveEventBus.get(MERCHANT_UPDATED, Boolean::class.java).observe(this) {
            // The event's Boolean value is ignored, and every post triggers a reload.
            refresh()
        }
    }

    var stateTypePopWindow: CustomPopWindow? = null//状态类型弹框
    var mSalsePopWindow: CustomPopWindow? = null// 业务
    private var mSalseData: MutableList<ResultSalesList>? = null//业务

    private fun showStatePP() {
        // The popup is built once. Its dismiss listener puts back the down-arrow that is swapped
        // for an up-arrow each time it opens.
        if (stateTypePopWindow == null) {
            stateTypePopWindow = CustomPopWindow.PopupWindowBuilder(this)
                .setOnDissmissListener { setDrawableRight(this, tv_state_screen, R.drawable.arrow_bottom_serarch) }
                ?.create()
            stateTypePopWindow?.setAdapter(stateTypeAdapter)
        }
        // The popup drops down under the filter bar.
        stateTypePopWindow?.showAsDropDown(ll_top_screen)
        setDrawableRight(this, tv_state_screen, R.drawable.arrow_top_serarch)
    }

    private fun showSalsePP() {
        // This is built lazily and reused in the same way as the state popup, but it is bound
        // through setSaleAdapter instead.
        if (mSalsePopWindow == null) {
            mSalsePopWindow = CustomPopWindow.PopupWindowBuilder(this)
                .setOnDissmissListener { setDrawableRight(this, tv_salse_screen, R.drawable.arrow_bottom_serarch) }
                ?.create()
            mSalsePopWindow?.setSaleAdapter(salseAdapter)
        }
        mSalsePopWindow?.showAsDropDown(ll_top_screen)
        setDrawableRight(this, tv_salse_screen, R.drawable.arrow_top_serarch)
    }

}
