/*
 * Shows a paged list of merchants filtered by a state passed in through the fragment arguments,
 * fetched from the server ten at a time. lazyLoad maps that state to the server's value, then sets
 * up the adapter, header, item clicks, load-more and pull-to-refresh before calling refresh.
 * refresh resets the page counter to 1, and getData sends a GET tagged with the fragment. The
 * callback replaces the list for page 1 or appends for later pages, and moves mNextRequestPage on
 * only after a non-empty page. A web page opened from a row that returns result 30 triggers a
 * reload.
 */
package com.alvavo.dailypayagent.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.BaseFragment
import com.alvavo.dailypayagent.LoadingDialog
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.MerchantListAdapter
import com.alvavo.dailypayagent.bean.json.Merchant
import com.alvavo.dailypayagent.bean.json.ResultMerchantList
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.util.NoFastClickUtils
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties
import kotlinx.android.synthetic.main.merchant_fragment.*

class MerchantFragment : BaseFragment() {
    // Used to build the item-click URL; getData calls UserProperties.getInstance() directly
    // instead.
    private val userProperties = UserProperties.getInstance()
    // Server-side merchantState sent with every request; it is set in lazyLoad before the first
    // getData.
    var mState = 0
    private var myAdapter: MerchantListAdapter? = null
    private var loadMoreModule: BaseLoadMoreModule? = null

    // Also the end-of-data threshold: a page with fewer items than this stops load-more.
    private val mPageSize = 10
    // 1-based index of the page the next getData asks for; refresh resets it and onSuccess
    // advances it.
    private var mNextRequestPage = 1
    // Shown once in lazyLoad and dismissed in onFinish after a request completes.
    var loadDialog: LoadingDialog? = null

