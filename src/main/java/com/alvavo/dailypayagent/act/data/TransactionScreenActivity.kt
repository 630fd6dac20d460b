/*
 * Runs a filter screen that receives a BaseScreeModel from the calling screen, shows its values in
 * date pickers, radio groups and text fields, and returns an edited model to the caller as JSON.
 * The "Activity" extra decides which sections are visible and which saved values are restored. For
 * agents, the salesman list is requested through the view model and observed. The observer, the
 * salesman dialog and the confirm handler share salesData, salesId and checkSalesId. Confirm
 * checks the amounts and dates before it sets the result and finishes. Reset sets the controls
 * back to their defaults.
 */
package com.alvavo.dailypayagent.act.data

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.common.dialog.BaseDropDialog
import com.alvavo.dailypayagent.model.BaseScreeModel
import com.alvavo.dailypayagent.model.reslut.ResultSalesList
import com.alvavo.dailypayagent.viewmodel.SalseViewModel
import kotlinx.android.synthetic.main.activity_transaction_screen.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TransactionScreenActivity : BaseVmActivity<SalseViewModel>() {


    /**
     * Each picker is built on its first click and reused after that, so its builder options, such
     * as the initial date, apply only once.
     */
    var pvStartTime: TimePickerView? = null
    var pvEndTime: TimePickerView? = null
    /**
     * One yyyy-MM-dd format is used both to parse the model's dates and to format picked dates, so
     * every date string on this screen has that shape.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    private var salesData: MutableList<ResultSalesList>? = null
    private var salesId: String? = null
    /**
     * This is an index into salesData, not an ID. Once the observer has prepended its entry, 0 is
     * the all-salesmen row.
     */
    private var checkSalesId: Int = 0

    override fun layoutRes(): Int {
        return R.layout.activity_transaction_screen
    }

    /**
     * This holds the filter received in initView. The confirm handler builds a separate local
     * model and does not change this one.
     */
    private var screeModel: BaseScreeModel = BaseScreeModel()

    override fun viewModelClass(): Class<SalseViewModel> {
        return SalseViewModel::class.java
    }

    override fun initView() {
        super.initView()
        tv_header.text = "筛选条件"
        iv_back.setOnClickListener({ finish() })
        // The input arrives as a Serializable extra, but the result goes back as a JSON string
        // under a different key, so the caller must read the two formats differently.
        screeModel = intent.getSerializableExtra("screeData") as BaseScreeModel
        initWidget()

    }

    private fun initWidget() {
        // Only the three listed callers change visibility. Any other value keeps the layout's own
        // visibility and skips updateUi, so salesId, the names and the pay mode and state stay
        // unrestored.
        when (intent.getStringExtra("Activity")) {

            "DataSummaryActivity" -> {
                ll_merchant_group.visibility = View.GONE
                ll_transation.visibility = View.GONE

            }

            "TransitionListActivity" -> {
                ll_merchant_group.visibility = View.VISIBLE
                ll_transation.visibility = View.VISIBLE
                et_minmoney.setText(screeModel.startAmt)
                et_maxmoney.setText(screeModel.endAmt)

                // This sets salesId from the model, which lets the list observer later mark the
                // matching salesman as checked.
                updateUi()
                // The pay type codes 0 to 7 map to these buttons, and the confirm handler reverses
                // the mapping. Both places must change together. An unknown code falls back to the
                // all button.
                when (screeModel.payType) {
                    0 -> rg_pay_model.check(rb_model_all.id)
                    1 -> rg_pay_model.check(rb_model_wx.id)
                    2 -> rg_pay_model.check(rb_model_ali.id)
                    3 ->
                        rg_pay_model.check(rb_model_yzf.id)
                    4 ->
                        rg_pay_model.check(rb_model_yl.id)
                    5 ->
                        rg_pay_model.check(rb_model_pos_pre.id)
                    6 ->
                        rg_pay_model.check(rb_model_scan.id)
                    7 ->
                        rg_pay_model.check(rb_model_pre.id)
                    else ->
                        rg_pay_model.check(rb_model_all.id)
                }
            }

            "MerchantCountActivity" -> {
                ll_merchant_group.visibility = View.GONE
                ll_transation.visibility = View.VISIBLE
                updateUi()
            }
        }

        // Settlement mode is restored for every caller, unlike the pay type and pay mode.
        when (screeModel.settlementMode) {
            0 -> radiogroup_settlement_model.check(rb_settlement_all.id)
            1 -> radiogroup_settlement_model.check(rb_settlement_bank.id)
            2 -> radiogroup_settlement_model.check(rb_settlement_office.id)
            else -> radiogroup_settlement_model.check(rb_settlement_all.id)
        }

        val startDate = Calendar.getInstance()
        // The picker range runs from this date to the current moment, so future dates cannot be
        // picked. Calendar months are zero-based, so 0 here is January.
        startDate.set(2018, 0, 1)

        val endDate = Calendar.getInstance()

        val calendarStart = Calendar.getInstance()
        // This assumes the model's start and end times parse with the yyyy-MM-dd pattern. They
        // also seed each picker's initial date.
        calendarStart.time = sdf.parse(screeModel.startTime)

        val calendarEnd = Calendar.getInstance()
        calendarEnd.time = sdf.parse(screeModel.endTime)

        tv_start_time.text = screeModel.startTime
        tv_end_time.text = screeModel.endTime

        rl_start_time.setOnClickListener({
            if (pvStartTime == null) {

                pvStartTime = TimePickerBuilder(this
                    , object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date, v: View?) {/*选中事件回调*/
                            // The picked date is kept only as label text. The confirm handler
                            // reads it back from the label.
                            tv_start_time.text = sdf.format(date)
                        }
                    })

                    .setSubmitText("完成").setCancelText("请选择开始时间")
                    .setSubCalSize(15).setRangDate(startDate, endDate)
                    .setSubmitColor(
                        obtainStyledAttributes(intArrayOf(R.attr.mainHeader))
                            .run { getColor(0, Color.parseColor("#F2143F")).also { recycle() } }
                    )
                    .setCancelColor(
                        ContextCompat.getColor(
                            this,
                            R.color.textcolor_header,
                        )
                    )
                    .setDate(calendarStart)
                    .build()
            }
            pvStartTime!!.show()
        })

        rl_end_time.setOnClickListener({
            if (pvEndTime == null) {
                pvEndTime = TimePickerBuilder(this
                    , object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date, v: View?) {/*选中事件回调*/
                            tv_end_time.text = sdf.format(date)
                        }
                    })

                    .setSubmitText("完成").setCancelText("请选择结束时间")
                    .setSubCalSize(15).setRangDate(startDate, endDate)
                    .setSubmitColor(
                        obtainStyledAttributes(intArrayOf(R.attr.mainHeader))
                            .run { getColor(0, Color.parseColor("#F2143F")).also { recycle() } }
                    )
                    .setCancelColor(
                        ContextCompat.getColor(
                            this,
                            R.color.textcolor_header,
                        )
                    )
                    .setDate(calendarEnd)
                    .build()
            }
            pvEndTime!!.show()
        })
        rl_salesman.setOnClickListener {
            showSalesDialog("请选择查询业务员")
        }

        tv_reset.setOnClickListener({
            // Reset puts the dates back to the incoming model's dates, not blank. All radio groups
            // return to their "all" buttons.
            tv_start_time.text = screeModel.startTime
            tv_end_time.text = screeModel.endTime
            radiogroup_settlement_model.check(rb_settlement_all.id)
            radiogroup_paytype.check(rb_type_all.id)
            radiogroup_detail_state.check(rb_state_all.id)
            rg_pay_model.check(rb_model_all.id)
            tv_salesman.text = "全部业务员"
            et_merchant_name.setText("")
            et_agent_name.setText("")
            et_minmoney.setText("")
            et_maxmoney.setText("")
            checkSalesId = 0
            // An empty salesId is skipped by the confirm handler, so the result carries no
            // salesman filter after a reset.
            salesId = ""
        })

        tv_confirm.setOnClickListener({
            // The new model is built from scratch, so any field not set below keeps
            // BaseScreeModel's default, not the incoming value.
            val screeModel = BaseScreeModel()


            if (!salesId.isNullOrEmpty()) screeModel.salesId = salesId
            val minMoney = et_minmoney.text.toString().trim()
            val maxMoney = et_maxmoney.text.toString().trim()
            // A bound that holds no number, such as a lone ".", is refused like a reversed range.
            if (minMoney.isNotEmpty() && minMoney.toDoubleOrNull() == null || maxMoney.isNotEmpty() && maxMoney.toDoubleOrNull() == null) {
                ToastUtils.showShort("请检查查询金额合法性")
                return@setOnClickListener
            }
            if (!ObjectUtils.isEmpty(minMoney) && !ObjectUtils.isEmpty(maxMoney)) {
                if (maxMoney.toDouble() < minMoney.toDouble()) {
                    ToastUtils.showShort("请检查查询金额合法性")
                    return@setOnClickListener
                }
            }
            // Each bound is capped separately. A minimum of "100000" is refused even when the
            // maximum is empty.
            if ((!ObjectUtils.isEmpty(minMoney)) && minMoney.toDouble() > 99999.99) {
                ToastUtils.showShort("最大金额99999.99")
                return@setOnClickListener
            }
            if ((!ObjectUtils.isEmpty(maxMoney)) && maxMoney.toDouble() > 99999.99) {
                ToastUtils.showShort("最大金额99999.99")
                return@setOnClickListener
            }
            screeModel.startTime = tv_start_time.text.toString().trim()
            screeModel.endTime = tv_end_time.text.toString().trim()
            // Empty name fields leave the model's user and agent values at their defaults rather
            // than setting empty strings.
            if (!et_merchant_name.text.isNullOrEmpty()) {
                screeModel.user = et_merchant_name.text.toString().trim()
            }

            if (!et_agent_name.text.isNullOrEmpty()) {
                screeModel.directlyAgent = et_agent_name.text.toString().trim()
            }

            if (!et_minmoney.text.isNullOrEmpty()) {
                screeModel.startAmt = et_minmoney.text.toString()
            }

            if (!et_maxmoney.text.isNullOrEmpty()) {
                screeModel.endAmt = et_maxmoney.text.toString()
            }

            screeModel.settlementMode = when (radiogroup_settlement_model.checkedRadioButtonId) {
                R.id.rb_settlement_all -> 0
                R.id.rb_settlement_bank -> 1
                R.id.rb_settlement_office -> 2
                else -> 0
            }

            screeModel.payType = when (rg_pay_model.checkedRadioButtonId) {
                R.id.rb_model_all -> 0
                R.id.rb_model_wx -> 1
                R.id.rb_model_ali -> 2
                R.id.rb_model_yzf -> 3
                R.id.rb_model_yl -> 4
                R.id.rb_model_pos_pre -> 5
                R.id.rb_model_scan -> 6
                R.id.rb_model_pre -> 7
                else -> 0
            }

            // Pay mode codes are not consecutive (0, 1, 2, 5, 8, 9). They must match the reverse
            // mapping in updateUi, or a returned filter would reopen on the all button.
            screeModel.payMode = when (radiogroup_paytype.checkedRadioButtonId) {
                R.id.rb_type_all -> 0
                R.id.rb_type_wx -> 1
                R.id.rb_type_ali -> 2
                R.id.rb_type_yl -> 5
                R.id.rb_type_ysf -> 8
                R.id.rb_type_yzf -> 9
                else -> 0
            }
            screeModel.transState = when (radiogroup_detail_state.checkedRadioButtonId) {
                R.id.rb_state_all -> 0
                R.id.rb_state_refund -> 7
                R.id.rb_state_sucess -> 10
                else -> 0
            }

            // Dates are compared by day only, so equal start and end dates pass. For example,
            // start 2020-03-05 against end 2020-03-04 compares greater than 0, so the toast shows
            // and the screen stays open.
            if (sdf.parse(screeModel.startTime).compareTo(sdf.parse(screeModel.endTime)) > 0) {
                ToastUtils.showShort("结束时间不能小于开始时间")

            } else {
                // The edited model goes back on this activity's own intent, which still holds the
                // original extras.
                intent.putExtra("screeModel", Gson().toJson(screeModel))
                setResult(30, intent)
                finish()
            }

        })
    }

    /**
     * This restores the fields shown only for the list and merchant-count callers: salesman ID,
     * names, pay mode and transaction state. Unknown codes select the all buttons.
     */
    private fun updateUi() {
        salesId = screeModel.salesId
        et_merchant_name.setText(screeModel.user)
        et_agent_name.setText(screeModel.directlyAgent)
        when (screeModel.payMode) {
            0 -> radiogroup_paytype.check(rb_type_all.id)
            1 -> radiogroup_paytype.check(rb_type_wx.id)
            2 -> radiogroup_paytype.check(rb_type_ali.id)
            5 -> radiogroup_paytype.check(rb_type_yl.id)
            8 -> radiogroup_paytype.check(rb_type_ysf.id)
            9 -> radiogroup_paytype.check(rb_type_yzf.id)
            else -> radiogroup_paytype.check(rb_type_all.id)
        }
        when (screeModel.transState) {
            0 -> {
                radiogroup_detail_state.check(rb_state_all.id)
            }
            7 -> {
                radiogroup_detail_state.check(rb_state_refund.id)
            }
            10 -> {
                radiogroup_detail_state.check(rb_state_sucess.id)
            }
            else -> {
                radiogroup_detail_state.check(rb_state_all.id)
            }
        }
    }

    /**
     * Dialog positions are used directly as salesData indices, which depends on the observer's
     * prepended entry keeping the two aligned.
     */
    private fun showSalesDialog(title: String) {
        BaseDropDialog(
            ActivityUtils.getTopActivity(),
            title,
            salesData,
            checkSalesId,
            object : BaseDropDialog.OnItemSelectListener {
                override fun itemSelected(position: Int) {
                    checkSalesId = position
                    // The chosen row's ID becomes salesId. Choosing the first row therefore stores
                    // its "-1" ID, which the confirm handler passes on because it is not empty.
                    tv_salesman.text = salesData!![position].saleName
                    salesId = salesData!![position].saleID
                }
            }
        ).show()
    }

    override fun initData() {
        super.initData()
        // The salesman row is shown, and its list requested, only for agents. For other users
        // salesData stays null.
        ll_sales_type.visibility =
            if (UserInfoStore.isAgent()) View.VISIBLE else View.GONE
        if (UserInfoStore.isAgent()) {
            mViewModel.getSalesList()
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.salsList.observe(this, Observer {
            // Each new list gets a "-1" entry at index 0 for all salesmen, so dialog positions
            // line up with salesData indices. The entry goes into a copy, so the LiveData's own
            // list is left as it came.
            salesData = it?.toMutableList()
            salesData?.add(0, ResultSalesList("-1", "全部业务员"))
            // This marks the entry whose ID equals the salesId restored by updateUi. If nothing
            // matches, checkSalesId and the label keep their current values.
            salesData?.forEachIndexed { index, sales ->
                if (sales.saleID == salesId) {
                    checkSalesId = index
                    tv_salesman.text = sales.saleName
                }
            }
        })
    }
}
