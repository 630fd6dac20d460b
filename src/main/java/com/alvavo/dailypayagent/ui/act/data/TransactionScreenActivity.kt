/*
 * Lets the user edit a set of transaction filters that arrive serialized in the launching intent,
 * and returns the edited set as JSON. initView reads the incoming BaseScreeModel, then initWidget
 * shows or hides filter sections according to the caller's name, fills the widgets from that model
 * and wires up the pickers, reset and confirm. For callers that show transaction details, updateUi
 * also fills the salesman, merchant, agent, pay mode and state fields, and fetches the salesman
 * list over HTTP unless the user role is 2. The salesman choice is shared across the list request,
 * the selection dialog, reset and confirm through salesData, checkSalesId and salesId. Confirm
 * validates the amounts and dates, builds a fresh model and finishes with result code 30.
 */
package com.alvavo.dailypayagent.ui.act.data

import android.graphics.Color
import android.view.View

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.google.gson.Gson
import com.alvavo.dailypayagent.util.parseOrNull
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.BaseScreeModel
import com.alvavo.dailypayagent.bean.json.ResultSalesList
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.DropSalesDialog
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties
import kotlinx.android.synthetic.main.activity_transaction_screen.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
交易筛选界面
 */
class TransactionScreenActivity : BaseActivity() {

    /**
     * Built on the first tap of the start-time row and reused afterwards, so its initial date and
     * range are fixed when it is first built.
     */
    var pvStartTime: TimePickerView? = null
    /**
     * Follows the same build-once rule as pvStartTime, for the end-time row.
     */
    var pvEndTime: TimePickerView? = null

    /**
     * Holds the filters received from the caller. It is replaced in initView before any widget
     * reads it, and reset reads it again to restore the original dates.
     */
    private var screeModel = BaseScreeModel()
    /**
     * One pattern serves three jobs: parsing the incoming dates, formatting picked dates, and the
     * start/end comparison on confirm. All three therefore agree on yyyy-MM-dd text.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd",Locale.CHINA)
    /**
     * Null until the salesman list loads. Once loaded, index 0 is the prepended all-salesmen entry
     * with ID "-1".
     */
    private var salesData: ArrayList<com.alvavo.dailypayagent.model.reslut.ResultSalesList>?=null
    /**
     * Index into salesData of the selected salesman, passed to the dialog as its preselection.
     */
    private var checkSalesId=0
    /**
     * Sent on confirm only when non-empty. It is seeded from the incoming model in updateUi and
     * set by the dialog.
     */
    private var salesId:String?=null
    override fun initView() {
        setContentView(this, R.layout.activity_transaction_screen, null)
        setHeaderTitleText("筛选条件")
        // Callers must put a BaseScreeModel under "screeData", because the cast requires it.
        screeModel = intent.getSerializableExtra("screeData") as BaseScreeModel
        initWidget()

    }

