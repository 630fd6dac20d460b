/*
 * Searches merchants by the text in the input field and shows them as a paged list; a tapped
 * merchant opens its detail page in a web view. refresh() resets the page to 1, captures the
 * search text, cancels any request still running and calls getData(). The load-more listener calls
 * getData() directly, so it asks for the next page of the same search. mNextRequestPage,
 * mSearchText and the load-more enable flag are shared between these paths and the network
 * callbacks, which decide from them whether to replace or append the list and whether more pages
 * remain.
 */
package com.alvavo.dailypayagent.ui.act.home

import android.content.Intent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.MerchantListAdapter
import com.alvavo.dailypayagent.bean.json.Merchant
import com.alvavo.dailypayagent.bean.json.ResultMerchantList
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.util.NoFastClickUtils
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

/**
 * 搜索商户界面
 */

class MerchantSearchActivity : BaseActivity() {


    /**
     * Created in initView(); the callbacks use safe calls on it, so they do nothing if it was
     * never set.
     */
    private var myAdapter: MerchantListAdapter? = null
    private var loadMoreModule: BaseLoadMoreModule? = null
    /**
     * Sent as pageIndex, counting from 1. refresh() resets it, and only a successful non-empty
     * page advances it; for example, page 1 with 10 items makes it 2.
     */
    private var mNextRequestPage = 1
    /**
     * Also the threshold for the last page: a reply with fewer items than this ends load-more.
     */
    private val mPageSize = 10  // 每一页的数量
    // The search text of the last refresh: later pages ask for the same search.
    private var mSearchText = ""
    /**
     * Supplies the session fields for the detail URLs; getData() reads the same singleton through
     * getInstance() on each call.
     */
    private val userProperties = UserProperties.getInstance()

