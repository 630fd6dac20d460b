/*
 * Shows a paged list of merchants for a state code taken from the fragment arguments, and opens a
 * web page for a tapped merchant. initView remaps that state, builds the adapter and wires the
 * refresh, load-more and reload actions; each of these asks MerchantListViewModel for data using
 * mState. observe turns the view model's LiveData back into adapter contents, refresh and
 * load-more completion, and whether the reload view is visible. The first refresh runs in
 * lazyLoadData, and another runs whenever the web page returns the expected result code.
 */
package com.alvavo.dailypayagent.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.MerchantSerachListAdapter
import com.alvavo.dailypayagent.base.BaseVmFragment
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.model.reslut.Merchant
import com.alvavo.dailypayagent.viewmodel.MerchantListViewModel

class MerchantFragment : BaseVmFragment<MerchantListViewModel>() {

    private lateinit var myAdapter: MerchantSerachListAdapter
    private lateinit var loadMoreModule: BaseLoadMoreModule
    /**
     * State code sent with every view model request. After initView it holds the remapped value,
     * so for 2, 3, 5 and 6 it differs from the number given to newInstance.
     */
    var mState = 0

    companion object {
        private const val KEY = "STATE"
        /**
         * This is the only place the state is put into the arguments, so a fragment built any
         * other way has none and initView throws at arguments!!.
         */
        fun newInstance(state: Int): MerchantFragment {
            val fragment = MerchantFragment()
            val bundle = Bundle()
            bundle.putInt(KEY, state)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun viewModelClass(): Class<MerchantListViewModel> = MerchantListViewModel::class.java

    override fun layoutRes(): Int = R.layout.base_list_layout

    override fun initView() {
        super.initView()
        mState = arguments!!.getInt(KEY)
        // Swap state codes 2 <-> 6 and 3 <-> 5
        when (mState) {
            2 -> mState = 6
            3 -> mState = 5
            5 -> mState = 2
            6 -> mState = 3
        }
        myAdapter = MerchantSerachListAdapter()
        val userInfo = UserInfoStore.userInfo
        // Builds the page address from the signed-in user's id, role and phone number, a current
        // timestamp and the tapped merchant's fields. Official merchants go to the
        // IncomeMerchantInfo route with register and pay type added; all others go to
        // merchantInfo.
        myAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as Merchant
            val webUrl: String
            if (item.isOfficial) {
                webUrl = "https://agentportal.example?isApp=1&time=${System.currentTimeMillis()}&currentUserId=${userInfo?.userId}&currentUserRole=${userInfo?.userRole}&phoneNumber=${userInfo?.phoneNumber}#/IncomeMerchantInfo?register=${item.registerType}&mode=${item.payType}&type=${item.merchantState}&userId=${item.merchantId}&merchantType=${item.merchantType}"
            } else {
                webUrl = "https://agentportal.example?isApp=1&time=${System.currentTimeMillis()}&currentUserId=${userInfo?.userId}&currentUserRole=${userInfo?.userRole}&phoneNumber=${userInfo?.phoneNumber}#/merchantInfo?type=${item.merchantState}&userId=${item.merchantId}&merchantType=${item.merchantType}"
            }
            val intent = Intent(activity, BoseWebActivity::class.java)
            intent.putExtra("param_url", webUrl)
            // Started for a result so that onActivityResult can reload the list when the page
            // reports back.
            startActivityForResult(intent, Constant.REQUESTCODE)
        }
        loadMoreModule = myAdapter.loadMoreModule
        // Runs when the list is scrolled to its end; the outcome comes back through
        // loadMoreStatus.
        loadMoreModule.setOnLoadMoreListener {
            mViewModel.loadMoreRecord(mState)
        }
        requireView().run {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
                mViewModel.refresh(mState)
            }
            findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
            // The reload view stands in for the list after a failure. Tapping it shows the loading
            // indicator again, which the refreshStatus observer later dismisses.
            findViewById<View>(R.id.reloadView).setOnClickListener {
                showLoading()
                mViewModel.refresh(mState)
            }
        }
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        showLoading()
        mViewModel.refresh(mState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request or result code leaves the list untouched.
        if (requestCode == Constant.REQUESTCODE && resultCode == Constant.RESULTCODE) {
            showLoading()
            mViewModel.refresh(mState)
        }
    }

    /**
     * These observers use myAdapter and loadMoreModule, which are lateinit and set only in
     * initView, so no value may arrive before initView has run.
     */
    override fun observe() {
        super.observe()
        mViewModel.run {
            // Any emitted value, whatever it holds, switches the adapter to the empty layout.
            emptyStatus.observe(this@MerchantFragment, Observer {
                myAdapter.setEmptyView(R.layout.empty_normal)
            })
            refreshStatus.observe(this@MerchantFragment, Observer {
                dismissLoading()
                // it is the success flag passed to the refresh header.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(it)
            })
            merchantsList.observe(this@MerchantFragment, Observer {
                myAdapter.setNewInstance(it)
            })
            loadMoreStatus.observe(this@MerchantFragment, Observer {
                when (it) {
                    // A null status is ignored, so the load-more footer keeps its current state.
                    null -> return@Observer
                    LoadMoreStatus.COMPLETED -> loadMoreModule.loadMoreComplete()
                    LoadMoreStatus.END -> loadMoreModule.loadMoreEnd()
                    LoadMoreStatus.ERROR -> loadMoreModule.loadMoreFail()
                }
            })
            reloadStatus.observe(this@MerchantFragment, Observer {
                // true shows the reload view and hides the list; false does the reverse.
                requireView().findViewById<View>(R.id.reloadView).visibility = if (it) View.VISIBLE else View.GONE
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = if (it) View.GONE else View.VISIBLE
            })
        }
    }
}
