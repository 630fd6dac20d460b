/*
 * Shows one salesperson's statistics for a month. initView reads the "SalesId" and "QueryDate"
 * extras that the list screen puts on the intent, starts the request at once and wires four help
 * icons to explanation dialogs. getData sends a GET with the current user's id and role plus those
 * two values and fills the header and six text views from the response. A loading indicator is
 * shown when the request starts and dismissed in both callbacks. A bad result or a failed request
 * only shows a toast.
 */
package com.alvavo.dailypayagent.ui.act.data

import android.widget.ImageView
import android.widget.TextView

import com.alvavo.dailypayagent.util.parseOrNull
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.common.dialog.MessageDialog
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.json.ResultSalsmanCountDetail
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

class SalsmanCountDetailActivity : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.activity_salsmancount_detail, null)

        // Both extras are nullable and are forwarded exactly as read. The month string is the
        // yyyy-MM text the list screen was showing when the row was tapped.
        getData(intent.getStringExtra("SalesId"),intent.getStringExtra("QueryDate"))

        // Each help icon opens a MessageDialog built from a title, an explanation, a confirm label
        // and null. The explanations state how the net amount, its change from last month, the
        // trade count and the total merchant count are derived.
        findViewById<ImageView>(R.id.iv_money_question).setOnClickListener {
            MessageDialog(this, "商户净收款金额说明", "商户净收款金额=实收款金额-实退金额", "我明白了", null).show()
        }

        findViewById<ImageView>(R.id.iv_chain_question).setOnClickListener {
            MessageDialog(this, "净收款环比", "净收款对比上月变化", "我明白了", null).show()
        }
        findViewById<ImageView>(R.id.iv_count_question).setOnClickListener {
            MessageDialog(this, "商户交易笔数", "交易笔数=收款笔数+退款笔数", "我明白了", null).show()
        }
        findViewById<ImageView>(R.id.iv_merchant_all_question).setOnClickListener {
            MessageDialog(this, "总商户数", "截止查询月份月底该业务员拓展的总商户数", "我明白了", null).show()
        }
    }


    /**
     * The request is asynchronous, so the views are filled only after a successful callback. Each
     * call adds a further request tagged with this activity.
     */
    private fun getData(salesId: String?,queryDate: String?) {
        showLoading()
        val params = HttpParams()
        params.put("currentUserId", UserProperties.getInstance().userId)
        params.put("currentUserRole", UserProperties.getInstance().userRole)
        params.put("QueryDate", queryDate)
        params.put("SalesId", salesId)
        OkGo.get<String>(Constant.salesStats)
            .params(params).tag(this)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    dismissLoading()
                    // An empty body or non-JSON text (e.g. a proxy's error page) gives no bean and
                    // is reported as a parse error below.
                    var bean = parseOrNull<ResultSalsmanCountDetail>(response?.body())
                    // Both checks are required: the business code must equal Constant.code and
                    // success must be true. A null bean fails the first check and falls through to
                    // the else branch.
                    if (bean?.code == Constant.code && bean.success) {
                        setHeaderTitleText(bean.data.saleName)
                        findViewById<TextView>(R.id.tv_money).text = "${bean.data.tradeAmount}元"
                        // The server's ratio is shown with an explicit sign. For example "5.2%"
                        // becomes "+5.2%", while "-3.1%" is unchanged because it already contains
                        // a minus.
                        findViewById<TextView>(R.id.tv_chain).text =
                            if (bean.data.tradeAmountRatio.contains("-")) bean.data.tradeAmountRatio
                            else "+${bean.data.tradeAmountRatio}"
                        findViewById<TextView>(R.id.tv_count).text = "${bean.data.tradeCount}笔"
                        findViewById<TextView>(R.id.tv_merchant_add).text =
                            "${bean.data.newMerchantNum}家"
                        findViewById<TextView>(R.id.tv_merchant_used).text =
                            "${bean.data.tradeMerchantNum}家"
                        findViewById<TextView>(R.id.tv_merchant_all).text =
                            "${bean.data.sumMerchantNum}家"

                    } else {
                        // A null bean means the body could not be parsed, so the local parse-error
                        // string is shown. Otherwise the server's own message is shown.
                        ToastUtil.showShort(if (bean == null) getString(R.string.api_data_parse_error) else bean.message)
                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    ToastUtil.showShort("请求失败  " + response?.message() + response?.exception)
                }
            })
    }

}
