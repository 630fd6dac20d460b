/*
 * Lists monthly per-salesperson figures and opens a detail screen for a tapped row. The text of
 * tv_screen is the shared state: it holds the selected month in yyyy-MM form. initData reads it as
 * QueryDate and the item click forwards it to the detail screen, so the picker callback must set
 * that text before calling initData. initView sets up the labels, the lazily built month picker,
 * the list, pull-to-refresh and row clicks, then loads the current month. initData fetches the
 * report and fills two summary totals and the list, or shows the empty view.
 */
package com.alvavo.dailypayagent.ui.act.data

import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.TimeUtils
import com.alvavo.dailypayagent.util.parseOrNull
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.SalsmanCountAdapter
import com.alvavo.dailypayagent.bean.json.ResultSalsmanCountList
import com.alvavo.dailypayagent.model.reslut.SalesCount
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.TypeConvert
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SalsmanCountListActivity : BaseActivity() {
    /**
     * Stays null until initView creates it, which is why the later calls use safe calls.
     */
    private var myAdapter: SalsmanCountAdapter? = null
    /**
     * Built on the first tap of the month field and reused on later taps.
     */
    var pvTime: TimePickerView? = null

    /**
     * Produces the four-digit year, a dash and the two-digit month. This is both the text shown in
     * tv_screen and the QueryDate sent to the server.
     */
    val sdf = SimpleDateFormat("yyyy-MM")

    override fun initView() {
        // The layout's generic labels are overwritten below with salesperson-report wording. The
        // layout's own title bar is hidden in favour of the one inside it.
        setContentView(this, R.layout.activity_merchant_count, null)
        setTitleViewVisiable(View.GONE)
        findViewById<AppCompatTextView>(R.id.tv_title).text = "业务员报表"
        findViewById<AppCompatTextView>(R.id.tv_screen_title).text = "查询月份"
        findViewById<AppCompatTextView>(R.id.tv_count_title).text = "新增商户数(家)"
        findViewById<AppCompatTextView>(R.id.tv_mechant_name).text = "业务员名称"
        findViewById<AppCompatTextView>(R.id.tv_mechant_money).text = "商户净收款"
        findViewById<AppCompatTextView>(R.id.tv_mechant_count).text = "新增商户数"

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        ImmersionBar.with(this).statusBarColor(Constant.countColor, 0.0f)
            .titleBar(R.id.cl_title).statusBarDarkFont(false, 0.2f).init()

        // Defaults the query month to the current month before the first load.
        findViewById<AppCompatTextView>(R.id.tv_screen).text =
            sdf.format(TimeUtils.getNowDate())

        // endDate is the current moment, so months after now cannot be picked. Calendar months are
        // zero-based, so the 0 passed to startDate below is January.
        var startDate = Calendar.getInstance()
        var endDate = Calendar.getInstance()
        var selectedDate = Calendar.getInstance()
        startDate.set(2018, 0, 1)

        findViewById<AppCompatTextView>(R.id.tv_screen).setOnClickListener {
            if (pvTime == null) {
                pvTime = TimePickerBuilder(this,
                    object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                            // Keeps the chosen month in selectedDate, then writes the label and
                            // reloads with the loading dialog, in that order, because initData
                            // reads the label.
                            selectedDate.time = date
                            findViewById<AppCompatTextView>(R.id.tv_screen).text = sdf.format(date)
                            initData(true)
                        }
                    })
                    .setType(booleanArrayOf(true, true, false, false, false, false))
                    .setSubmitColor(
                        obtainStyledAttributes(
                            intArrayOf(
                                R.attr.mainHeader
                            )
                        ).run { getColor(0, Color.parseColor("#F2143F")).also { recycle() } }
                    )
                    .setDate(selectedDate)
                    .setTitleText("请选择查询月份")
                    .setRangDate(startDate, endDate)
                    .setCancelColor(Color.GRAY)
                    .build()

            }
            pvTime!!.show()

        }


        var recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(this)
        myAdapter = SalsmanCountAdapter(R.layout.item_merchant_count)
        myAdapter?.animationEnable = true
        // Pull-to-refresh reloads without the loading dialog, since the refresh header already
        // shows progress.
        findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            //刷新
            initData(false)
        }
        myAdapter?.setOnItemClickListener { adapter, view, position ->
            var intent = Intent(this, SalsmanCountDetailActivity::class.java)
            // Rows are SalesCount items, so the cast yields the saleId that the detail screen
            // expects as "SalesId".
            intent.putExtra("SalesId", (adapter.getItem(position) as SalesCount).saleId)
            intent.putExtra("QueryDate", findViewById<AppCompatTextView>(R.id.tv_screen).text.toString())

            startActivity(intent)
        }
        recyclerView.adapter = myAdapter
        initData(true)
    }


    /**
     * showLoading is true for the first load and for month changes, and false for pull-to-refresh.
     * The SmartRefreshLayout's refresh is finished with a success or failure flag in every
     * outcome.
     */
    fun initData(showLoading: Boolean) {
        if (showLoading) showLoading()
        var params = HttpParams()
        params.put("currentUserId", UserProperties.getInstance().userId)
        params.put("currentUserRole", UserProperties.getInstance().userRole)
        // The month is read from the label at request time, not from selectedDate.
        params.put("QueryDate", findViewById<AppCompatTextView>(R.id.tv_screen).text.toString())
        OkGo.get<String>(Constant.salesReports)
            .params(params).tag(this)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    dismissLoading()
                    // An empty or non-JSON body (e.g. a proxy's error page) gives no bean and is
                    // handled as a rejected request below.
                    val bean = parseOrNull<ResultSalsmanCountList>(response?.body())
                    if (bean?.code == Constant.code && bean.success) {
                        // The refresh indicator is finished in every branch, onError included, so
                        // a pull-to-refresh never stays spinning.
                        findViewById<SmartRefreshLayout>(R.id.swipeLayout)
                            .finishRefresh(true)
                        // On an empty result the list is cleared, the empty view shown and the
                        // summary totals reset to zero.
                        if (bean.data == null || bean.data.salesList.isNullOrEmpty()) {
                            myAdapter?.setEmptyView(R.layout.empty_normal)
                            myAdapter?.setList(null)
                            findViewById<AppCompatTextView>(R.id.tv_realmoney).text = "0.00"
                            findViewById<AppCompatTextView>(R.id.tv_count).text = "0"
                            // Returning here skips writing the totals and the list from an empty
                            // response.
                            return
                        }
                        findViewById<AppCompatTextView>(R.id.tv_realmoney).text =
                            TypeConvert.todoublelite(bean.data.netreceipt)
                        findViewById<AppCompatTextView>(R.id.tv_count).text =
                            bean.data.newly.toString()
                        // setList replaces the whole list, so a refresh or a month change never
                        // appends to earlier rows.
                        myAdapter?.setList(bean.data.salesList)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.swipeLayout)
                            .finishRefresh(false)
                        // A null bean shows the local parse-error string, and any other rejection
                        // shows the server's message.
                        ToastUtil.showShort(if (bean == null) getString(R.string.api_data_parse_error) else bean.message)
                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                    ToastUtil.showShort("请求失败  " + response?.message() + response?.exception)
                }
            })
    }


}
