/*
 * Searches merchants by the text in the input field and shows the results as a paged list. The
 * search button, the keyboard search action, pull-to-refresh and the reload button all go through
 * refresh(), which shows loading and calls the view model's refresh with 7 and the query. Reaching
 * the end of the list calls loadMoreRecord with the same two arguments. Observers map the view
 * model's LiveData back onto the list, the refresh layout and the reload view. Tapping a merchant
 * builds a page URL from the current user's and the merchant's fields and opens it in
 * BoseWebActivity.
 */
package com.alvavo.dailypayagent.act.home

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.MerchantSerachListAdapter
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.model.reslut.Merchant
import com.alvavo.dailypayagent.viewmodel.MerchantListViewModel

class MerchantSearchActivity : BaseVmActivity<MerchantListViewModel>() {
    /**
     * Assigned in initView. The observers in observe() call it, so they rely on initView having
     * run first.
     */
    private lateinit var myAdapter: MerchantSerachListAdapter
    override fun viewModelClass(): Class<MerchantListViewModel> = MerchantListViewModel::class.java

    override fun layoutRes(): Int = R.layout.activity_merchant_search
    /**
     * Paging helper taken from the adapter. Its listener sends page requests, and loadMoreStatus
     * reports how each one ended.
     */
    private lateinit var loadMoreModule: BaseLoadMoreModule

    override fun initView() {
        super.initView()

        findViewById<AppCompatTextView>(R.id.tv_header).text = "搜索商户"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }

        myAdapter = MerchantSerachListAdapter()
        // The parent is passed only for layout parameters, with attach false, so the adapter owns
        // the header as its first row.
        myAdapter.addHeaderView(
            layoutInflater.inflate(
                R.layout.item_10dp_header,
                findViewById<RecyclerView>(R.id.recyclerview).parent as ViewGroup,
                false
            )
        )

        // Read once when the view is built, and every click uses this snapshot. Null user fields
        // are concatenated into the URL as the text "null".
        var userInfo = UserInfoStore.userInfo

        myAdapter.setOnItemClickListener { adapter, view, position ->
            val merchant = adapter.data.get(position) as Merchant
            // Official merchants get the IncomeMerchantInfo route with register type and pay mode.
            // Others get merchantInfo with state, id and type only. The time parameter is the
            // current milliseconds, so each open yields a different URL.
            val url: String = if (merchant.isOfficial) {
                "http://portal.example?isApp=1&time=" + System.currentTimeMillis() +
                        "&currentUserId=" + userInfo?.userId + "&currentUserRole=" + userInfo?.userRole +
                        "&phoneNumber=" + userInfo?.phoneNumber + "#/IncomeMerchantInfo" +
                        "?register=" + merchant.registerType + "&mode=" + merchant.payType +
                        "&type=" + merchant.merchantState + "&userId=" + merchant.merchantId +
                        "&merchantType=" + merchant.merchantType
            } else {
                "http://portal.example?isApp=1&time=" + System.currentTimeMillis() +
                        "&currentUserId=" + userInfo?.userId + "&currentUserRole=" + userInfo?.userRole +
                        "&phoneNumber=" + userInfo?.phoneNumber + "#/merchantInfo" +
                        "?type=" + merchant.merchantState + "&userId=" + merchant.merchantId +
                        "&merchantType=" + merchant.merchantType
            }
            val intent = Intent(this, BoseWebActivity::class.java)
            intent.putExtra("param_url",  url)
            startActivityForResult(intent, 40)
        }

        loadMoreModule = myAdapter.loadMoreModule
        // Each page request reads the field's current text, the same source refresh() uses.
        loadMoreModule.setOnLoadMoreListener {
            mViewModel.loadMoreRecord(
                7,
                findViewById<EditText>(R.id.et_input).text.toString()
            )
        }

        findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            refresh()

        }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
        findViewById<TextView>(R.id.bt_search).setOnClickListener {
            refresh()

        }

        findViewById<EditText>(R.id.et_input).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean {
                // Only the search action triggers a refresh. Returning false leaves the editor's
                // default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    refresh()
                }
                return false
            }
        })
        findViewById<Button>(R.id.btnReload).setOnClickListener {
        refresh()
    }

    }
    /**
     * Every search path ends here; the loading shown here is dismissed when refreshStatus reports.
     */
    private fun refresh() {
        showLoading()
        mViewModel.refresh(7, findViewById<EditText>(R.id.et_input).text.toString())

    }

    override fun observe() {
        super.observe()


        mViewModel.refreshStatus.observe(this, Observer {
            dismissLoading()
            // The delivered boolean tells the layout whether the refresh succeeded, which sets how
            // the gesture finishes.
            findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(
                it
            )
        })


        mViewModel.emptyStatus.observe(this, Observer {
            // Sets the empty layout whatever value arrives; the adapter shows it only while its
            // data is empty.
            myAdapter.setEmptyView(R.layout.empty_normal)
        })

        mViewModel.merchantsList.observe(this, Observer {
            // Replaces the adapter's whole data set with the delivered list.
            myAdapter.setNewInstance(it)
        })

        mViewModel.loadMoreStatus.observe(this, Observer {
            // Statuses other than these three leave the load-more footer as it is.
            when (it) {
                LoadMoreStatus.ERROR -> loadMoreModule.loadMoreFail()
                LoadMoreStatus.COMPLETED -> loadMoreModule.loadMoreComplete()
                LoadMoreStatus.END -> loadMoreModule.loadMoreEnd()
                else -> {

                }

            }

        })
        mViewModel.reloadStatus.observe(this, Observer {
            // True shows the reload view; false hides it and frees its space.
            findViewById<View>(R.id.reloadView).visibility = if (it) View.VISIBLE else View.GONE

        })
    }
}
