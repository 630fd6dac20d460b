/*
 * Shows a paged list of sub-agents that can be sorted and searched, loaded through
 * AgentManageViewModel. A filter pick, a search, pull-to-refresh, the reload button and an
 * AGENT_UPDATED bus event all go through refresh(), which stores the search text in mQuery and
 * asks for the first page with mType, mState and mQuery. Load-more asks for later pages with the
 * same three values. Results come back through the LiveData observed in observe(): the list,
 * refresh and load-more status, empty and reload flags, and the answer to the add check. Two
 * drop-down pop windows, each built on first open, pick the sort field and the sort direction.
 */
package com.alvavo.dailypayagent.act.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.AgentChildAdapter
import com.alvavo.dailypayagent.adapter.DropDowmnAdapter
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.AGENT_UPDATED
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.common.dialog.CustomPopWindow
import com.alvavo.dailypayagent.common.util.setDrawableRight
import com.alvavo.dailypayagent.common.view.DrawableCenterTextView
import com.alvavo.dailypayagent.model.DropDowmnBean
import com.alvavo.dailypayagent.model.reslut.AgentChildBean
import com.alvavo.dailypayagent.viewmodel.AgentManageViewModel

//子代理管理
class AgentManageActivity : BaseVmActivity<AgentManageViewModel>(){
    /**
     * Set in initView from the adapter. The loadMoreStatus observer uses it, and reading it before
     * it is set throws UninitializedPropertyAccessException.
     */
    private lateinit var  loadMoreModule : BaseLoadMoreModule
    var mStatePopWindow: CustomPopWindow? = null
    var mTypePopWindow: CustomPopWindow? = null
    private lateinit var myAdapter: AgentChildAdapter
    /**
     * The ids become mType when an item is picked, so choosing the second entry sends 2. The
     * isSelect flags only drive the check marks, and mType stays -1 until a pick.
     */
    private val mTypeList: ArrayList<DropDowmnBean> = arrayListOf(DropDowmnBean(1, "添加时间", true), DropDowmnBean(2, "子商户数", false))
    /**
     * The ids here become mState, so picking the second entry sends 1.
     */
    private val mStateList: ArrayList<DropDowmnBean> = arrayListOf(DropDowmnBean(2, "降序", true), DropDowmnBean(1, "升序", false))
    var mTypeAdapter:DropDowmnAdapter=DropDowmnAdapter(R.layout.item_dropdown_pop)
    var mStateAdapter:DropDowmnAdapter=DropDowmnAdapter(R.layout.item_dropdown_pop)
    /**
     * A value of -1 means nothing has been picked yet, and it is passed to the view model
     * unchanged.
     */
    private var mState=-1
    private var mType=-1
    /** The search text the shown list was loaded with; later pages ask for the same one. */
    private var mQuery=""
    override fun viewModelClass(): Class<AgentManageViewModel> =AgentManageViewModel::class.java


