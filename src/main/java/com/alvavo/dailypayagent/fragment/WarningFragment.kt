/*
 * Shows a paged, pull-to-refresh list of merchant warnings for one state value that newInstance
 * stores in the fragment arguments. initView reads that state, builds the adapter and wires
 * refresh, load-more and both reload controls to the view model with the same state. observe turns
 * the view model's LiveData into adapter content, the empty view, refresh and load-more
 * completion, and which of the reload view and the list is visible. The first request goes out
 * from lazyLoadData behind a loading indicator, which the refreshStatus observer dismisses.
 */
package com.alvavo.dailypayagent.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.MerchantWarningAdapter
import com.alvavo.dailypayagent.base.BaseVmFragment
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.viewmodel.WarningViewModel

class WarningFragment : BaseVmFragment<WarningViewModel>() {
    /**
     * Both lateinit fields are assigned only in initView, and the observers use them, so initView
     * has to have run before any emission arrives.
     */
    private lateinit var myAdapter: MerchantWarningAdapter
    private lateinit var loadMoreModule: BaseLoadMoreModule
    /**
     * Stays 0 until initView copies the argument in, and is then passed to the adapter and to
     * every request.
     */
    var mState = 0
    override fun viewModelClass(): Class<WarningViewModel> {
        return WarningViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.base_list_layout
    }

    override fun initView() {
        super.initView()
        // Throws if the fragment was built without arguments, so create it through newInstance.
        mState = arguments!!.getInt(KEY)
        myAdapter = MerchantWarningAdapter(mState)
        loadMoreModule = myAdapter.loadMoreModule
        // Asks for the next page of the same state, and the outcome comes back through
        // loadMoreStatus.
        loadMoreModule.setOnLoadMoreListener { mViewModel.loadMoreRecord(mState) }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener { mViewModel.refresh(mState) }
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
        // The reload view and the reload button do the same thing: they show loading, then
        // refresh.
        requireView().findViewById<View>(R.id.reloadView).setOnClickListener {
            showLoading()
            mViewModel.refresh(mState)
        }
        requireView().findViewById<Button>(R.id.btnReload).setOnClickListener {
            showLoading()
            mViewModel.refresh(mState)

        }
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        showLoading()
        mViewModel.refresh(mState)
    }

    override fun observe() {
        super.observe()
        mViewModel.run {
            // The emitted value is ignored, so any emission sets the empty layout.
            emptyStatus.observe(this@WarningFragment) {
                myAdapter.setEmptyView(R.layout.empty_normal)
            }
            refreshStatus.observe(this@WarningFragment) {
                dismissLoading()
                // The emitted success flag is passed on to finishRefresh, which ends the header
                // animation.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(it)
            }
            mWarningList.observe(this@WarningFragment) {
                // Replaces the whole list instead of appending to it.
                myAdapter.setNewInstance(it)
            }
            loadMoreStatus.observe(this@WarningFragment) {
                when (it) {
                    LoadMoreStatus.COMPLETED -> loadMoreModule.loadMoreComplete()
                    LoadMoreStatus.ERROR -> loadMoreModule.loadMoreFail()
                    LoadMoreStatus.END -> loadMoreModule.loadMoreEnd(false)
                }
            }
            reloadStatus.observe(this@WarningFragment) {
                // The two views are exclusive: true shows the reload view and hides the list, and
                // false does the reverse.
                requireView().findViewById<View>(R.id.reloadView).visibility = if (it) View.VISIBLE else View.GONE
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility =
                    if (it) View.GONE else View.VISIBLE
            }
        }
    }

    companion object {
        private const val KEY = "STATE"
        /**
         * Kept in arguments so the state survives when the system recreates the fragment.
         */
        fun newInstance(state: Int): WarningFragment {
            val fragment = WarningFragment()
            Bundle().apply {
                this.putInt(KEY, state)
                fragment.arguments = this
            }
            return fragment
        }
    }
}
