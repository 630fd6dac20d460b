/*
 * Shows the current user's daily figures from the fields todayNewly, todayTrans and
 * todayNetReceipt, and links to four detail screens. initView pads the title below the status bar
 * and binds each entry to its activity. It also makes pull-to-refresh rerun initData, and lazyLoad
 * runs the same fetch. initData sends the user id and role to the today-stats endpoint. Its
 * callbacks end the refresh with the matching outcome, then fill three text views or show the
 * server's message.
 */
package com.alvavo.dailypayagent.ui.fragment

import android.content.Intent
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alvavo.dailypayagent.BaseFragment
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.json.ResultTodayStats
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.TypeConvert
import com.alvavo.dailypayagent.ui.act.data.DataSummaryActivity
import com.alvavo.dailypayagent.ui.act.data.MerchantCountActivity
import com.alvavo.dailypayagent.ui.act.data.SalsmanCountListActivity
import com.alvavo.dailypayagent.ui.act.data.TransitionListActivity
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

class DataFragment : BaseFragment() {
    /**
     * The singleton is captured once, but userId and userRole are read from it at each request, so
     * later changes to them reach the next fetch.
     */
    private val userProperties= UserProperties.getInstance()

    companion object{
        // Returns a fresh fragment with no arguments; all state comes from UserProperties at
        // request time.
        fun getInstance():DataFragment{
            return DataFragment()
        }
    }

    override fun initView() {
        // Top padding is the status bar height plus 8dp so the title sits below the status bar;
        // bottom padding is a plain 8dp.
        requireView().findViewById<AppCompatTextView>(R.id.tv_person_title).setPadding(0, BarUtils.getStatusBarHeight()+ SizeUtils.dp2px(8f),0,SizeUtils.dp2px(8F))
        requireView().findViewById<AppCompatTextView>(R.id.tv_data_summary).setOnClickListener {
            startActivity(Intent(activity, DataSummaryActivity::class.java))
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_merchant_count).setOnClickListener {
            startActivity(Intent(activity, MerchantCountActivity::class.java))
        }
        requireView().findViewById<AppCompatTextView>(R.id.transition_list).setOnClickListener { startActivity(Intent(activity, TransitionListActivity::class.java)) }
        requireView().findViewById<AppCompatTextView>(R.id.salesman_list).setOnClickListener { startActivity(Intent(activity, SalsmanCountListActivity::class.java)) }
        // Each pull triggers a new fetch; the spinner is stopped in the request callbacks, not
        // here.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                initData()
            }
        })
    }

    override fun getLayoutId(): Int {return R.layout.fragment_data}

    /**
     * The first fetch for this tab happens here, and any later ones come from pull-to-refresh.
     */
    override fun lazyLoad() {
        initData()
    }

    private fun initData(){
        val params=HttpParams()
        // Both values go out as query parameters of the GET request.
        params.put("currentUserId",userProperties.userId)
        params.put("currentUserRole",userProperties.userRole)
        OkGo.get<String>(Constant.todaystats)
                .params(params)
                .tag(this)
                .execute(object : StringCallback() {
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        // Ends the refresh as failed so the spinner stops even when the request
                        // never reached the server.
                        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                        response?.let {
                            ToastUtil.showShort("请求失败  "+response.message()+response.exception)
                        }
                    }

                    override fun onSuccess(response: Response<String>?) {
                        // The refresh counts as successful on any transport success, even when the
                        // body later carries a failure code.
                        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(true)
                        response?.let {
                            // A null body makes fromJson return null, leaving the three figures as
                            // they were.
                            Gson().fromJson(response?.body(), ResultTodayStats::class.java)?.let {
                                // The figures are only replaced when code equals Constant.code and
                                // success is true; otherwise the server message is toasted.
                                if (it.code == Constant.code && it.success) {
                                    requireView().findViewById<AppCompatTextView>(R.id.tv_add_merchant).setText(it.data.todayNewly.toString())
                                    requireView().findViewById<AppCompatTextView>(R.id.tv_transaction_merchant).setText(it.data.todayTrans.toString())
                                    requireView().findViewById<AppCompatTextView>(R.id.tv_receipt).setText(TypeConvert.todoublelite(it.data.todayNetReceipt))
                                } else {
                                    ToastUtil.showShort(it.message)
                                }
                            }
                        }
                    }
                })
    }
}