    override fun layoutRes(): Int = R.layout.agentmanage_activity

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text="子代理管理"
        findViewById<TextView>(R.id.tv_more).text="新增子代理"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            // The loading indicator shown here is dismissed by the isAddResult observer.
            showLoading()
            mViewModel.getIsAdd()
        }

        findViewById<DrawableCenterTextView>(R.id.tv_state_screen).setOnClickListener {
            showStatePP()
        }

        findViewById<DrawableCenterTextView>(R.id.tv_search).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_top_screen).visibility=View.GONE
            findViewById<LinearLayout>(R.id.ll_serch).visibility=View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_serch_cancle).setOnClickListener {
            // The text is cleared before refresh() so that mQuery becomes empty and the unfiltered
            // list loads.
            findViewById<EditText>(R.id.et_serch).setText("")
            refresh()
            findViewById<LinearLayout>(R.id.ll_top_screen).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_serch).visibility=View.GONE
        }
        // Only the keyboard's search action reloads. Returning false leaves the action unconsumed,
        // so default handling still runs.
        findViewById<EditText>(R.id.et_serch).setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                refresh()
            }
            false
        }

        findViewById<DrawableCenterTextView>(R.id.tv_state_screen).setOnClickListener {
            showStatePP()
        }
        findViewById<DrawableCenterTextView>(R.id.tv_time_screen).setOnClickListener {
            showTypePP()
        }
        myAdapter= AgentChildAdapter(R.layout.item_agentchild_list)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refresh() }
        myAdapter.setOnItemClickListener { adapter, view, position ->
            val model:AgentChildBean= adapter.data[position] as AgentChildBean
            val mIntent = Intent(this@AgentManageActivity, AgentDetailActivity::class.java)
            mIntent.putExtra("AgentID",model.agentId)
            mIntent.putExtra("AgentName",model.agentName)
            startActivity(mIntent)

        }
        // The RecyclerView's parent is passed only so that layout params resolve. attachToRoot is
        // false, so the header is added solely by addHeaderView.
        myAdapter.addHeaderView(layoutInflater.inflate(R.layout.item_10dp_header, findViewById<RecyclerView>(R.id.recyclerview).parent as ViewGroup, false))
        loadMoreModule=myAdapter.loadMoreModule
        // Later pages use the query the shown list was loaded with, not text typed into the
        // search box since then without pressing search.
        loadMoreModule.setOnLoadMoreListener { mViewModel.loadMoreRecord(mType,mState,mQuery) }
        findViewById<RecyclerView>(R.id.recyclerview).adapter=myAdapter
        findViewById<Button>(R.id.btnReload).setOnClickListener {
            refresh()
        }
        // The adapters hold the same lists that the click handlers below change. Changing isSelect
        // and then calling notifyDataSetChanged redraws the check marks.
        mStateAdapter.setList(mStateList)
        mTypeAdapter.setList(mTypeList)
        mTypeAdapter.setOnItemClickListener { adapter, view, position ->
            mTypeList.forEachIndexed { index, it -> it.isSelect= position==index  }
            mTypeAdapter.notifyDataSetChanged()
            mTypePopWindow?.dissmiss()
            findViewById<DrawableCenterTextView>(R.id.tv_time_screen).text=mTypeList[position].name
            mType=mTypeList[position].id
            refresh()
        }
        mStateAdapter.setOnItemClickListener { adapter, view, position ->
            mStateList.forEachIndexed { index, it -> it.isSelect= position==index  }
            mStateAdapter.notifyDataSetChanged()
            mStatePopWindow?.dissmiss()
            findViewById<DrawableCenterTextView>(R.id.tv_state_screen).text=mStateList[position].name
            mState=mStateList[position].id
            refresh()
        }
    }
    /**
     * The refreshStatus observer dismisses this loading indicator. The search text is captured
     * here, and load-more later reuses it.
     */
    private fun refresh(){
        showLoading()
        mQuery=findViewById<EditText>(R.id.et_serch).text.toString()
        mViewModel.refresh(mType,mState,mQuery)
    }

    override fun initData() {
        super.initData()
        refresh()
    }

    override fun observe() {
        super.observe()
        // Comparing with true treats a null value as not allowed, so no screen opens.
        mViewModel.isAddResult.observe(this){
            dismissLoading()
            if (it == true){
                ActivityManager.start(AgentDataEditActivity::class.java)
            }
        }
        mViewModel.refreshStatus.observe(this){
            dismissLoading()
            // Passes the success flag through, so the pull-to-refresh header stops with a success
            // or failure state.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(it)
        }
        mViewModel.emptyStatus.observe(this){
            // The emitted value is ignored: any emission sets the empty layout.
            myAdapter.setEmptyView(R.layout.empty_normal)
        }
        mViewModel.agentsList.observe(this) {
            // Replaces the whole list with the new first page instead of appending.
            myAdapter.setNewInstance(it as MutableList<AgentChildBean>?)
        }
        mViewModel.loadMoreStatus.observe(this) {
            it?.let {
                when (it) {
                    LoadMoreStatus.COMPLETED -> loadMoreModule.loadMoreComplete()
                    LoadMoreStatus.ERROR -> loadMoreModule.loadMoreFail()
                    // Passing false to loadMoreEnd keeps the end-of-list footer visible instead of
                    // hiding it.
                    LoadMoreStatus.END -> loadMoreModule.loadMoreEnd(false)
                    else -> {}
                }
            }
        }
        mViewModel.reloadStatus.observe(this){
            // A true value shows the reload view, whose button calls refresh().
            findViewById<View>(R.id.reloadView).visibility= if (it)View.VISIBLE else  View.GONE
        }
        // The Boolean payload is ignored. Any post under AGENT_UPDATED reloads the first page with
        // the current filters and search text.
        LiveEventBus.get(AGENT_UPDATED, Boolean::class.java)
            .observe(this){
                refresh()
            }
    }
    /**
     * The window is built only on the first call and reused afterwards. Opening it turns the arrow
     * up, and its dismiss listener turns the arrow back down. The window drops below the filter
     * bar.
     */
    private fun showTypePP() {
        if (mTypePopWindow == null) {
            mTypePopWindow = CustomPopWindow.PopupWindowBuilder(this)?.setOnDissmissListener {
                setDrawableRight(this, findViewById<DrawableCenterTextView>(R.id.tv_time_screen), R.drawable.arrow_bottom_serarch)
            }?.create()
            mTypePopWindow?.setAdapter(mTypeAdapter)
        }
        mTypePopWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_top_screen))
        setDrawableRight(this, findViewById<DrawableCenterTextView>(R.id.tv_time_screen), R.drawable.arrow_top_serarch)
    }
    /**
     * Works the same way as showTypePP, but for the sort-direction list and its arrow on
     * tv_state_screen.
     */
    private fun showStatePP() {
        if (mStatePopWindow == null) {
            mStatePopWindow = CustomPopWindow.PopupWindowBuilder(this)?.setOnDissmissListener {
                setDrawableRight(this, findViewById<DrawableCenterTextView>(R.id.tv_state_screen), R.drawable.arrow_bottom_serarch)
            }?.create()
            mStatePopWindow?.setAdapter(mStateAdapter)

        }
        mStatePopWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_top_screen))
        setDrawableRight(this, findViewById<DrawableCenterTextView>(R.id.tv_state_screen), R.drawable.arrow_top_serarch)
    }

}
