package com.alvavo.dailypayagent.bean.json

/**
 * One order's detail record. Amounts are Double, and the integer codes (clientType, payMode,
 * payType, orderType, transState) keep the meanings in their field notes. No field is nullable, so
 * every key, including refund fields on unrefunded orders, must be present and non-null when the
 * object is built.
 */
data class OrderDetailData(
    val aliDiscountAmt: Double,//支付宝优惠金额
    val dailyPayDiscountAmt: Double,//每日付优惠金额（分单）
    val payDiscountAmt: Double,//支付优惠金额
    val accountingRate: Double,//商户手续费，结算费率
    val bankNo: String,//卡号
    val cashierId: Int,//收银员id
    val cashierName: String,//收银员名称
    val channelNo: String,//收款渠道
    val clientType: Int,//客户端类型:0-小程序;1-APP;2-POS机;3-扫码台
    val directlyAgentId: Int,//直属代理id
    val directlyAgentName: String,//直属代理名称
    val discountAmt: Double, //实际优惠金额
    val mayRefundAmt: Double,//可退款金额（商户未提现）
    val merchantId: Int,//商户id
    val merchantName: String,//商户名称
    val netIncome: Double,//商户收益
    val orderAmt: Double,//订单总金额
    val orderNo: String,//订单号
    val payAccount: String,//支付账号
    val payDate: String,//支付时间
    val payMode: Int,//收款方式:0、微信小程序扫码收款--<subOrderInfos>语音播报;1、普通扫码收款;2、收银台;3、扫码台
    val payType: Int,//支付状态：-1、新建订单；0、已支付；1、支付失败；2、退款订单；3、用户取消；4、超时订单
    val orderType: Int, //收款类型：0、微信2、支付宝
    val receiveAmt: Double, //应收金额
    val refundAccount: String, //退款账号
    val refundAmt: Double, //退款金额
    val refundDate: String, //退款时间
    val remark: String, //订单备注
    val serviceCharge: Double, //手续费
    val sourceOrderNo: String, //订单关联号
    val storeName: String, //门店名称
    val transState: Int //商户提现状态：0、不可提现1、可提现2、已提现 3、取消提現）
)