    companion object {
        private var KEY = "STATE"
        /**
         * The state goes into the arguments under KEY, and lazyLoad reads it back.
         */
        fun newInstance(state: Int): MerchantFragment {
            val fragment = MerchantFragment()
            val bundle = Bundle()
            bundle.putInt(KEY, state)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun initView() {

    }

    // All setup happens here rather than in initView, so the views and listeners exist before the
    // first refresh.
    override fun lazyLoad() {
        //将传入的状态转换为接口使用的merchantState，其他值保持不变
        mState = when (val state = arguments!!.getInt(KEY)) {
            // For example, a state of 3 is sent as 5 and 5 as 2, while 1 or 4 pass through
            // unchanged.
            2 -> 6
            3 -> 5
            5 -> 2
            6 -> 3

            else -> state
        }
        loadDialog = LoadingDialog(activity!!, "loading...")
        loadDialog?.show()
        recyclerview.layoutManager = LinearLayoutManager(activity)
        myAdapter = MerchantListAdapter(R.layout.item_merchant_list)
        myAdapter?.animationEnable = true
        //添加头布局
        myAdapter?.addHeaderView(layoutInflater.inflate(R.layout.item_10dp_header, recyclerview.parent as ViewGroup, false))
        // NoFastClickUtils drops rapid repeat taps; the URL carries the current user and the
        // merchant's fields. Official merchants use the IncomeMerchantInfo route with register and
        // pay type, others the merchantInfo route. The time value makes every URL differ.
        myAdapter?.setOnItemClickListener { adapter, _, position ->
            if (NoFastClickUtils.isAllowClick()) {
                val item = adapter.data[position] as Merchant
                val url = if (item.isOfficial) {
                    Constant.webURL +
                            "?isApp=1&time=" + System.currentTimeMillis() +
                            "&currentUserId=" + userProperties.userId +
                            "&currentUserRole=" + userProperties.userRole +
                            "&phoneNumber=" + userProperties.getPhoneNumber() +
                            "#/IncomeMerchantInfo?register=" + item.registerType +
                            "&mode=" + item.payType +
                            "&type=" + item.merchantState +
                            "&userId=" + item.merchantId +
                            "&merchantType=" + item.merchantType
                } else {
                    Constant.webURL +
                            "?isApp=1&time=" + System.currentTimeMillis() +
                            "&currentUserId=" + userProperties.userId +
                            "&currentUserRole=" + userProperties.userRole +
                            "&phoneNumber=" + userProperties.getPhoneNumber() +
                            "#/merchantInfo?type=" + item.merchantState +
                            "&userId=" + item.merchantId +
                            "&merchantType=" + item.merchantType
                }


                // Request code 40 is the one onActivityResult checks for.
                startActivityForResult(Intent(activity, BoseWebActivity::class.java).putExtra("param_url", url), 40)
            }
        }
        loadMoreModule = myAdapter?.loadMoreModule
        //加载更多监听
        loadMoreModule?.setOnLoadMoreListener {
            getData()
        }
        // Load-more is not triggered while the list is too short to fill the screen.
        loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        swipeLayout.setOnRefreshListener {
            refresh()
        }
        loadMoreModule?.setOnLoadMoreListener { getData() }
        recyclerview.adapter = myAdapter
        // First load, from page 1.
        refresh()
    }

    //网页返回结果码30时刷新列表
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a return from the web page opened with code 40 and result 30 reloads; any other
        // result is ignored.
        if (requestCode == 40 && resultCode == 30) {
            refresh()
        }
    }

    private fun refresh() {
        // Load-more stays off while page 1 reloads, so a scroll cannot request a later page
        // mid-refresh. onSuccess and onError turn it back on. A later page still in flight is
        // cancelled, so its reply cannot land after page 1 is asked for.
        loadMoreModule?.isEnableLoadMore = false
        OkGo.getInstance().cancelTag(this)
        mNextRequestPage = 1
        getData()
    }

    // Reads mNextRequestPage at call time, so refresh must reset it before calling this.
    private fun getData() {
        val params = HttpParams()
        params.put("currentUserId", UserProperties.getInstance().userId)
        params.put("currentUserRole", UserProperties.getInstance().userRole)
        params.put("user", "")
        params.put("merchantState", mState)
        params.put("pageIndex", mNextRequestPage)
        params.put("pageSize", mPageSize)
        OkGo.get<String>(Constant.getlist)
            .params(params) // 添加普通参数
            .tag(this)
            .execute(object : StringCallback() {
                // OkGo calls onFinish after both success and error, so the dialog closes either
                // way.
                override fun onFinish() {
                    super.onFinish()
                    loadDialog?.dismiss()
                }

                // Stops the refresh animation as failed and re-enables load-more so the user can
                // retry. It then marks load-more failed and shows the response message and
                // exception.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    //刷新完成
                    swipeLayout.finishRefresh(false)
                    loadMoreModule?.isEnableLoadMore = true
                    loadMoreModule?.loadMoreFail()
                    ToastUtil.showShort("请求失败  ${response?.message()}${response?.exception}")
                }

                override fun onSuccess(response: Response<String>?) {
                    // Success needs both a code equal to Constant.code and the success flag.
                    val data = Gson().fromJson<ResultMerchantList>(response?.body(), ResultMerchantList::class.java)
                    if (data.code == Constant.code && data.success) {
                        swipeLayout.finishRefresh(true)
                        loadMoreModule?.isEnableLoadMore = true
                        // An empty page clears the list and shows the empty layout only when it
                        // was page 1. Every empty page ends load-more, and the page index does not
                        // move.
                        if (data.data.merchantList.isNullOrEmpty()) {
                            if (mNextRequestPage == 1) {
                                myAdapter?.setList(data.data.merchantList)
                                myAdapter?.setEmptyView(R.layout.empty_normal)
                            }
                            loadMoreModule?.loadMoreEnd()
                        } else {
                            if (mNextRequestPage == 1) {
                                //覆盖数据
                                myAdapter?.setList(data.data.merchantList)
                            } else {
                                //追加数据
                                myAdapter?.addData(data.data.merchantList)
                            }
                            // With a page size of 10, a page of 7 items ends loading, while a full
                            // page of 10 leaves load-more ready for the next page.
                            if (data.data.merchantList.size < mPageSize) {
                                //数据全部加载完毕
                                loadMoreModule?.loadMoreEnd()
                            } else {
                                //成功获取更多数据
                                loadMoreModule?.loadMoreComplete()
                            }
                            // For example, after page 1 returns 10 items, the next load-more
                            // requests page 2.
                            mNextRequestPage++
                        }
                    } else {
                        // A server-reported failure is handled like onError, but the toast shows
                        // the server's message.
                        swipeLayout.finishRefresh(false)
                        loadMoreModule?.isEnableLoadMore = true
                        loadMoreModule?.loadMoreFail()
                        ToastUtil.showShort(data.message)
                    }

                }
            })
    }

    // Layout that holds recyclerview and swipeLayout.
    override fun getLayoutId() = R.layout.merchant_fragment
}
