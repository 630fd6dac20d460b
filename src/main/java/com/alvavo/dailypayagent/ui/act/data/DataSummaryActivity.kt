/*
 * Shows a transaction summary for a date range: a net receipt total, a transaction count, a list
 * of pay entries and a pie chart of each pay mode's share. initView builds the views and calls
 * initData. initData sends a GET with the current user and the filter held in screeModel. Its
 * success callback either fills the totals, list and chart or switches to the empty layout through
 * setEmpty. Pull-to-refresh reloads with the same filter, while tapping the date label opens
 * TransactionScreenActivity, and onActivityResult replaces screeModel and reloads.
 */
package com.alvavo.dailypayagent.ui.act.data

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.gson.Gson
import com.alvavo.dailypayagent.util.parseOrNull
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.DataSummaryAdapter
import com.alvavo.dailypayagent.bean.BaseScreeModel
import com.alvavo.dailypayagent.model.reslut.Pay
import com.alvavo.dailypayagent.bean.json.ResultDataSummary
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.TypeConvert
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties
import java.text.DecimalFormat

/**
 * 数据汇总
 */
class DataSummaryActivity : BaseActivity() {

    /**
     * Created in initView, so every later use goes through a safe call.
     */
    private var myAdapter: DataSummaryAdapter? = null

    override fun initView() {
        setContentView(this, R.layout.activity_data_summary, null)
        setTitleViewVisiable(View.GONE)

        findViewById<AppCompatImageView>(R.id.iv_back)
            .setOnClickListener { finish() }
        ImmersionBar.with(this)
            .statusBarColor(Constant.countColor, 0f)
            .titleBar(R.id.cl_title)
            .statusBarDarkFont(false, 0.2f)
            .init()

        //设置筛选内容
        findViewById<AppCompatTextView>(R.id.tv_screen).text =
            "${screeModel.startTime}至${screeModel.endTime}"
        // The current filter and this screen's name are passed on, and request code 20 is the
        // value onActivityResult checks for when the screen returns.
        findViewById<AppCompatTextView>(R.id.tv_screen).setOnClickListener {
            val intent = Intent(this, TransactionScreenActivity::class.java)
            intent.putExtra("screeData", screeModel)
            intent.putExtra("Activity", "DataSummaryActivity")
            startActivityForResult(intent, 20)
        }
        // 设置 RecyclerView 的布局管理器
        val recyclerView: RecyclerView = findViewById(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // 初始化适配器
        myAdapter = DataSummaryAdapter(R.layout.item_merchant_count)
        myAdapter?.animationEnable = true
        // 设置下拉刷新
        findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            // Reloads with the current screeModel; both request callbacks stop the refresh
            // indicator.
            initData()
        }
        // 设置适配器
        findViewById<RecyclerView>(R.id.recyclerview)?.adapter = myAdapter

        // screeModel already holds a default BaseScreeModel here, because property initializers
        // run when the activity is constructed, even though it is declared further down.
        initData()
    }

    /**
     * Reconfigures the chart on every call and rebuilds it from data, with one slice and one color
     * for each item whose percent is not zero.
     */
    private fun setChart(data: MutableList<Pay>) {
        findViewById<PieChart>(R.id.chart).setDrawHoleEnabled(true)
        findViewById<PieChart>(R.id.chart).isUsePercentValues = true
        findViewById<PieChart>(R.id.chart).setDrawEntryLabels(false)
        findViewById<PieChart>(R.id.chart).isRotationEnabled = false
        val description = findViewById<PieChart>(R.id.chart).description
        description.isEnabled = false
        findViewById<PieChart>(R.id.chart).setTransparentCircleRadius(0f)
        findViewById<PieChart>(R.id.chart).setHoleRadius(60f)
        findViewById<PieChart>(R.id.chart).animateY(1000)
        // 获取图例并进行设置
        val legend = findViewById<PieChart>(R.id.chart).legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.CENTER
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend.orientation = Legend.LegendOrientation.VERTICAL
        legend.textSize = 14f
        legend.xEntrySpace = 2f
        legend.yEntrySpace = 2f

        //设置扇形颜色
        val payColors: ArrayList<Int> = ArrayList()
        val entries = ArrayList<PieEntry>()
        for (item in data) {
            // Zero shares are skipped, so they get no slice and no legend row.
            if (item.percent != 0.0) {
                // Modes 1, 2, 9, 5 and 8 have their own color and any other mode is gray, so every
                // entry gets a color and the slice colors line up with their pay modes.
                when (item.payMode.toInt()) {
                    1 -> payColors.add(Color.parseColor("#1ABA92"))
                    2 -> payColors.add(Color.parseColor("#3C7AF6"))
                    9 -> payColors.add(Color.parseColor("#FF3255"))
                    5 -> payColors.add(Color.parseColor("#FFDF58"))
                    8 -> payColors.add(Color.parseColor("#9932CD"))
                    else -> payColors.add(Color.GRAY)
                }
                // percent is treated as a fraction: 0.256 gives an entry value of 25.6 and a label
                // ending in 25.60%, because the % pattern multiplies by 100. Entry labels and
                // values are not drawn, so the text shows only in the legend.
                entries.add(
                    PieEntry(
                        (item.percent * 100).toFloat(),
                        TypeConvert.getPayType(item.payMode) + ":" + DecimalFormat("0.00%").format(item.percent)
                    )
                )
            }
        }
        val dataSet = PieDataSet(entries, "")
        // Colors apply to slices by position, and both lists grow in the same branch, so their
        // sizes match.
        dataSet.colors = payColors
        val pieData = PieData(dataSet)
        pieData.setDrawValues(false)
        findViewById<PieChart>(R.id.chart).data = pieData
        // Forces a redraw so the new data shows at once.
        findViewById<PieChart>(R.id.chart).invalidate()
    }

