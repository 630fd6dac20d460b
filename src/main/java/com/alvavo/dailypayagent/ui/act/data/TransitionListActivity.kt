/*
 * Shows a paged list of transaction records fetched from Constant.transrecord, with the filters in
 * screeModel sent as query parameters and the net amount and record count shown in the header.
 * initView builds the list, connects pull-to-refresh to refresh and load-more to getData, then
 * starts with a refresh. mNextRequestPage is the state these calls share: refresh and a filter
 * result reset it to 1, each non-empty successful page raises it, and its value decides whether a
 * response replaces or extends the list. A nonzero MerchantId extra fixes the filters from the
 * intent and hides the filter control; otherwise the filter screen sends back a new model through
 * onActivityResult.
 */
package com.alvavo.dailypayagent.ui.act.data

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.google.gson.Gson
import com.alvavo.dailypayagent.util.parseOrNull
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.TransitionListAdapter
import com.alvavo.dailypayagent.bean.BaseScreeModel
import com.alvavo.dailypayagent.bean.json.ResultTransitionList
import com.alvavo.dailypayagent.model.reslut.TransRecord
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.TypeConvert
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties
import kotlinx.android.synthetic.main.activity_transition_list.*

class TransitionListActivity : BaseActivity() {
    // Created in initView; the response callbacks reach it through safe calls.
    private var myAdapter: TransitionListAdapter? = null

    // Replaced whole by a Gson-parsed model from the intent or the filter screen, never edited
    // field by field except for user.
    private var screeModel = BaseScreeModel()

    // Taken from the adapter in initView; refresh turns it off and each response turns it back on.
    private var loadMoreModule: BaseLoadMoreModule? = null

    override fun initView() {

        setContentView(this, R.layout.activity_transition_list, null)
        setTitleViewVisiable(View.GONE)
        iv_back.setOnClickListener { finish() }
        ImmersionBar.with(this).statusBarColor(Constant.countColor, 0f).titleBar(R.id.cl_title)
            .statusBarDarkFont(false, 0.2f)
            .init()
        // Zero is the default of getIntExtra, so a merchant id of 0 counts as absent. In the
        // merchant case user is overwritten after parsing, e.g. id 123 becomes "123", whatever the
        // passed model held.
        if (intent.getIntExtra("MerchantId", 0) != 0) {
            screeModel =
                Gson().fromJson(intent.getStringExtra("screeModel"), BaseScreeModel::class.java)
            updateTitle()
            screeModel.user = intent.getIntExtra("MerchantId", 0).toString()
            tv_screen.visibility = View.GONE
            tv_screen_title.visibility = View.GONE
        }
        // The header shows the range as start, the separator 至, then end.
        tv_screen.text = screeModel.startTime + "至" + screeModel.endTime
        tv_screen.setOnClickListener {
            val intent = Intent(this, TransactionScreenActivity::class.java)
            intent.putExtra("screeData", screeModel)
            intent.putExtra("Activity", "TransitionListActivity")
            // Request code 20 together with result code 30 is the only pair onActivityResult acts
            // on.
            startActivityForResult(intent, 20)
        }
        recyclerview.layoutManager = LinearLayoutManager(this)
        myAdapter = TransitionListAdapter(R.layout.item_transition_list)
        myAdapter!!.animationEnable = true
        myAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this@TransitionListActivity, OrderDetailSuccesActivity::class.java)
            // Only the tapped record's orderNo is passed to the detail screen.
            intent.putExtra("orderNo", (adapter.data[position] as TransRecord).orderNo)

