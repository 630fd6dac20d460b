/*
 * Shows the details of one order, looked up by the order number passed in the launching Intent.
 * The layout shows either a refund view or a payment view. initView inflates the layout, wires
 * three tap handlers that fold sections open and shut, and then calls initData. initData sends a
 * GET request and fills the views from the parsed reply in the success callback. Views are looked
 * up by id each time they are used, so the activity keeps no fields and no state of its own beyond
 * the views' visibility.
 */
package com.alvavo.dailypayagent.ui.act.data

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alvavo.dailypayagent.util.parseOrNull
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.json.ResultOrderDetail
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.TypeConvert
import com.alvavo.dailypayagent.util.ToastUtil
import java.text.DecimalFormat

/**
 * Expects a String extra "orderNo" in its Intent; every section and label below is set from a
 * single server reply.
 */
class OrderDetailSuccesActivity : BaseActivity() {
    override fun initView() {
        // Must run before any findViewById call below, since those ids belong to this layout.
        setContentView(this, R.layout.activity_detail_sucess, null)
        setHeaderTitleText("订单详情")
        // Tapping the merchant order number folds ll_merchant_num open or shut. The arrow follows
        // the state: arrows_bottom when open, arrows_top when folded. Only GONE counts as folded,
        // so a group left INVISIBLE is set to GONE on the first tap.
        findViewById<AppCompatTextView>(R.id.tv_mechant_ordernum).setOnClickListener {
            if(findViewById<ConstraintLayout>(R.id.ll_merchant_num).visibility==View.GONE){
                findViewById<ConstraintLayout>(R.id.ll_merchant_num).visibility=View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_mechant_ordernum).setImageResource(R.drawable.arrows_bottom)
            }else{
                findViewById<ConstraintLayout>(R.id.ll_merchant_num).visibility=View.GONE
                findViewById<AppCompatImageView>(R.id.iv_mechant_ordernum).setImageResource(R.drawable.arrows_top)
            }
        }
        // Same toggle for the rate group under the arrival amount. In the refund view this text,
        // its arrow and the group itself are all hidden, so the group cannot be opened there.
        findViewById<AppCompatTextView>(R.id.tv_order_arrivemoney).setOnClickListener {
            if(findViewById<ConstraintLayout>(R.id.cl_rate_group).visibility==View.GONE){
                findViewById<ConstraintLayout>(R.id.cl_rate_group).visibility=View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_order_arrivemoney).setImageResource(R.drawable.arrows_bottom)
            }else{
                findViewById<ConstraintLayout>(R.id.cl_rate_group).visibility=View.GONE
                findViewById<AppCompatImageView>(R.id.iv_order_arrivemoney).setImageResource(R.drawable.arrows_top)
            }
        }
        // Same toggle for the cash group, driven by taps on the merchant name/id text.
        findViewById<AppCompatTextView>(R.id.tv_merchant_num).setOnClickListener {
            if(findViewById<ConstraintLayout>(R.id.cl_cash_group).visibility==View.GONE){
                findViewById<ConstraintLayout>(R.id.cl_cash_group).visibility=View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_merchant_num).setImageResource(R.drawable.arrows_bottom)
            }else{
                findViewById<ConstraintLayout>(R.id.cl_cash_group).visibility=View.GONE
                findViewById<AppCompatImageView>(R.id.iv_merchant_num).setImageResource(R.drawable.arrows_top)
            }
        }
        // Called last, so the layout and listeners are in place before the reply fills the views.
        initData()

    }

    /**
     * Fetches the order detail and fills the screen in the callbacks; nothing here retries, so a
     * failed load leaves the layout's default text.
     */
    private fun initData() {
        // Paired with dismissLoading in both onError and onSuccess, so the indicator closes
        // whatever the outcome.
        showLoading()
        val params = HttpParams()
        // The order number is read from the Intent under "orderNo", the same key the caller must
        // use.
        params.put("orderNo",intent.getStringExtra("orderNo"))
        // The request is tagged with this activity so OkGo's tag-based calls can address it.
        OkGo.get<String>(Constant.transdetails)
            .params(params)
            .tag(this)
            .execute(object : StringCallback(){
                // Message and exception are joined by string concatenation, so a null response
                // shows the text "null" in the toast instead of crashing.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    ToastUtil.showShort("请求失败  "+response?.message()+response?.exception)
                }

                // Runs after a reply arrives; the body is parsed with parseOrNull, so a bad body
                // yields null instead of an exception.
                override fun onSuccess(response: Response<String>?) {
                    dismissLoading()
                    val result = parseOrNull<ResultOrderDetail>(response?.body())
                    // The body is shown only when the code matches Constant.code, success is true
                    // and data is present; otherwise the server message is toasted. An unparseable
                    // or empty body (e.g. a proxy's error page) gives no result and is reported as
                    // a parse error.
                    if(result?.code==Constant.code&&result.success&&(result.data!=null)){

                        // The link to the discount
                        // breakdown shows exactly when discountAmt is not 0.0; a value of -0.0
                        // also counts as zero here.
                        if(0.0!=result.data.discountAmt){
                            // Shown only for a non-zero discount; the tap opens
                            // DiscountGroupActivity with this order's orderNo passed under the key
                            // "outTradeNo".
                            findViewById<AppCompatTextView>(R.id.tv_tv_order_salemoney_remind).visibility=View.VISIBLE
                            findViewById<AppCompatTextView>(R.id.tv_tv_order_salemoney_remind).setOnClickListener {
                                val intent = Intent(this@OrderDetailSuccesActivity, DiscountGroupActivity::class.java)
                                intent.putExtra("outTradeNo",result.data.orderNo)
                                startActivity(intent)
                            }
                        }else{
                            findViewById<AppCompatTextView>(R.id.tv_tv_order_salemoney_remind).visibility=View.GONE
                        }

                        // transState 7 switches to the refund layout. It relabels the titles,
                        // hides the rows that only apply to a payment and shows the refund account
                        // row.
                        if (result.data.transState==7){
                            findViewById<AppCompatTextView>(R.id.tv_top_state).text="退款成功"
                            findViewById<AppCompatTextView>(R.id.tv_order_money_title).text="退款金额"
                            findViewById<AppCompatTextView>(R.id.tv_order_realmoney_title).text="实退金额"
                            findViewById<AppCompatTextView>(R.id.tv_order_time_title).text="退款时间"
                            findViewById<AppCompatTextView>(R.id.tv_mechant_ordernum_title).text="退回单号"
                            findViewById<AppCompatTextView>(R.id.tv_refund_money_title).text="原商户单号"
                            findViewById<AppCompatTextView>(R.id.tv_order_arrivemoney_title).visibility=View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_order_arrivemoney).visibility=View.GONE
                            findViewById<AppCompatImageView>(R.id.iv_order_arrivemoney).visibility=View.GONE
                            findViewById<ConstraintLayout>(R.id.cl_rate_group).visibility=View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_remark).visibility=View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_pay_client_title).visibility=View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_pay_client).visibility=View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_order_model_title).visibility=View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_order_model).visibility=View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_pay_account_title).visibility=View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_pay_account).visibility=View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_refund_acount_title).visibility=View.VISIBLE
                            findViewById<AppCompatTextView>(R.id.tv_refund_acount).visibility=View.VISIBLE
                            findViewById<AppCompatTextView>(R.id.tv_refund_acount).text=result.data.refundAccount

                            findViewById<AppCompatTextView>(R.id.tv_order_money).text= TypeConvert.todoublelite(result.data.refundAmt)+"元"
                            findViewById<AppCompatTextView>(R.id.tv_order_realmoney).text= TypeConvert.todoublelite(result.data.receiveAmt)+"元"
                            // Every "T" is replaced, so a value like yyyy-MM-ddTHH:mm:ss becomes
                            // yyyy-MM-dd HH:mm:ss.
                            findViewById<AppCompatTextView>(R.id.tv_order_time).text= result.data.refundDate.replace("T"," ")
                            // In the refund view this row holds the source order number; in the
                            // payment view it holds the refunded amount.
                            findViewById<AppCompatTextView>(R.id.tv_refund_money).text=result.data.sourceOrderNo
                        }else{
                            // Payment layout: the amounts, the pay time, the net income and the
                            // fee come from the payment fields of the reply.
                            findViewById<AppCompatTextView>(R.id.tv_top_state).text="收款成功"
                            findViewById<AppCompatTextView>(R.id.tv_order_money).text= TypeConvert.todoublelite(result.data.orderAmt)+"元"
                            findViewById<AppCompatTextView>(R.id.tv_order_realmoney).text= TypeConvert.todoublelite(result.data.receiveAmt)+"元"
                            findViewById<AppCompatTextView>(R.id.tv_order_time).text= result.data.payDate.replace("T"," ")
                            findViewById<AppCompatTextView>(R.id.tv_order_arrivemoney).text= TypeConvert.todoublelite(result.data.netIncome)+"元"
                            // The percent patterns multiply by 100. payMode 5 keeps three decimals
                            // and other modes two, so an accountingRate of 0.00382 shows "0.382%"
                            // in the first case and "0.38%" otherwise.
                            findViewById<AppCompatTextView>(R.id.tv_settle_rate).text=if(result.data.payMode==5){
                                DecimalFormat("0.000%").format(result.data.accountingRate)
                            }else{
                                DecimalFormat("0.00%").format(result.data.accountingRate)
                            }
                            findViewById<AppCompatTextView>(R.id.tv_order_charge).text= TypeConvert.todoublelite(result.data.serviceCharge)+"元"
                            // clientType and payType are turned into strings before lookup, while
                            // payMode below is passed as is.
                            findViewById<AppCompatTextView>(R.id.tv_pay_client).text=TypeConvert.getClientType(result.data.clientType.toString())
                            findViewById<AppCompatTextView>(R.id.tv_order_model).text=TypeConvert.getPayType(result.data.payType.toString())
                            // A null or empty payAccount shows "-" instead of a blank row.
                            findViewById<AppCompatTextView>(R.id.tv_pay_account).text=if (result.data.payAccount==null||result.data.payAccount.isEmpty()){
                                "-"
                            }else{ result.data.payAccount}
                            findViewById<AppCompatTextView>(R.id.tv_refund_money).text= TypeConvert.todoublelite(result.data.refundAmt)+"元"
                        }
                        // These rows are filled in both layouts after the branch above. Any text
                        // set here replaces what the branch set for the same view.
                        findViewById<AppCompatTextView>(R.id.tv_mechant_ordernum).text=result.data.orderNo
                        findViewById<AppCompatTextView>(R.id.tv_canrefund_money).text= TypeConvert.todoublelite(result.data.mayRefundAmt)+"元"
                        findViewById<AppCompatTextView>(R.id.tv_order_salemoney).text= TypeConvert.todoublelite(result.data.discountAmt)+"元"
                        // Agent, merchant and cashier rows each read "name/id".
                        findViewById<AppCompatTextView>(R.id.tv_agent_num).text=result.data.directlyAgentName+"/"+result.data.directlyAgentId
                        findViewById<AppCompatTextView>(R.id.tv_merchant_num).text=result.data.merchantName+"/"+result.data.merchantId
                        findViewById<AppCompatTextView>(R.id.tv_storename).text=result.data.storeName
                        findViewById<AppCompatTextView>(R.id.tv_cashname).text=result.data.cashierName+"/"+result.data.cashierId
                        findViewById<AppCompatTextView>(R.id.tv_ali_ordernum).text=result.data.channelNo
                        // The channel order number title is built from the pay mode name plus
                        // "单号"; tv_pay_type shows the same name.
                        findViewById<AppCompatTextView>(R.id.tv_order_num_title).text=TypeConvert.getPayType(result.data.payMode)+"单号"

                        findViewById<AppCompatTextView>(R.id.tv_pay_type).text=TypeConvert.getPayType(result.data.payMode)
                        findViewById<AppCompatTextView>(R.id.tv_bank_ordernum).text=result.data.bankNo
                        findViewById<AppCompatTextView>(R.id.tv_order_remark).text=result.data.remark
                        // orderType 5 shows the order-type row and blanks the refundable amount
                        // and the remark with "-". This block must stay after the common fills
                        // above, or they would overwrite the "-" values.
                        if (result.data.orderType==5){
                            findViewById<AppCompatTextView>(R.id.tv_order_type_title).visibility=View.VISIBLE
                            findViewById<AppCompatTextView>(R.id.tv_order_type).visibility=View.VISIBLE
                            findViewById<AppCompatTextView>(R.id.tv_order_type).text=TypeConvert.getOrderType(result.data.orderType)
                            // In the refund view tv_refund_money holds the source order number, so
                            // it is blanked only for payments.
                            if(!(result.data.transState==7)){
                                findViewById<AppCompatTextView>(R.id.tv_refund_money).text="-"
                            }
                            findViewById<AppCompatTextView>(R.id.tv_canrefund_money).text="-"
                            findViewById<AppCompatTextView>(R.id.tv_order_remark).text="-"
                        }else{
                            // For any other order type the order-type row stays hidden; nothing
                            // else is overridden.
                            findViewById<AppCompatTextView>(R.id.tv_order_type_title).visibility=View.GONE
                            findViewById<AppCompatTextView>(R.id.tv_order_type).visibility=View.GONE
                        }
                    }else{
                        // A null result means the body could not be parsed, and the app's
                        // parse-error string is shown. Otherwise the server's message is shown,
                        // also when the code matches but data is missing.
                        ToastUtil.showShort(if (result==null) getString(R.string.api_data_parse_error) else result.message)
                    }
                }

            })
    }
}
