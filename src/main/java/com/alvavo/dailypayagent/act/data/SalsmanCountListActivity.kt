/*
 * Lists the salesperson report for a chosen month and opens a detail screen for the tapped row.
 * The month label tv_screen, in yyyy-MM form, is the shared state. initView sets it to the current
 * month and the picker rewrites it. Every load reads it back and passes it to getData: the first
 * load, pull-to-refresh, the reload button and a picker confirm. observe turns the view model's
 * empty, reload, refresh and summary live data into UI changes. myAdapter is lateinit, so it must
 * be assigned in initView before any observer or click uses it.
 */
package com.alvavo.dailypayagent.act.data

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.TimeUtils
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.SalsmanCountAdapter
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.util.todoublelite
import com.alvavo.dailypayagent.model.reslut.SalesCount
import com.alvavo.dailypayagent.viewmodel.SalseCountViewModel

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SalsmanCountListActivity : BaseVmActivity<SalseCountViewModel>() {
    override fun layoutRes() = R.layout.activity_merchant_count
    override fun viewModelClass() = SalseCountViewModel::class.java
    var pvTime: TimePickerView? = null
    /**
     * The same pattern formats the label text that is sent as the query month, so the label and
     * the request always match.
     */
    private val sdf = SimpleDateFormat("yyyy-MM", Locale.CHINA)
    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_title).text = "业务员报表"
        findViewById<AppCompatTextView>(R.id.tv_screen_title).text = "查询月份"
        findViewById<AppCompatTextView>(R.id.tv_count_title).text = "新增商户数(家)"
        findViewById<AppCompatTextView>(R.id.tv_mechant_name).text = "业务员名称"
        findViewById<AppCompatTextView>(R.id.tv_mechant_money).text = "商户净收款"
        findViewById<AppCompatTextView>(R.id.tv_mechant_count).text = "新增商户数"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            this@SalsmanCountListActivity.finish()
        }
        ImmersionBar.with(this).statusBarColor(Constant.countColor,0f).statusBarDarkFont(
            false,
            0.2f
        ).init()
        findViewById<AppCompatTextView>(R.id.tv_screen).text = sdf.format(TimeUtils.getNowDate())
        val starDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        val selectedDate = Calendar.getInstance()
        // Calendar months are zero-based, so (2018, 0, 1) is 1 January 2018. endDate stays at the
        // current time, so no later month can be picked.
        starDate.set(2018, 0, 1)
        findViewById<AppCompatTextView>(R.id.tv_screen).setOnClickListener {
            // The picker is built once, on the first tap, and later taps show the same instance.
            if (pvTime == null) {
                pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                    selectedDate.time = date
                    findViewById<AppCompatTextView>(R.id.tv_screen).text = sdf.format(date)
                    mViewModel.getData(findViewById<AppCompatTextView>(R.id.tv_screen).text.toString())
                }).setType(booleanArrayOf(true, true, false, false, false, false))
                    .setSubmitColor(
                        obtainStyledAttributes(intArrayOf(R.attr.mainHeader)).run {
                            // The submit color comes from the theme attribute mainHeader and falls
                            // back to the parsed color when that attribute is unset. recycle
                            // releases the typed array after the read.
                            getColor(
                                0,
                                Color.parseColor("#F2143F")
                            ).also { recycle() }
                        }
                    )
                    .setDate(selectedDate).setTitleText("请选择查询月份").setRangDate(starDate, endDate)
                    .setCancelColor(Color.GRAY).build()
            }
            pvTime!!.show()
        }
        myAdapter = SalsmanCountAdapter(R.layout.item_merchant_count)
        findViewById<SmartRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            mViewModel.getData(findViewById<AppCompatTextView>(R.id.tv_screen).text.toString())
        }
        // The detail screen receives the row's saleId and the month currently in the label, under
        // the keys it reads.
        myAdapter.setOnItemClickListener({ adapter, view, position ->
            val intent = Intent(this, SalsmanCountDetailActivity::class.java)
            intent.putExtra("SalesId", (adapter.data[position] as SalesCount).saleId)
            intent.putExtra("QueryDate",  findViewById<AppCompatTextView>(R.id.tv_screen).text.toString())
            startActivity(intent)
        })
        findViewById<RecyclerView>(R.id.recyclerview).adapter = myAdapter
        findViewById<Button>(R.id.btnReload).setOnClickListener {
            mViewModel.getData(findViewById<AppCompatTextView>(R.id.tv_screen).text.toString())
        }

    }

    private lateinit var myAdapter: SalsmanCountAdapter
    override fun initData() {
        super.initData()
        // showLoading pairs with dismissLoading in the refreshStatus observer, so the spinner
        // closes once the view model reports that loading has finished.
        showLoading()
        mViewModel.getData(findViewById<AppCompatTextView>(R.id.tv_screen).text.toString())

    }

    override fun observe() {
        super.observe()
        mViewModel.emptyStatus.observe(this) {
            // Every emission sets the empty layout, whatever value it carries.
            myAdapter.setEmptyView(R.layout.empty_normal)
        }

        mViewModel.reloadStatus.observe(this) {
            // true shows the reload view and false hides it.
            findViewById<View>(R.id.reloadView).visibility = if (it) View.VISIBLE else View.GONE
        }

        mViewModel.refreshStatus.observe(this) {
            // The emitted flag is passed to finishRefresh as the success result.
            findViewById<SmartRefreshLayout>(R.id.swipeLayout).finishRefresh(it)
            dismissLoading()
        }

        mViewModel.summaryData.observe(this) {
            it ?: return@observe
            findViewById<AppCompatTextView>(R.id.tv_realmoney).text =
                todoublelite(it.netreceipt)
            findViewById<AppCompatTextView>(R.id.tv_count).text = it.newly.toString()
            myAdapter.setList(it.salesList)
        }
    }
}
