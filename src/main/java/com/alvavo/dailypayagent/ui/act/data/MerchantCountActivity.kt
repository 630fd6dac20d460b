/*
 * Shows a paged list of per-merchant statistics, with a net amount and a transaction count above
 * it, fetched from Constant.merchantstats under the filter held in screeModel. initView builds the
 * views and adapter and calls refresh(), which resets mNextRequestPage to 1 and has getData() send
 * a request tagged with the activity. onSuccess either replaces the list (page 1) or appends to
 * it, then moves mNextRequestPage on. Pull-to-refresh, scroll-to-end load-more and a new filter
 * returned from TransactionScreenActivity all share screeModel and mNextRequestPage, so a new
 * filter takes effect only through refresh(). Tapping a row opens TransitionListActivity with the
 * filter and that row's merchant id.
 */
package com.alvavo.dailypayagent.ui.act.data

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.gson.Gson
import com.alvavo.dailypayagent.util.parseOrNull
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.MerchantCountAdapter
import com.alvavo.dailypayagent.bean.BaseScreeModel
import com.alvavo.dailypayagent.model.reslut.MerchantStats
import com.alvavo.dailypayagent.bean.json.ResultMerchantCount
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.TypeConvert
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

/**
 * 商户统计
 */
class MerchantCountActivity : BaseActivity() {
    /**
     * Taken from myAdapter in initView and null before that, so the ?. calls on it do nothing
     * until initView has run.
     */
    private var loadMoreModule: BaseLoadMoreModule? = null

    private var myAdapter: MerchantCountAdapter? = null
    /**
     * Current filter; it is sent to the filter screen as an object and replaced as a whole when
     * that screen returns result code 30.
     */
    private var screeModel = BaseScreeModel() // 筛选条件
    /**
     * One-based page for the next request. It grows only after a non-empty page arrives, so after
     * pages 1 and 2 have loaded it is 3, and refresh() puts it back to 1.
     */
    private var mNextRequestPage = 1
    /**
     * Rows asked for per page; a response with fewer rows than this ends load-more.
     */
    private val mPageSize = 20

    override fun initView() {
        setContentView(this, R.layout.activity_merchant_count, null)
        setTitleViewVisiable(View.GONE)

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { view: View? -> finish() }

        /** 沉浸式状态栏  */
        ImmersionBar.with(this)
                .statusBarColor(Constant.countColor, 0f)
                .titleBar(R.id.cl_title)
                .statusBarDarkFont(false, 0.2f)
                .init()

        // Shows the filter's start and end joined by "至"; it is rewritten whenever a new filter
        // comes back.
        findViewById<AppCompatTextView>(R.id.tv_screen).setText(screeModel.startTime + "至" + screeModel.endTime)
        findViewById<AppCompatTextView>(R.id.tv_screen).setOnClickListener { v: View? ->
            val intent = Intent(this@MerchantCountActivity, TransactionScreenActivity::class.java)
            intent.putExtra("screeData", screeModel)
            intent.putExtra("Activity", "MerchantCountActivity")
            // Request code 20 is the one onActivityResult checks before reading the returned
            // filter.
            startActivityForResult(intent, 20)
        }

        // Dismissed by whichever callback of the first request runs.
        showLoading()

        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)

        myAdapter = MerchantCountAdapter(R.layout.item_merchant_count)

        myAdapter?.animationEnable = true

        myAdapter?.setOnItemClickListener(OnItemClickListener { adapter, view, i ->
            val intent = Intent(this@MerchantCountActivity, TransitionListActivity::class.java)
            // This screen gets the filter as a JSON string, while the filter screen above gets the
            // object itself.
            intent.putExtra("screeModel", Gson().toJson(screeModel))
            // The adapter holds the MerchantStats rows from merchantStatsList, so the clicked
            // position maps to one merchant.
            intent.putExtra("MerchantId", (adapter.data[i] as MerchantStats).merchantId)// 商户编号
            startActivity(intent)
        })