            startActivity(intent)
        }

        loadMoreModule = myAdapter?.loadMoreModule
        loadMoreModule?.setOnLoadMoreListener { getData() }
        // A first page that does not fill the screen does not start a load-more request by itself.
        loadMoreModule?.isEnableLoadMoreIfNotFullPage = false

        swipeLayout.setOnRefreshListener {
            //刷新
            refresh()
        }
        loadMoreModule?.setOnLoadMoreListener {
            //加载更多
            getData()
        }
        recyclerview.adapter = myAdapter
        refresh()
    }

    private fun refresh() {
        loadMoreModule?.isEnableLoadMore = false
        // Resets paging so the next response replaces the list via setList instead of appending;
        // load-more stays off until a response re-enables it, so a scroll cannot fire a second
        // request for the same page meanwhile. A load-more still on its way is cancelled, so its
        // later page is not taken as page 1.
        OkGo.getInstance().cancelTag(this)
        mNextRequestPage = 1
        getData()

    }

    // One-based number of the page the next getData asks for; it is 1 exactly when a response
    // should replace the list.
    private var mNextRequestPage = 1
    // A page shorter than this is taken as the last one.
    private val mPageSize = 20
    private fun getData() {
        val params = HttpParams()
        params.put("currentUserId", UserProperties.getInstance().userId)
        params.put("currentUserRole", UserProperties.getInstance().userRole)
        params.put("startDate", screeModel.startTime)
        params.put("endDate", screeModel.endTime)
        params.put("user", screeModel.user)
        params.put("directlyAgent", screeModel.directlyAgent)
        // A salesId of "-1" leaves the parameter out of the query entirely.
        if ("-1" != screeModel.salesId) params.put("salesId", screeModel.salesId)
        params.put("payMode", screeModel.payMode)
        params.put("transState", screeModel.transState)
        params.put("settlementMode", screeModel.settlementMode)
        params.put("payType", screeModel.payType)
        params.put("startAmt", screeModel.startAmt)
        params.put("endAmt", screeModel.endAmt)
        params.put("pageIndex", mNextRequestPage)
        params.put("pageSize", mPageSize)
        OkGo.get<String>(Constant.transrecord).params(params).tag(this)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    dismissLoading()
                    swipeLayout.finishRefresh(true)
                    // An empty or non-JSON body (e.g. a proxy's error page) gives no result and is
                    // handled by the else branch below.
                    val result = parseOrNull<ResultTransitionList>(response?.body())
                    // Success needs both the expected code and the success flag; any other
                    // response goes to the toast branch.
                    if (result?.code == Constant.code && result.success) {
                        // Turned back on here because refresh switched it off before sending.
                        loadMoreModule?.isEnableLoadMore = true

                        if (result?.data != null && !result?.data?.transRecordList.isNullOrEmpty()) {

                            tv_realmoney?.text = TypeConvert.todoublelite(result.data?.netreceipt)
                            tv_count?.text = result?.data?.transTotal.toString()
                            if (mNextRequestPage == 1) {
                                myAdapter?.setList(result.data?.transRecordList!!)
                            } else {
                                myAdapter?.addData(result.data?.transRecordList!!)
                            }
                            // With a page size of 20, a page of 13 records ends load-more; a full
                            // page of 20 completes it, so the next scroll asks for the following
                            // page, which may come back empty and then ends it through the else
                            // branch.
                            if (result.data?.transRecordList?.size!! < mPageSize) {
                                loadMoreModule?.loadMoreEnd()
                            } else {
                                loadMoreModule?.loadMoreComplete()
                            }

                            // Raised only after a non-empty page, so an empty or failed response
                            // asks for the same page again next time.
                            mNextRequestPage++
                        } else {
                            // An empty first page clears old rows and totals and shows the empty
                            // layout; an empty later page keeps what is already listed and only
                            // stops load-more.
                            if (mNextRequestPage == 1) {
                                myAdapter?.setEmptyView(R.layout.empty_normal)
                                myAdapter?.setList(null)
                                tv_realmoney?.text = "0.00"
                                tv_count?.text = "0"
                            }
                            loadMoreModule?.loadMoreEnd()
                        }


                    } else {
                        // The page number is left unchanged, so the load-more retry that
                        // loadMoreFail offers repeats the same page.
                        loadMoreModule?.isEnableLoadMore = true
                        loadMoreModule?.loadMoreFail()
                        swipeLayout.finishRefresh(false)
                        // A body that could not be parsed shows the generic parse-error text; a
                        // parsed failure shows the server's message.
                        ToastUtil.showShort(if (result == null) getString(R.string.api_data_parse_error) else result.message)
                    }

                }

                // A transport failure is handled like a failed response: loading ends, load-more
                // can be retried and the refresh is marked failed.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    loadMoreModule?.isEnableLoadMore = true
                    loadMoreModule?.loadMoreFail()
                    swipeLayout.finishRefresh(false)
                    ToastUtil.showShort("请求失败  " + response?.message() + response?.exception)
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as backing out of the filter screen, keeps the current filters
        // and list.
        if (requestCode == 20 && resultCode == 30) {
            screeModel =
                Gson().fromJson(data?.getStringExtra("screeModel"), BaseScreeModel::class.java)
            mNextRequestPage = 1
            tv_screen.text = screeModel.startTime + "至" + screeModel.endTime
            updateTitle()
            refresh()
        }
    }


    // Header labels follow transState: 0 for all transactions, 7 for refunds, 10 for collections;
    // any other value leaves the labels as they were.
    private fun updateTitle() {
        when (screeModel.transState) {
            0 -> {
                tv_realmoney_title.text = "净收款金额(元)"
                tv_count_title.text = "交易笔数(笔)"
            }
            7 -> {
                tv_realmoney_title.text = "实退金额(元)"
                tv_count_title.text = "退款笔数(笔)"
            }
            10 -> {
                tv_realmoney_title.text = "实收金额(元)"
                tv_count_title.text = "收款笔数(笔)"
            }
        }

    }

}