    private fun initData() {
        // Each callback dismisses this loading dialog.
        showLoading()
        val params = HttpParams()
        // User id and role come from the UserProperties singleton, and the dates and settlement
        // mode come from the current filter.
        params.put("currentUserId", UserProperties.getInstance().userId)
        params.put("currentUserRole", UserProperties.getInstance().userRole)
        params.put("startDate", screeModel.startTime)
        params.put("endDate", screeModel.endTime)
        params.put("settlementMode", screeModel.settlementMode)

        // The request is tagged with this activity.
        OkGo.get<String>(Constant.transsummary)
            .params(params)
            .tag(this)
            .execute(object : StringCallback() {

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    // Marks the refresh as failed. A null response or exception is printed as
                    // "null" in the toast text.
                    findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(false)
                    ToastUtil.showShort("请求失败  " + response?.message() + response?.exception)
                }

                override fun onSuccess(response: Response<String>?) {
                    // 完成刷新
                    findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh()
                    dismissLoading()
                    // An empty or non-JSON body (e.g. a proxy's error page) gives no result and is
                    // reported as a parse error below.
                    val result = parseOrNull<ResultDataSummary>(response?.body())
                    // result?.code is only equal when result is not null, so result.success and
                    // result.data are reached only after a parsed body.
                    if (result?.code == Constant.code && result.success) {
                        // A missing data object and a null or empty payList both count as empty
                        // and reset the totals to zero.
                        if (result.data == null || result.data.payList.isNullOrEmpty()) {
                            setEmpty()
                            findViewById<AppCompatTextView>(R.id.tv_realmoney).text = "0.00"
                            findViewById<AppCompatTextView>(R.id.tv_count).text = "0"
                        } else {
                            findViewById<AppCompatTextView>(R.id.tv_realmoney).text =
                                TypeConvert.todoublelite(result.data.netreceipt)
                            findViewById<AppCompatTextView>(R.id.tv_count).text =
                                result.data.transTotal.toString()

                            // The list and the chart are both built from the same payList.
                            myAdapter?.setList(result.data.payList)
                            findViewById<SmartRefreshLayout>(R.id.swipeLayout).visibility =
                                View.VISIBLE
                            findViewById<LinearLayoutCompat>(R.id.ll_empty).visibility = View.GONE
                            setChart(result.data.payList)
                        }
                    } else {
                        // Separates a body that could not be parsed from a server-side failure. In
                        // both cases the list, chart and totals keep their previous content.
                        ToastUtil.showShort(if (result == null) getString(R.string.api_data_parse_error) else result.message)
                    }
                }
            })
    }

    private fun setEmpty() {
        // Passing null clears the list.
        myAdapter?.setList(null)

        // clear drops the chart data, and invalidate redraws it empty.
        findViewById<PieChart>(R.id.chart).clear()
        findViewById<PieChart>(R.id.chart).invalidate()

        findViewById<SmartRefreshLayout>(R.id.swipeLayout).visibility = View.GONE
        findViewById<LinearLayoutCompat>(R.id.ll_empty).visibility = View.VISIBLE
    }

    /**
     * Replaced as a whole in onActivityResult, and read by initData on each load.
     */
    private var screeModel = BaseScreeModel()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request or result code leaves the filter unchanged and triggers no reload.
        if (requestCode == 20 && resultCode == 30) {
            // The returned filter arrives as a JSON string under "screeModel" and replaces every
            // field of the old model.
            screeModel = Gson().fromJson(
                data?.getStringExtra("screeModel"),
                BaseScreeModel::class.java
            )
            findViewById<AppCompatTextView>(R.id.tv_screen).text =
                "${screeModel.startTime}至${screeModel.endTime}"
            // Reloads with the new filter, after the label is updated to match it.
            initData()
        }
    }
}