        // ------------加载更多-------------------
        loadMoreModule = myAdapter?.loadMoreModule
        loadMoreModule?.setOnLoadMoreListener(OnLoadMoreListener { getData() })
        // true为数据未满一页也可加载更多
        loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        // Pull-to-refresh goes through refresh(), so it also cancels a pending load-more and
        // restarts at page 1.
        findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(OnRefreshListener { refreshLayout: RefreshLayout -> refresh() })
        loadMoreModule?.setOnLoadMoreListener(OnLoadMoreListener { getData() })

        // Attached only after the load-more module and its listener are set up.
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
        // -------------加载更多----------------------

        refresh()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 20) {// 筛选请求
            if (resultCode == 30) {
                // The new filter is decoded from the JSON extra "screeModel" that comes back with
                // result code 30.
                screeModel = Gson().fromJson(data?.getStringExtra("screeModel"), BaseScreeModel::class.java)
                mNextRequestPage = 1
                findViewById<AppCompatTextView>(R.id.tv_screen).setText(screeModel.startTime + "至" + screeModel.endTime)
                // The headings follow transState: 0 relabels for transactions, 7 for refunds and
                // 10 for receipts; any other value keeps the headings already shown.
                when (screeModel.transState) {
                    0 -> {// 交易成功
                        findViewById<AppCompatTextView>(R.id.tv_realmoney_title).text = "净收款金额(元)"
                        findViewById<AppCompatTextView>(R.id.tv_count_title).text = "交易笔数(笔)"
                        findViewById<AppCompatTextView>(R.id.tv_mechant_money).text = "净收金额"
                        findViewById<AppCompatTextView>(R.id.tv_mechant_count).text = "交易笔数"
                    }
                    7 -> {// 退款成功
                        findViewById<AppCompatTextView>(R.id.tv_realmoney_title).text = "实退金额(元)"
                        findViewById<AppCompatTextView>(R.id.tv_count_title).text = "退款笔数(笔)"
                        findViewById<AppCompatTextView>(R.id.tv_mechant_money).text = "实退金额"
                        findViewById<AppCompatTextView>(R.id.tv_mechant_count).text = "退款笔数"
                    }
                    10 -> {// 收款成功
                        findViewById<AppCompatTextView>(R.id.tv_realmoney_title).text = "实收金额(元)"
                        findViewById<AppCompatTextView>(R.id.tv_count_title).text = "收款笔数(笔)"
                        findViewById<AppCompatTextView>(R.id.tv_mechant_money).text = "实收金额"
                        findViewById<AppCompatTextView>(R.id.tv_mechant_count).text = "收款笔数"
                    }
                }
                // Reloads from page 1 with the new filter, which replaces the list and totals.
                refresh()
            }
        }
    }

    private fun refresh() {
        // Load-more is switched off while page 1 is fetched so a scroll cannot request page 2
        // against the old filter at the same time; every response path switches it back on or ends
        // it. A load-more still on its way is cancelled, so its later page is not taken as page 1.
        loadMoreModule?.isEnableLoadMore = false
        OkGo.getInstance().cancelTag(this)
        mNextRequestPage = 1
        getData()
    }


    private fun getData() {
        val params: HttpParams = HttpParams()
        params.put("currentUserId", UserProperties.getInstance().userId) // 查询登录人id
        params.put("currentUserRole", UserProperties.getInstance().userRole) // 查询登录人userRole
        params.put("startDate", screeModel.startTime)//开始日期
        params.put("endDate", screeModel.endTime)//结束日期
        params.put("user", screeModel.user)// 代理  真代理/员工  1/5
        params.put("directlyAgent", screeModel.directlyAgent) // 是否直推 0为直推，1为非直推 上传-1不需要处理
        // "-1" stands for all salesmen and is left out of the request rather than sent.
        if ("-1" != screeModel.salesId) {
            params.put("salesId", screeModel.salesId) // -1为全部 其他为业务员id 上传-1不需要处理
        }
        params.put("payMode", screeModel.payMode) // 交易类型 -1全部，0微信，1支付宝
        params.put("settlementMode", screeModel.settlementMode) // 交易类型 -1全部，2T1，3T0
        params.put("transState", screeModel.transState) // 交易状态 0交易成功，1交易失败 -1全部 10收款成功 7退款成功
        // A value of 1 makes the response replace the list, and any higher value appends to it.
        params.put("pageIndex", mNextRequestPage)//分页查询页码,从1开始
        params.put("pageSize", mPageSize)//分页查询每页大小

        // The tag is what lets refresh() cancel this request through cancelTag(this).
        OkGo.get<String>(Constant.merchantstats).params(params).tag(this)
                .execute(object : StringCallback() {
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        dismissLoading()
                        // Load-more is switched back on before being marked failed, so a failed
                        // page can be tried again at the same mNextRequestPage.
                        loadMoreModule?.isEnableLoadMore = true
                        loadMoreModule?.loadMoreFail()
                        findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                        ToastUtil.showShort("请求失败  ${response?.message()}${response?.exception}")
                    }

                    override fun onSuccess(response: Response<String>?) {
                        findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(true)
                        dismissLoading()
                        // An empty or non-JSON body (e.g. a proxy's error page) gives no result and
                        // is handled as a failed request below.
                        val result = parseOrNull<ResultMerchantCount>(response?.body())
                        // Both the code has to equal Constant.code and the success flag has to be
                        // set; a null result from parsing also falls into the else branch.
                        if (result?.code == Constant.code && result.success) {
                            loadMoreModule?.isEnableLoadMore = true
                            if (result.data != null && result.data.merchantStatsList != null && result.data.merchantStatsList.isNotEmpty()) {
                                // The totals are overwritten by each non-empty page, so they show
                                // the figures of the latest response.
                                findViewById<AppCompatTextView>(R.id.tv_realmoney).text = TypeConvert.todoublelite(result.data.netreceipt)// 实收金额 收款 退款
                                findViewById<AppCompatTextView>(R.id.tv_count).text = result.data.transTotal.toString()// 交易笔数

                                // Page 1 replaces whatever was shown (an old filter's rows, for
                                // example), and later pages are appended.
                                if (mNextRequestPage == 1) {
                                    myAdapter?.setList(result.data.merchantStatsList)
                                } else {
                                    myAdapter?.addData(result.data.merchantStatsList)
                                }
                                // With 20 rows the page counts as full: loadMoreComplete lets the
                                // next scroll ask for page 2. With 13 rows loadMoreEnd(false)
                                // stops further loading and keeps its end view shown.
                                if (result.data.merchantStatsList.size < mPageSize) { // 数据未满一页
                                    loadMoreModule?.loadMoreEnd(false)
                                } else {
                                    loadMoreModule?.loadMoreComplete()
                                }
                                // The page advances only after a non-empty page, so a failed or
                                // rejected request asks for the same page again.
                                mNextRequestPage++
                            } else {
                                // An empty later page leaves the rows and totals already shown; only an
                                // empty first page clears the list, shows the empty layout and resets
                                // the totals to zero.
                                if (mNextRequestPage == 1) {
                                    // The server's list, which may be empty or null, replaces the
                                    // rows so that the empty layout can show.
                                    myAdapter?.setList(result.data?.merchantStatsList)
                                    myAdapter?.setEmptyView(R.layout.empty_normal)
                                    findViewById<AppCompatTextView>(R.id.tv_realmoney).text = "0.00"
                                    findViewById<AppCompatTextView>(R.id.tv_count).text = "0"
                                }
                                // Any empty page, first or later, ends load-more.
                                loadMoreModule?.loadMoreEnd(false)
                            }
                        } else {
                            loadMoreModule?.isEnableLoadMore = true
                            loadMoreModule?.loadMoreFail()
                            // A refresh that the server rejects is finished as failed, as onError
                            // finishes a refresh that got no answer.
                            findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                            // A body that could not be parsed shows the app's parse-error text;
                            // otherwise the server's own message is shown.
                            ToastUtil.showShort(if (result == null) getString(R.string.api_data_parse_error) else result.message)
                        }
                    }
                })
    }
}
