/*
 * Shows the details of one merchant. The merchant id and name are read from the launching intent,
 * the view model is asked to load the detail, and the text views are filled each time its LiveData
 * emits. Every emission also rebinds the click handlers, so each handler works with the most
 * recent detail. A bus event reloads the same id, which refreshes the screen after the merchant is
 * changed elsewhere.
 */
package com.alvavo.dailypayagent.act.home

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.MERCHANTDETAIL_UPDATED
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.model.reslut.ResultMerchantDetail
import com.alvavo.dailypayagent.viewmodel.MerchantDetailViewModel

class MerchantDetailActivity : BaseVmActivity<MerchantDetailViewModel>() {
    override fun viewModelClass(): Class<MerchantDetailViewModel> {
        return MerchantDetailViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.activity_merchant_detail
    }


    override fun initView() {
        super.initView()
        // The header comes from the "merchantName" extra, while loading uses the separately keyed
        // "MerchantId" extra.
        findViewById<AppCompatTextView>(R.id.tv_header).text = intent.getStringExtra("merchantName")
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        super.initData()
        // Nothing is requested when the id extra is missing, so the fields keep their layout
        // defaults.
        intent.getStringExtra("MerchantId")?.let {
            mViewModel.getMerchantDetail(it)
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.merchantDetail.observe(this) {
            // The agent is shown as "id/name" in one field.
            findViewById<TextView>(R.id.tv_agent).text = "${it.agentID}/${it.agentName}"
            findViewById<TextView>(R.id.tv_merchant_id).text = it.userID
            // Names longer than 15 characters are cut to their first 14 characters plus "...". For
            // example, a 20-character name shows 14 characters and the ellipsis, while a
            // 15-character name is shown in full.
            findViewById<TextView>(R.id.tv_salesman).text = if (it.saleName.length > 15) "${it.saleName.substring(0,14)}..." else it.saleName
            findViewById<TextView>(R.id.tv_wx_mchId).text = it.wxMchId
            findViewById<TextView>(R.id.tv_ali_mchId).text = it.aliMchId

            // The listeners capture this emission's data, so they have to be rebound on every
            // update to avoid opening screens with stale fields.
            initClick(it)
        }
        // 商户信息更新后重新拉取详情
        LiveEventBus.get(MERCHANTDETAIL_UPDATED, Boolean::class.java).observe(this) {
            // The event's Boolean value is ignored. Any post reloads the detail for the intent's
            // id.
            intent.getStringExtra("MerchantId")?.let {
                mViewModel.getMerchantDetail(it)
            }
        }
    }

    /**
     * Each listener forwards fields of the given detail to a sub-screen as extras.
     */
    private fun initClick(data: ResultMerchantDetail) {
        findViewById<TextView>(R.id.tv_merchant_detail).setOnClickListener {
            val userInfo = UserInfoStore.userInfo
            //商户信息H5地址
            val url = if (data.isOfficial) "http://bankagent.example?isApp=1&time=${System.currentTimeMillis()}&currentUserId=${userInfo?.userId}&currentUserRole=${userInfo?.userRole}" +
                    "#/IncomeMerchantInfo?register=${data.registerType}&mode=${data.payType}&type=3&userId=${data.userID}&merchantType=${data.merchantState}"
            else "http://bankagent.example?isApp=1&time=${System.currentTimeMillis()}&currentUserId=${userInfo?.userId}&currentUserRole=${userInfo?.userRole}" +
                    "#/merchantInfo?type=3&userId=${data.userID}&merchantType=${data.merchantState}"

            // The web route depends on isOfficial. Both routes carry the current time in
            // milliseconds and the current user's id and role, which become the text "null" when
            // no user is stored.
            val intent = Intent(this, BoseWebActivity::class.java).apply {
                putExtra("param_url", url)
            }
            startActivityForResult(intent, Constant.REQUESTCODE)

        }

        // The merchant's role, login name and password are passed on to the account screen.
        findViewById<TextView>(R.id.tv_merchant_acount).setOnClickListener {
            ActivityManager.start(
                MerchantAccountActivity::class.java, mapOf("role" to data.role,"loginName" to data.loginName,"passWord" to data.passWord))
        }
        findViewById<TextView>(R.id.tv_salesman).setOnClickListener {
            ActivityManager.start(
                MerchantSalesmanActivity::class.java, mapOf("UserId" to data.userID,"SaleId" to data.saleID,"SaleName" to data.saleName))
        }
        findViewById<TextView>(R.id.tv_store).setOnClickListener {
            ActivityManager.start(
                StoreManagerActivity::class.java, mapOf("UserId" to data.userID))
        }
        findViewById<TextView>(R.id.tv_cash).setOnClickListener {
            ActivityManager.start(
                CashManagerActivity::class.java, mapOf("UserId" to data.userID))
        }

        findViewById<TextView>(R.id.tv_rate).setOnClickListener {
            ActivityManager.start(
                MerchantRateDetailActivity::class.java, mapOf("UserId" to data.userID))
        }

    }

}
