/*
 * Shows a trade analysis screen for a chosen time period: summary figures, a pie chart of pay-type
 * ratios, a combined bar and line trend chart, a semicircle view of trade types, and a face-pay
 * ranking list. initData passes the period code (checkPosition + 1) to the view model's getAnalyze
 * and getFacepay calls. Results come back through LiveData that observe watches, and each observer
 * fills only its own views. Picking a period in the drop dialog stores the index, updates the
 * labels, and runs initData again.
 */
package com.alvavo.dailypayagent.act.operation

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.FaceRankingAdapter
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.dialog.BaseDropDialog
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.common.view.SemicircleView
import com.alvavo.dailypayagent.model.reslut.PayType
import com.alvavo.dailypayagent.model.reslut.TradeTrends
import com.alvavo.dailypayagent.viewmodel.OperationFragmentViewModel

/**
 * @describe 交易分析
 */
class AnalysisActivity : BaseVmActivity<OperationFragmentViewModel>() {

    /**
     * lateinit; the mFacepayData observer calls setNewInstance on it, so initView must assign it
     * before any face-pay data is delivered.
     */
    private lateinit var myAdapter: FaceRankingAdapter

    /**
     * A 0-based index into mSceneItems. Requests and the ranking screen receive checkPosition + 1,
     * so "昨日" sends 1 and "近90日" sends 4.
     */
    var checkPosition = 0 //查询筛选的position
    /**
     * The order of these labels fixes the period codes, because a label's position plus one is the
     * value sent to the view model.
     */
    private val mSceneItems = arrayListOf("昨日", "近7日", "近30日", "近90日")