    override fun initView() {
        setContentView(this, R.layout.activity_merchant_search, null)
        //页面标题
        setHeaderTitleText("搜索商户")
        // recyclerview :
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)
        myAdapter = MerchantListAdapter(R.layout.item_merchant_list, 2)
        myAdapter?.animationEnable = true
        // Kept in a field so refresh() and both network callbacks switch the same load-more state.
        loadMoreModule = myAdapter?.loadMoreModule
        //加载更多
        loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // The page number is not reset here, so this requests mNextRequestPage with the
                // stored mSearchText.
                getData()
            }
        })

        // 当前页面的item数量小于 一页定义的数量时，不触发上拉加载事件
        loadMoreModule?.isEnableLoadMoreIfNotFullPage = false

        //下拉刷新
        findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener { refresh() }

        // 第一行添加默认间隔
        // header  ，10dp的间隔
        myAdapter?.addHeaderView(
            layoutInflater.inflate(
                R.layout.item_10dp_header, findViewById<RecyclerView>(R.id.recyclerview).parent as ViewGroup, false
            )
        )


        // 设置item点击事件
        myAdapter?.setOnItemClickListener { adapter, view, position ->
            if (!NoFastClickUtils.isAllowClick()) {
                // Taps that come too soon after the last one are dropped, so a quick double tap
                // opens the detail page once.
                return@setOnItemClickListener
            }
            // The cast expects every list item to be a Merchant.
            val merchant = adapter.data[position] as Merchant

            // Both branches put the session fields in the query before '#' and the page route
            // after it. Official merchants go to the IncomeMerchantInfo route, which also gets
            // registerType and payType. The time value makes each URL differ from the last.
            val url = if (merchant.isOfficial) {
                Constant.webURL + "?isApp=1&time=" + System.currentTimeMillis() +
                        "&currentUserId=" + userProperties.userId +
                        "&currentUserRole=" + userProperties.userRole +
                        "&phoneNumber=" + userProperties.getPhoneNumber() +
                        "#/IncomeMerchantInfo?register=" + merchant.registerType + "&mode=" +
                        merchant.payType + "&type=" +
                        merchant.merchantState + "&userId=" +
                        merchant.merchantId + "&merchantType=" + merchant.merchantType
            } else {
                Constant.webURL + "?isApp=1&time=" + System.currentTimeMillis() +
                        "&currentUserId=" + userProperties.userId +
                        "&currentUserRole=" + userProperties.userRole +
                        "&phoneNumber=" + userProperties.getPhoneNumber() +
                        "#/merchantInfo?" +
                        "type=" + merchant.merchantState + "&" +
                        "userId=" + merchant.merchantId + "&" +
                        "merchantType=" + merchant.merchantType
            }

            val intent = Intent(
                this@MerchantSearchActivity,
                BoseWebActivity::class.java
            )
            // The web activity reads the address under the key param_url.
            intent.putExtra("param_url", url)
            startActivityForResult(intent, 40)
        }

        // 设置Adapter
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter

        //点击搜索按钮，发起搜索请求
        findViewById<TextView>(R.id.bt_search).setOnClickListener {
            // A new search always restarts at page 1 with the current text.
            refresh()
        }
        //软键盘搜索键，发起搜索请求
        findViewById<EditText>(R.id.et_input).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                refresh()
            }
            // Returning false means the event is not consumed, so the editor's default handling
            // still runs after the search starts.
            return@setOnEditorActionListener false
        }

    }


    /**
     * 刷新，从第一页重新加载
     */
    private fun refresh() {
        // Load-more is switched off while a fresh search runs, so a scroll to the bottom can't
        // start a second request. Every response path, success or failure, turns it back on. A
        // later page still in flight is cancelled, so its reply cannot land after page 1 is asked for.
        loadMoreModule?.isEnableLoadMore = false
        OkGo.getInstance().cancelTag(this)
        mNextRequestPage = 1
        mSearchText = findViewById<EditText>(R.id.et_input).text.toString()
        getData()
    }

    /**
     * 获取商户
     *
     */
    private fun getData() {
        // A fresh parameter set is built for each request, so the values come from the page and
        // text current at call time.
        val params = HttpParams()
        params.put("currentUserId", UserProperties.getInstance().userId)
        params.put("currentUserRole", UserProperties.getInstance().userRole)
        // The text read at the last refresh: editing the field and then scrolling still asks for
        // the next page of the search on screen; the search button, the IME search action or a
        // pull to refresh starts the new search at page 1.
        params.put("user", mSearchText)
        params.put("merchantState", "7")
        // For example, after two full pages this sends 3.
        params.put("pageIndex", mNextRequestPage)
        params.put("pageSize", mPageSize)
        // The tag lets refresh() cancel this request through cancelTag(this).
        OkGo.get<String>(Constant.getlist)                  // 请求方法和请求url
            .params(params)                                     // 请求参数
            .tag(this)
            .execute(object : StringCallback() {
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    // Stops the pull-to-refresh indicator and marks it failed. The page number is
                    // unchanged, so a retry asks for the same page.
                    findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                    loadMoreModule?.isEnableLoadMore = true
                    // Puts the list footer in its failed state; a retry calls getData() again with
                    // the same page.
                    loadMoreModule?.loadMoreFail()
                    ToastUtil.showShort("请求失败  " + response?.message() + response?.exception)
                }

                override fun onSuccess(response: Response<String>?) {
                    dismissLoading()
                    findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(true)
                    val gson = Gson()
                    val result: ResultMerchantList = gson.fromJson(
                        response?.body(),
                        ResultMerchantList::class.java
                    )
                    // Only a reply whose code matches Constant.code and whose success flag is set
                    // counts as data; any other reply shows the server's message.
                    if (result.code == Constant.code && result.success) {
                        loadMoreModule?.isEnableLoadMore = true
                        // A null or empty list never advances the page. On page 1 it replaces the
                        // shown list and shows the empty layout; on later pages it only ends
                        // load-more.
                        if (result.data.merchantList == null || result.data.merchantList.isEmpty()) {
                            if (mNextRequestPage == 1) {
                                myAdapter?.setList(result.data.merchantList)
                                myAdapter?.setEmptyView(R.layout.empty_normal)
                            }
                            loadMoreModule?.loadMoreEnd()
                        } else {
                            val newData = result.data.merchantList
                            if (mNextRequestPage == 1) {
                                // Page 1 replaces what an earlier search left; later pages are
                                // appended.
                                myAdapter?.setList(result.data.merchantList)
                            } else {
                                myAdapter?.addData(result.data.merchantList)
                            }
                            // With a page size of 10, a reply of 7 ends paging, while a reply of
                            // 10 leaves load-more open for the next page.
                            if (newData.size < mPageSize) {
                                loadMoreModule?.loadMoreEnd()
                            } else {
                                loadMoreModule?.loadMoreComplete()
                            }
                            mNextRequestPage++
                        }
                    } else {
                        // A rejected reply is handled like a network error: the indicator is
                        // marked failed and load-more is turned back on so it can be retried.
                        findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                        loadMoreModule?.isEnableLoadMore = true
                        loadMoreModule?.loadMoreFail()
                        ToastUtil.showShort(result.message)
                    }
                }
            })
    }

}
