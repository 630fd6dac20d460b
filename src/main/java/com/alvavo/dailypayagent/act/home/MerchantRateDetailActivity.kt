/*
 * Shows one merchant's rates read-only, looked up by the "UserId" intent extra. initData shows a
 * loading indicator and asks MerchantViewModel for the rates. The merchantRateDetail observer then
 * fills in and reveals a block for each pay type and sets up the edit button. A
 * MERCHANTRATE_UPDATED bus event fetches the rates again, and the same observer redraws the
 * screen. The edit button has no click action until the first rate detail arrives, because
 * initClick is only called from that observer.
 */
package com.alvavo.dailypayagent.act.home

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.MERCHANTRATE_UPDATED
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.common.dialog.BaseDialog
import com.alvavo.dailypayagent.common.dialog.MessageDialog
import com.alvavo.dailypayagent.viewmodel.MerchantViewModel

class MerchantRateDetailActivity : BaseVmActivity<MerchantViewModel>() {
    override fun layoutRes(): Int {
        return R.layout.activity_merchant_rate
    }

    override fun viewModelClass(): Class<MerchantViewModel> {
        return MerchantViewModel::class.java
    }

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text = "商户费率"
        findViewById<TextView>(R.id.tv_more).run {
            text = "修改费率"
        }
        findViewById<AppCompatImageView>(R.id.iv_back).run {
            setOnClickListener {
                finish()
            }
        }
    }

    override fun initData() {
        super.initData()
        showLoading()
        // If the extra is absent, no request is sent.
        intent.getStringExtra("UserId")?.let {
            mViewModel.getMerchantRate(it)
        }
    }

    override fun observe() {
        super.observe()
        // Runs on every emission, first load and each refresh alike. It only ever makes views
        // visible and never hides them.
        mViewModel.merchantRateDetail.observe(this, Observer {
            dismissLoading()
            // Each pay type in the list reveals its own block. Codes not matched below fall
            // through to the empty else, so their rates are never shown.
            it.payTypes.forEach { payType ->
                when (payType.payType) {
                    //支付宝
                    2 -> {
                        // The EditText is disabled so the rate can be read but not changed here.
                        // Changes happen in MerchantRateEditActivity.
                        findViewById<EditText>(R.id.et_ali_rate).isEnabled = false
                        findViewById<EditText>(R.id.et_ali_rate).setText(it.aliRate)
                        findViewById<EditText>(R.id.et_ali_rate).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_ali_rate_unit).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_ali_rate_title).visibility = View.VISIBLE
                    }

                    //微信
                    1 -> {
                        findViewById<EditText>(R.id.et_wx_rate).isEnabled = false
                        findViewById<EditText>(R.id.et_wx_rate).setText(it.wechatRate)
                        findViewById<EditText>(R.id.et_wx_rate).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_wx_rate_unit).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_wx_rate_title).visibility = View.VISIBLE
                    }

                    //银联
                    5 -> {
                        // UnionPay rates go into plain TextViews, so there is no input to disable.
                        findViewById<TextView>(R.id.tv_yl_jie_rate_rate).text =
                            it.debitCardRate
                        findViewById<TextView>(R.id.tv_yld_rate).text = it.creditCardRate
                        findViewById<ConstraintLayout>(R.id.cl_yl).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_remind).visibility = View.VISIBLE
                    }

                    //云闪付
                    8 -> {
                        // Both Cloud QuickPass bounds, min and max, are shown and locked together.
                        findViewById<EditText>(R.id.et_yun_little_rate).setText(it.unionRateMin)
                        findViewById<EditText>(R.id.et_yun_big_rate).setText(it.unionRateMax)
                        findViewById<EditText>(R.id.et_yun_little_rate).isEnabled = false
                        findViewById<EditText>(R.id.et_yun_big_rate).isEnabled = false
                        findViewById<EditText>(R.id.et_yun_little_rate).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_yun_little_rate_unit).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_yun_little_rate_title).visibility =
                            View.VISIBLE
                        findViewById<EditText>(R.id.et_yun_big_rate).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_yun_big_rate_unit).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_yun_big_rate_title).visibility = View.VISIBLE
                    }

                    else -> {
                    }
                }
            }
            // For example, channelId 18 gives true, and 17 gives false. True changes the section
            // title and sends edit clicks through dialogs instead of straight to the edit screen.
            val isZhi = it.channelId == 16 || it.channelId == 18
            if (isZhi) {
                findViewById<TextView>(R.id.tv_title1).text = "D+0 官方结算"
            }
            findViewById<ConstraintLayout>(R.id.cl_rate_group).visibility = View.VISIBLE
            // Called again on every emission, so the listener is replaced with one that captures
            // the latest isZhi.
            initClick(isZhi)

        })
        // javaObjectType gives the boxed Boolean class the bus expects. The posted value is
        // ignored, so any post triggers a re-fetch with the same UserId.
        LiveEventBus.get(MERCHANTRATE_UPDATED, Boolean::class.javaObjectType).observe(this, Observer {
            intent.getStringExtra("UserId")?.let { userId ->
                mViewModel.getMerchantRate(userId)
            }
        })
    }

    /**
     * Edit-click routing: when isZhi is false, the edit screen opens directly. When it is true
     * with agentType 4 and agentLevel 1, the edit screen opens only from the BaseDialog's cancel
     * callback. Any other user gets a MessageDialog whose OK callback does nothing, so no edit
     * starts. A null UserInfoStore.userInfo makes the click do nothing.
     */
    private fun initClick(isZhi: Boolean) {
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            val userInfo = UserInfoStore.userInfo
            userInfo?.let {
                if (isZhi) {
                    // Sets the same title again that the observer set when isZhi is true.
                    findViewById<TextView>(R.id.tv_title1).text = "D+0 官方结算"
                    if (userInfo.agentType == 4 && userInfo.agentLevel == 1) {
                        BaseDialog(
                            this,
                            "调整费率提醒",
                            getString(R.string.oem_rate_remind),
                            "暂不修改",
                            "继续修改",
                            null,
                            object : BaseDialog.OnCancelClickListener {
                                override fun onCancelClick() {
                                    startToEdit()
                                }
                            }
                        ).show()
                    } else {
                        MessageDialog(
                            this,
                            "特别提醒",
                            getString(R.string.rate_remind),
                            object : BaseDialog.OnOkClickListener {
                                override fun onOkClick() {
                                }
                            }
                        ).show()
                    }
                } else {
                    startToEdit()
                }
            }
        }
    }

    /**
     * Forwards this screen's UserId to the edit screen. The !! throws if the extra is missing.
     */
    fun startToEdit() {
        ActivityManager.start(
            MerchantRateEditActivity::class.java, mapOf("UserId" to intent.getStringExtra("UserId")!!)
        )
    }
}
