/*
 * Shows totals, a per-pay-mode list and a pie chart for the date range held in screeModel. The
 * summary is requested on start, on pull-to-refresh and after the filter screen returns, each time
 * with the current screeModel. The view model answers through three LiveData: emptyStatus swaps
 * the content for the empty view, refreshStatus ends the refresh and the loading dialog, and
 * summaryData fills the texts, the adapter and the chart. A new range comes back only as result
 * code 30 for request 20.
 */
package com.alvavo.dailypayagent.act.data

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.DataSummaryAdapter
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.util.getPayType
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.model.BaseScreeModel
import com.alvavo.dailypayagent.model.reslut.Pay
import com.alvavo.dailypayagent.viewmodel.DataSummaryViewModel
import java.text.DecimalFormat

class DataSummaryActivity : BaseVmActivity<DataSummaryViewModel>(){
    override fun viewModelClass(): Class<DataSummaryViewModel> = DataSummaryViewModel::class.java
    override fun layoutRes(): Int = R.layout.activity_data_summary
    private lateinit var myAdapter: DataSummaryAdapter
    /**
     * Starts with the defaults of BaseScreeModel and is replaced whole when the filter screen
     * returns, so every later request uses the new range.
     */
    private var screeModel:BaseScreeModel = BaseScreeModel()

    override fun initView() {
        super.initView()
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The status bar colour comes from Constant.countColor, which SplashActivity's setColor
        // sets for each theme.
        ImmersionBar.with(this).statusBarColor(Constant.countColor, 0F).statusBarDarkFont(false, 0.2f).init()
        // The label shows the range as start至end and is rewritten in onActivityResult with the
        // same format.
        findViewById<AppCompatTextView>(R.id.tv_screen).text =
            "${screeModel.startTime}至${screeModel.endTime}"

        findViewById<AppCompatTextView>(R.id.tv_screen).setOnClickListener {
            val intent = Intent(this@DataSummaryActivity, TransactionScreenActivity::class.java)
            // The model goes out under "screeData" but comes back as JSON under "screeModel"; the
            // "Activity" extra names the caller.
            intent.putExtra("screeData",screeModel)
            intent.putExtra("Activity","DataSummaryActivity")
            // Request code 20 is matched in onActivityResult together with result code 30.
            startActivityForResult(intent, 20)
        }
        myAdapter = DataSummaryAdapter(R.layout.item_merchant_count)
        findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            mViewModel.getSummaryData(screeModel)
        }
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
    }
    override fun initData() {
        super.initData()
        // The dialog is closed only in the refreshStatus observer, so it stays up until the view
        // model posts that value.
        showLoading()
        mViewModel.getSummaryData(screeModel)
    }
    override fun observe() {
        super.observe()
        mViewModel.apply {
            emptyStatus.observe(this@DataSummaryActivity, Observer {
                if (it){
                    // On an empty result the old slices are cleared and redrawn, so the chart from
                    // a previous range does not remain.
                    findViewById<PieChart>(R.id.chart).clear()
                    findViewById<PieChart>(R.id.chart).invalidate()
                }
                findViewById<SmartRefreshLayout>(R.id.swipeLayout).visibility = if (!it) View.VISIBLE else View.GONE
                findViewById<LinearLayoutCompat>(R.id.ll_empty).visibility = if (it) View.VISIBLE else View.GONE

            })
            refreshStatus.observe(this@DataSummaryActivity, Observer {
                // The posted flag is passed on as the refresh success state.
                findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(it)
                dismissLoading()
            })
            summaryData.observe(this@DataSummaryActivity, Observer {
                findViewById<AppCompatTextView>(R.id.tv_realmoney).text = todoublelite(it.netreceipt)
                findViewById<AppCompatTextView>(R.id.tv_count).text = it.transTotal.toString()
                myAdapter.setList(it.payList)
                // Makes the list visible whenever data arrives, whatever emptyStatus set before.
                findViewById<SmartRefreshLayout>(R.id.swipeLayout).visibility = View.VISIBLE

                setChart(it.payList)
            })
        }
    }
    /**
     * Pay modes 1, 2, 5, 8 and 9 get a colour of their own and any other mode grey, so every slice
     * has its colour.
     */
    private fun setChart(data :List<Pay>) {
        // Chart settings are applied again for every summary. Slice and value labels are off, so a
        // slice's name and share appear only in the legend.
        findViewById<PieChart>(R.id.chart).setDrawHoleEnabled(true)
        findViewById<PieChart>(R.id.chart).setUsePercentValues(true)
        findViewById<PieChart>(R.id.chart).setDrawEntryLabels(false)
        findViewById<PieChart>(R.id.chart).setRotationEnabled(false)
        val description = findViewById<PieChart>(R.id.chart).description
        description.isEnabled = false
        findViewById<PieChart>(R.id.chart).setTransparentCircleRadius(0f)
        findViewById<PieChart>(R.id.chart).setHoleRadius(60f)
        findViewById<PieChart>(R.id.chart).animateY(1000)
        var leg:Legend = findViewById<PieChart>(R.id.chart).legend
        leg.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER)
        leg.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT)
        leg.setOrientation(Legend.LegendOrientation.VERTICAL)
        leg.setTextSize(14f)
        leg.setXEntrySpace(2f)
        leg.setYEntrySpace(2f)
        val colors = ArrayList<Int>()
        val pieEntries = ArrayList<PieEntry>()

        for (item in data){
            // Modes with a zero share get no slice. The colour and the entry are appended in the
            // same step, so colour i matches slice i.
            if (item.percent != 0.0){
                when(item.payMode){
                    1 -> colors.add(Color.parseColor("#1ABA92"))
                    2 -> colors.add(Color.parseColor("#3C7AF6"))
                    5 -> colors.add(Color.parseColor("#FFDF58"))
                    8 -> colors.add(Color.parseColor("#9932CD"))
                    9 -> colors.add(Color.parseColor("#FF3255"))
                    else -> colors.add(Color.GRAY)
                }
                // With percent 0.25 the value is 25f, and the label is the pay type name, a colon
                // and 25.00%. Because the chart uses percent values, only the ratio between slices
                // matters.
                pieEntries.add(PieEntry((item.percent *100).toFloat(),getPayType(item.payMode) + ":"+DecimalFormat("0.00%").format(item.percent)))
            }
        }
        val dataSet = PieDataSet(pieEntries,"")
        dataSet.setColors(colors)
        val mPieData = PieData(dataSet)
        mPieData.setDrawValues(false)
        findViewById<PieChart>(R.id.chart).data = mPieData
        findViewById<PieChart>(R.id.chart).invalidate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20 && resultCode == 30){
            // Gson rebuilds the model from the JSON string, then the label and the data are
            // refreshed for the new range.
            screeModel = Gson().fromJson(
                data?.getStringExtra("screeModel"),
                BaseScreeModel::class.java
            )
            findViewById<AppCompatTextView>(R.id.tv_screen).text =
                "${screeModel.startTime}至${screeModel.endTime}"
            showLoading()
            mViewModel.getSummaryData(screeModel)
        }
    }

}