    private fun initWidget() {

        // The caller's name selects which sections show. An unmatched or missing name runs no
        // branch and leaves those sections as the layout declares them, while the settlement mode
        // and dates below still load.
        val activitySource =intent.getStringExtra("Activity")
        when(activitySource){
            "TransitionListActivity"->{
                ll_merchant_group.visibility=View.VISIBLE
                ll_transation.visibility=View.VISIBLE
                et_minmoney.setText(screeModel.startAmt)
                et_maxmoney.setText(screeModel.endAmt)
                updateUi()
                // Pay type codes 0 to 7 each map to one radio button, and any other code falls
                // back to all; confirm maps the buttons back to the same codes.
                when (screeModel.payType) {
                    0 -> rg_pay_model.check(rb_model_all.id)
                    1 -> rg_pay_model.check(rb_model_wx.id)
                    2 -> rg_pay_model.check(rb_model_ali.id)
                    3 -> rg_pay_model.check(rb_model_yzf.id)
                    4 -> rg_pay_model.check(rb_model_yl.id)
                    5 -> rg_pay_model.check(rb_model_pos_pre.id)
                    6 -> rg_pay_model.check(rb_model_scan.id)
                    7 -> rg_pay_model.check(rb_model_pre.id)
                    else -> rg_pay_model.check(rb_model_all.id)
                }
            }
            "DataSummaryActivity"->{
                ll_merchant_group.visibility=View.GONE
                ll_transation.visibility=View.GONE
            }
            "MerchantCountActivity"->{
                ll_merchant_group.visibility=View.GONE
                ll_transation.visibility=View.VISIBLE
                updateUi()
            }
        }
        // Settlement mode is filled for every caller, and unknown codes select all.
        when (screeModel.settlementMode) {
            0 -> radiogroup_settlement_model.check(rb_settlement_all.id)
            1 -> radiogroup_settlement_model.check(rb_settlement_bank.id)
            2 -> radiogroup_settlement_model.check(rb_settlement_office.id)
            else -> radiogroup_settlement_model.check(rb_settlement_all.id)
        }

        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so the pickers' earliest date is 1 January 2018. endDate
        // is the moment this screen was set up.
        startDate.set(2018, 0, 1)
        val endDate = Calendar.getInstance()

        val calendarStart= Calendar.getInstance()
        // Both incoming dates must parse with sdf, and they also become each picker's initial
        // selection.
        calendarStart.time=sdf.parse(screeModel.startTime)

        val calendarEnd= Calendar.getInstance()
        calendarEnd.time=sdf.parse(screeModel.endTime)

        tv_start_time.text=screeModel.startTime
        tv_end_time.text=screeModel.endTime
        rl_start_time.setOnClickListener {
            if (pvStartTime == null) {
                // The callback only writes the chosen date into the label, and confirm reads it
                // back from there.
                pvStartTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                    tv_start_time.text = sdf.format(date)
                }).setSubmitText("完成")
                    .setCancelText("请选择开始时间")
                    .setSubCalSize(15)
                    .setRangDate(startDate, endDate)
                    .setSubmitColor(obtainStyledAttributes(intArrayOf(R.attr.mainHeader)).run { getColor(0, Color.parseColor("#F2143F")).also { recycle() } })
                    .setCancelColor(resources.getColor(R.color.textcolor_header))
                    .setDate(calendarStart).build()
            }
            pvStartTime!!.show()
        }
        rl_end_time.setOnClickListener {
            if (pvEndTime == null) {
                pvEndTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                    tv_end_time.text = sdf.format(date)
                }).setSubmitText("完成")
                    .setCancelText("请选择结束时间")
                    .setSubCalSize(15)
                    .setRangDate(startDate, endDate)
                    .setSubmitColor(obtainStyledAttributes(intArrayOf(R.attr.mainHeader)).run { getColor(0, Color.parseColor("#F2143F")).also { recycle() } })
                    .setCancelColor(resources.getColor(R.color.textcolor_header))
                    .setDate(calendarEnd).build()
            }
            pvEndTime!!.show()
        }

        rl_salesman.setOnClickListener {
            showStoreDialog("请选择查询业务员")
        }

        // Reset restores the caller's dates rather than clearing them, and returns every radio
        // group and text field to its all or empty state.
        tv_reset.setOnClickListener {
            tv_start_time.text=screeModel.startTime
            tv_end_time.text=screeModel.endTime
            radiogroup_settlement_model.check(rb_settlement_all.id)
            radiogroup_paytype.check(rb_type_all.id)
            radiogroup_detail_state.check(rb_state_all.id)
            rg_pay_model.check(rb_model_all.id)
            tv_salesman.text="全部业务员"
            et_merchant_name.setText("")
            et_agent_name.setText("")
            et_minmoney.setText("")
            et_maxmoney.setText("")
            checkSalesId=0
            // An empty salesId makes confirm leave salesId out of the new model.
            salesId=""

        }
        tv_confirm.setOnClickListener {
            // The fresh model is filled only from the widgets, so any field not set below keeps
            // BaseScreeModel's default rather than the incoming value.
            val model = BaseScreeModel()

            if (!salesId.isNullOrEmpty()){
                model.salesId=salesId!!
            }

            var minmoney=et_minmoney.text.toString().trim()
            var maxmoney=et_maxmoney.text.toString().trim()
            // Both bounds must be present for the order check. For example, min 50 with max 20 is
            // refused, while min 50 with max empty passes.
            if (!ObjectUtils.isEmpty(minmoney)&&!ObjectUtils.isEmpty(maxmoney)&&maxmoney.toDouble()<minmoney.toDouble()){
                ToastUtil.showShort("请检查查询金额合法性")
                return@setOnClickListener
            }
            // Amounts above 99999.99, the maximum the message states, are refused.
            if (!ObjectUtils.isEmpty(minmoney)&&minmoney.toDouble()>99999.99){
                ToastUtil.showShort("最大金额99999.99")
                return@setOnClickListener
            }
            if (!ObjectUtils.isEmpty(maxmoney)&&maxmoney.toDouble()>99999.99){
                ToastUtil.showShort("最大金额99999.99")
                return@setOnClickListener
            }

            // Dates come from the labels, which hold either the incoming dates or picker output in
            // sdf's pattern.
            model.startTime = tv_start_time.text.toString().trim()
            model.endTime = tv_end_time.text.toString().trim()
            if (!et_merchant_name.text.isNullOrEmpty()) {
                model.user = et_merchant_name.text.toString().trim()
            }
            if (!et_agent_name.text.isNullOrEmpty()) {
                model.directlyAgent = et_agent_name.text.toString().trim()
            }
            if (!et_minmoney.text.isNullOrEmpty()) {
                model.startAmt = et_minmoney.text.toString()
            }
            if (!et_maxmoney.text.isNullOrEmpty()) {
                model.endAmt = et_maxmoney.text.toString()
            }
            model.settlementMode = when (radiogroup_settlement_model.checkedRadioButtonId) {
                R.id.rb_settlement_bank -> 1
                R.id.rb_settlement_office -> 2
                else -> 0
            }
            model.payType = when (rg_pay_model.checkedRadioButtonId) {
                R.id.rb_model_ali -> 2
                R.id.rb_model_all -> 0
                R.id.rb_model_pre -> 7
                R.id.rb_model_scan -> 6
                R.id.rb_model_wx -> 1
                R.id.rb_model_yl -> 4
                R.id.rb_model_yzf -> 3
                R.id.rb_model_pos_pre->5
                else -> 0
            }
            // Pay mode codes are not contiguous (0, 1, 2, 5, 8, 9) and must match the codes read
            // back in updateUi.
            model.payMode = when (radiogroup_paytype.checkedRadioButtonId) {
                R.id.rb_type_all -> 0
                R.id.rb_type_ali -> 2
                R.id.rb_type_wx -> 1
                R.id.rb_type_yl -> 5
                R.id.rb_type_ysf -> 8
                R.id.rb_type_yzf -> 9
                else -> 0
            }
            model.transState = when (radiogroup_detail_state.checkedRadioButtonId) {
                R.id.rb_state_all -> 0
                R.id.rb_state_refund -> 7
                R.id.rb_state_sucess -> 10
                else -> 0
            }
            val start = sdf.parse(model.startTime)
            val end = sdf.parse(model.endTime)
            // Equal dates pass, so a range that starts and ends on the same day is accepted. The
            // caller receives the model as JSON under "screeModel" with result code 30.
            if (start.compareTo(end) <= 0) {
                intent.putExtra("screeModel", Gson().toJson(model))
                setResult(30, intent)
                finish()
            } else {
                ToastUtil.showShort("结束时间不能小于开始时间")
            }
        }
    }

    /**
     * Fills the fields that only transaction-detail callers show, and is called from two branches
     * of initWidget.
     */
    private fun updateUi() {
       // Role 2 hides the salesman row and skips the list request, so salesData stays null for
       // that role.
       if (UserProperties.getInstance().userRole==2){
           ll_sales_type.visibility=View.GONE
       }else{
           ll_sales_type.visibility=View.VISIBLE
           getDropData()
       }
        // salesId is seeded before the list arrives, and getDropData later matches it to set the
        // label and index.
        salesId=screeModel.salesId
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
            0 -> radiogroup_detail_state.check(rb_state_all.id)
            7 -> radiogroup_detail_state.check(rb_state_refund.id)
            10 -> radiogroup_detail_state.check(rb_state_sucess.id)
            else -> radiogroup_detail_state.check(rb_state_all.id)
        }
    }

    private fun getDropData() {
        showLoading()
        val params = HttpParams()
        params.put("currentUserId", UserProperties.getInstance().userId)
        params.put("currentUserRole", UserProperties.getInstance().userRole)
        // The request is tagged with this activity. The loading indicator shown above is dismissed
        // in both callbacks.
        OkGo.get<String>(Constant.saleslist)
            .params(params)
            .tag(this).execute(object : StringCallback() {
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    ToastUtil.showShort("请求失败  ${response?.message()}${response?.exception}")
                }

                override fun onSuccess(response: Response<String>?) {
                    dismissLoading()
                    // An empty or non-JSON body (e.g. a proxy's error page) gives no result and is
                    // reported as a parse error below.
                    val result = parseOrNull<ResultSalesList>(response?.body())
                    if (result?.code == Constant.code && result.success) {
                        salesData = result.data
                        // Inserting the all-salesmen entry at index 0 shifts every server entry by
                        // one, so checkSalesId indexes this extended list.
                        salesData!!.add(0, com.alvavo.dailypayagent.model.reslut.ResultSalesList("-1","全部业务员"))

                        // Matches each entry against the seeded salesId. If several match, the
                        // last one wins; with no match, the index and label keep their current
                        // values.
                        salesData!!.forEachIndexed { index, salesListData ->
                            if (salesListData.saleID==salesId){
                                checkSalesId=index
                                tv_salesman.text=salesListData.saleName
                            }
                        }

                    } else {
                        // A null result means the body did not parse; otherwise the server's own
                        // message is shown.
                        ToastUtil.showShort(if (result == null) getString(R.string.api_data_parse_error) else result.message)
                    }
                }
            })
    }

    /**
     * Opens over the current top activity with the current index preselected. A pick updates the
     * index, label and salesId together, and confirm then reads salesId.
     */
    fun showStoreDialog(title: String) {
       DropSalesDialog(ActivityUtils.getTopActivity(),title, salesData,checkSalesId,object : DropSalesDialog.OnItemSelectListener {
           override fun itemSelected(position: Int) {
               checkSalesId=position
               tv_salesman.text=salesData!![position].saleName
               salesId=salesData!![position].saleID
           }

       }).show()
    }

}