    override fun viewModelClass(): Class<OperationFragmentViewModel> {
        return OperationFragmentViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.activity_analysis
    }

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text = "交易分析"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_time_select).setOnClickListener {
            showScreenDialog(mSceneItems)
        }
        findViewById<TextView>(R.id.tv_merchant_ranking).setOnClickListener {
            // Passes the same 1-based period code as a string extra, so the ranking screen can
            // show the period currently selected here.
            ActivityManager.start(
                MerchantFacePayRankingActivity::class.java,
                mapOf("checkPosition" to (checkPosition + 1).toString())
            )
        }

        myAdapter = FaceRankingAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).also {
            it.adapter = myAdapter
        }
    }

    override fun initData() {
        super.initData()
        // Both requests use the same period code, so the summary and the ranking list always
        // describe one period.
        mViewModel.getAnalyze(checkPosition + 1)
        mViewModel.getFacepay(checkPosition + 1)
    }

    override fun observe() {
        super.observe()
        mViewModel.run {
            // The loading overlay follows the view model's flag, shown while it is true and
            // dismissed when it is false.
            loadingStatus.observe(this@AnalysisActivity) {
                if (it) showLoading() else dismissLoading()
            }
            mAnalyzeData.observe(this@AnalysisActivity) { analyze ->
                findViewById<TextView>(R.id.receipt_amount).text = "净收款：" + analyze.netReceipt + "元"
                findViewById<TextView>(R.id.tv_order_count).text = "交易笔数：" + analyze.tradeCount + "笔"
                findViewById<TextView>(R.id.tv_merchant_valid).text = "有交易商户数：" + analyze.tradeMerchants + "家"
                findViewById<TextView>(R.id.tv_merchant_add).text = "新增商户数：" + analyze.newlyMerchants + "家"

                //当前无数据
                findViewById<LinearLayout>(R.id.ll_empty1).isVisible = analyze.tradeCount == 0
                findViewById<LinearLayout>(R.id.ll_empty2).isVisible = analyze.tradeCount == 0
                findViewById<LinearLayout>(R.id.ll_empty3).isVisible = analyze.tradeCount == 0
                // The three empty placeholders and the three content containers are mutually
                // exclusive, and tradeCount alone decides which set shows. With a count of 0 the
                // charts stay hidden even if trend or ratio data has arrived.
                findViewById<LinearLayout>(R.id.ll_group_view).isVisible = analyze.tradeCount != 0
                findViewById<LinearLayout>(R.id.ll_combinedChart).isVisible = analyze.tradeCount != 0
                findViewById<LinearLayout>(R.id.ll_chart).isVisible = analyze.tradeCount != 0
            }
            mTrendsData.observe(this@AnalysisActivity) {
                // Every emission rebuilds the whole combined chart from the new list.
                initCombinedChart(it.tradeTrendsList)
            }
            mRatioData.observe(this@AnalysisActivity) {
                setChart(it.payTypes)
                // Each ratio result redraws both the pie chart and the semicircle from the same
                // response.
                findViewById<SemicircleView>(R.id.semicircleView).setData(it.tradeTypes.toMutableList())
            }

            mFacepayData.observe(this@AnalysisActivity) {
                // Only the first five entries are shown. subList returns a view backed by the
                // emitted list, not a copy.
                if (it.size > 5) {
                    myAdapter.setNewInstance(it.subList(0, 5))
                } else {
                    myAdapter.setNewInstance(it)
                }
            }
        }
    }

    /**
     * 筛选弹窗
     */
    private fun showScreenDialog(items: List<String>) {
        // The dialog opens with the current checkPosition preselected, so reopening it shows the
        // period already chosen.
        BaseDropDialog(ActivityUtils.getTopActivity(), "请选择查询时间", items, checkPosition,
            object : BaseDropDialog.OnItemSelectListener {
                override fun itemSelected(position: Int) {
                    checkPosition = position
                    findViewById<TextView>(R.id.tv_time_select).text = items[position]
                    findViewById<TextView>(R.id.tv_time_explain).text = "(" + items[position] + "不包含今日数据)"
                    // The "excludes today" note is hidden only for index 0 ("昨日"). For example,
                    // index 2 shows "(近30日不包含今日数据)".
                    findViewById<TextView>(R.id.tv_time_explain).isVisible = position != 0
                    // Re-runs both requests with the new checkPosition + 1. The observers then
                    // refresh the views.
                    initData()//网络请求
                }
            }).show()

    }


    private fun setChart(payTypes: List<PayType>) {
        findViewById<PieChart>(R.id.chart).animateX(1000)
        findViewById<PieChart>(R.id.chart).let {
            it.setDrawHoleEnabled(true)
            // Slices are drawn as shares of the total, while values on the slices are switched off
            // further down by setDrawValues(false).
            it.isUsePercentValues = true
            it.isHighlightPerTapEnabled = false
            // Slice labels are not drawn on the chart, so the legend is the only place the
            // name:percent text appears.
            it.setDrawEntryLabels(false)
            it.isRotationEnabled = false
            it.description.isEnabled = false
            it.setTransparentCircleRadius(0f)
            it.holeRadius = 50f
        }
        findViewById<PieChart>(R.id.chart).animateY(1000)
        findViewById<PieChart>(R.id.chart).legend.apply {
            this.form = Legend.LegendForm.CIRCLE
            this.formSize = 10f
            this.verticalAlignment = Legend.LegendVerticalAlignment.CENTER
            this.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
            this.orientation = Legend.LegendOrientation.VERTICAL
            this.textSize = 14f
        }

        val color: MutableList<Int> = ArrayList()
        val pieEntries = ArrayList<PieEntry>()
        for (payType in payTypes) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // one bad color fails the whole chart. Colors are added in the same order as the
            // entries, which lets slice i take color i.
            color.add(Color.parseColor(payType.color))
            pieEntries.add(
                PieEntry(
                    payType.ratio.toFloat(),
                    payType.payTypeName + ":" + (payType.ratio * 100).todoublelite() + "%"
                )
            )
        }

        // The data set label is empty, so the legend lists only the per-slice labels.
        val set1 = PieDataSet(pieEntries, "")
        set1.setColors(color)
        val pieData = PieData(set1)
        pieData.setDrawValues(false)
        pieData.setHighlightEnabled(false)

        findViewById<PieChart>(R.id.chart).data = pieData
        findViewById<PieChart>(R.id.chart).invalidate()
    }


    /**
     * 初始化交易趋势的组合折线图
     */
    fun initCombinedChart(tradeTrendsList: List<TradeTrends>) {
        findViewById<CombinedChart>(R.id.combinedChart).isEnabled = false
        findViewById<CombinedChart>(R.id.combinedChart).animateY(1000)
        findViewById<CombinedChart>(R.id.combinedChart).let {
            it.isScaleXEnabled = false//是否可以缩放 仅x轴
            it.isScaleYEnabled = false//同上 仅y轴
            it.description.isEnabled = false
            // A new marker is created on each rebuild and is shown when a bar or point is
            // highlighted.
            it.marker = MyLineMarkerView(this)
        }

        findViewById<CombinedChart>(R.id.combinedChart).xAxis.let {
            it.textSize = 12f//字体大小
            it.setDrawGridLines(false)//是否画网格线
            // Each data point sits at an integer x, and the range adds half a slot on each side.
            // For example, 7 points span -0.5 to 6.5, so the first and last bars are not clipped.
            it.axisMinimum = -0.5f
            it.axisMaximum = tradeTrendsList.size - 0.5f
            it.labelCount = tradeTrendsList.size//X轴标签数目
            it.position = XAxis.XAxisPosition.BOTTOM
            it.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // Turns an axis value into an index by truncation. Any value at or beyond the
                    // list size gets an empty label instead of throwing.
                    if (value.toInt() >= tradeTrendsList.size) return ""
                    return tradeTrendsList[value.toInt()].text
                }
            }
        }

        findViewById<CombinedChart>(R.id.combinedChart).axisLeft.isEnabled = false
        findViewById<CombinedChart>(R.id.combinedChart).axisRight.isEnabled = false


        val bar1Entries: MutableList<BarEntry> = ArrayList()
        for (i in tradeTrendsList.indices) {
            // Bar i shows the receipt amount at x = i, and the line point i below uses the same x.
            // This keeps each period's amount and count stacked on one slot.
            bar1Entries.add(BarEntry(i.toFloat(), (tradeTrendsList[i].receiptAmt).toFloat()))
        }

        val barDataSet = BarDataSet(bar1Entries, null)
        barDataSet.axisDependency = YAxis.AxisDependency.LEFT
        barDataSet.axisDependency = YAxis.AxisDependency.RIGHT
        barDataSet.color = Color.parseColor("#F7B500")
        barDataSet.setDrawValues(false)
        barDataSet.barBorderColor = Color.parseColor("#F7B500")
        barDataSet.isHighlightEnabled = true

        val barData = BarData(barDataSet)//条形图的数据
        // Bar width is in x units, so 0.4 leaves a 0.6 gap between neighbouring bars.
        barData.barWidth = 0.4f


        val lineEntries: MutableList<Entry> = ArrayList()
        for (i in tradeTrendsList.indices) {
            // The line plots trade counts, so its scale differs from the bar amounts. Both y-axes
            // are disabled above, so neither scale is labelled.
            lineEntries.add(Entry(i.toFloat(), tradeTrendsList[i].tradeCount.toFloat()))
        }

        val lineDataSet = LineDataSet(lineEntries, null)
        lineDataSet.color = Color.parseColor("#F66E01")
        lineDataSet.isHighlightEnabled = true
        lineDataSet.setCircleColor(Color.parseColor("#F66E01"))
        lineDataSet.lineWidth = 2f
        lineDataSet.setDrawValues(false)
        lineDataSet.setDrawCircles(true)
        lineDataSet.setDrawCircleHole(true)
        // Draws the count line as a smooth curve through the points rather than as straight
        // segments.
        lineDataSet.mode = LineDataSet.Mode.CUBIC_BEZIER

        val lineData = LineData(lineDataSet) //折线图的数据

        // CombinedData holds both layers, and the chart draws the bars and the line over the same
        // x range.
        val combinedData = CombinedData()
        combinedData.setData(barData)
        combinedData.setData(lineData)

        // set data
        findViewById<CombinedChart>(R.id.combinedChart).data = combinedData

        //底部不显示比例
        findViewById<CombinedChart>(R.id.combinedChart).legend.isEnabled = false

        findViewById<CombinedChart>(R.id.combinedChart).invalidate()//刷新
    }

    //折线图的marView
    class MyLineMarkerView(context: Context) : MarkerView(context, R.layout.layout_markerview) {

        /**
         * Looked up once in the marker's own layout and reused on every highlight.
         */
        private val tvContent: TextView = findViewById(R.id.tvContent)
        override fun refreshContent(e: Entry?, highlight: Highlight?) {

            // A bar highlight shows the amount as a float with "元", for example 1234.5 gives
            // "1234.5元". A line highlight shows the count truncated to an int with "笔", for
            // example 12.0 gives "12笔".
            tvContent.text = if (e is BarEntry) {
                e.y.toString() + "元"
            } else {
                e?.y?.toInt().toString() + "笔"
            }
            // The text is set before calling super, because MarkerView.refreshContent measures and
            // lays out the view to fit its new content.
            super.refreshContent(e, highlight)
        }

        override fun getOffset(): MPPointF {
            // Shifts the marker left by half its width and up by its height plus 5 px. This
            // centres it above the touched point.
            return MPPointF((-(width / 2)).toFloat(), (-height - 5).toFloat())
        }

    }
}
