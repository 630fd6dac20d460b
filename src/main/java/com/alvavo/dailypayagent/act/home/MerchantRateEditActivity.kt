/*
 * Edits a merchant's rates, keyed by the "UserId" extra. initData shows the loading indicator and
 * asks MerchantViewModel for the current rates. The merchantRateDetail observer then reveals the
 * rate group and the save button, shows only the fields for the merchant's pay types, and seeds
 * each field's hint with the current rate. Tapping save disables the button, and saveData builds a
 * parameter map for editRate. The editResult observer then either announces MERCHANTRATE_UPDATED
 * on LiveEventBus and closes the screen, or re-enables the button; both observers dismiss the
 * loading indicator.
 */
package com.alvavo.dailypayagent.act.home

import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.jeremyliao.liveeventbus.LiveEventBus
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.MERCHANTRATE_UPDATED
import com.alvavo.dailypayagent.common.util.toastView
import com.alvavo.dailypayagent.viewmodel.MerchantViewModel

class MerchantRateEditActivity : BaseVmActivity<MerchantViewModel>() {
    override fun layoutRes() = R.layout.activity_merchant_rate

    override fun viewModelClass() = MerchantViewModel::class.java

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text = "修改费率"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        super.initData()
        showLoading()
        // The same extra is read again in saveData; if it is absent, neither the fetch nor the
        // edit request is made.
        intent.getStringExtra("UserId")?.apply {
            mViewModel.getMerchantRate(this)
        }
    }

    override fun observe() {
        super.observe()
        // Loading is dismissed on both outcomes; only a true result leads to the bus event and the
        // close.
        mViewModel.editResult.observe(this) {
            dismissLoading()
            if (it) {
                toastView(this, "修改成功")
                // Both the event and the close wait 1800 ms after the toast, so the screen stays
                // visible that long before listeners are told to refresh.
                Handler().postDelayed({
                    LiveEventBus.get(MERCHANTRATE_UPDATED, Boolean::class.java).post(true)
                    ActivityManager.finish(MerchantRateEditActivity::class.java)
                }, 1800)
            } else {
                // The button was disabled when it was tapped, and this is the only place that
                // turns it back on, so a failed save can be retried.
                findViewById<Button>(R.id.bt_save).isEnabled = true
            }
        }
        mViewModel.merchantRateDetail.observe(this) {
            dismissLoading()
            // Channels not listed leave tv_remind and tv_title1 as the layout sets them; 16 and 18
            // also retitle tv_title1.
            when (it.channelId) {
                4, 7, 14, 15 -> {
                    findViewById<TextView>(R.id.tv_remind).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_remind).text = "商户费率修改后第二天生效"
                }
                16, 18 -> {
                    findViewById<TextView>(R.id.tv_title1).text = "D+0 官方结算"
                    findViewById<TextView>(R.id.tv_remind).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_remind).text =
                        "请务必在官方服务商后台申请审核通过后，再更新商户最新结算费率！否则将导致商户账单显示错误。"
                }
            }
            // The group and the save button appear only after the detail arrives, so a save always
            // runs with the hints already filled in.
            findViewById<ConstraintLayout>(R.id.cl_rate_group).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_save).visibility = View.VISIBLE
            // The listener is set again on every emission of the detail, replacing the previous
            // one.
            findViewById<Button>(R.id.bt_save).setOnClickListener {
                // Disabling before the request keeps repeated taps from sending several edits
                // while one is in flight.
                findViewById<Button>(R.id.bt_save).isEnabled = false
                saveData()
            }
            // The current rates go in as hints, and saveData falls back to them when a field is
            // left empty or holds no number.
            findViewById<EditText>(R.id.et_ali_rate).hint = it.aliRate
            findViewById<EditText>(R.id.et_wx_rate).hint = it.wechatRate
            findViewById<EditText>(R.id.et_yun_little_rate).hint = it.unionRateMin
            findViewById<EditText>(R.id.et_yun_big_rate).hint = it.unionRateMax
            // Show only the rate fields of the pay types the merchant supports
            it.payTypes.forEach { payType ->
                when (payType.payType) {
                    1 -> {
                        findViewById<EditText>(R.id.et_wx_rate).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_wx_rate_unit).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_wx_rate_title).visibility = View.VISIBLE
                    }
                    2 -> {
                        findViewById<EditText>(R.id.et_ali_rate).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_ali_rate_unit).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_ali_rate_title).visibility = View.VISIBLE
                    }
                    // Type 8 reveals both union fields together, which matches saveData sending
                    // unionRates only when both values are present.
                    8 -> {
                        findViewById<EditText>(R.id.et_yun_little_rate).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_yun_little_rate_unit).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_yun_little_rate_title).visibility =
                            View.VISIBLE
                        findViewById<EditText>(R.id.et_yun_big_rate).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_yun_big_rate_unit).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_yun_big_rate_title).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    // A field left empty, or holding no number such as a lone ".", keeps the current rate shown as
    // its hint; a rate with no number in either is left out of the request, and the server keeps it.
    fun saveData() {
        // The editResult observer dismisses this indicator.
        showLoading()
        val hashMap = hashMapOf<String, Any>()
        // Trimming lets " 0.38 " parse as 0.38, while an all-space entry becomes empty and falls
        // back to the hint.
        val wxRate = findViewById<EditText>(R.id.et_wx_rate).text.toString().trim()
        (wxRate.toDoubleOrNull() ?: findViewById<EditText>(R.id.et_wx_rate).hint?.toString()
            ?.toDoubleOrNull())?.let { hashMap["wechatRate"] = it }
        val aliRate = findViewById<EditText>(R.id.et_ali_rate).text.toString().trim()
        (aliRate.toDoubleOrNull() ?: findViewById<EditText>(R.id.et_ali_rate).hint?.toString()
            ?.toDoubleOrNull())?.let { hashMap["aliRate"] = it }
        val uLRate = findViewById<EditText>(R.id.et_yun_little_rate).text.toString().trim()
        val uBRate = findViewById<EditText>(R.id.et_yun_big_rate).text.toString().trim()
        // unionRates keeps the order [small, big], taken from et_yun_little_rate and
        // et_yun_big_rate, and goes only with both.
        val unionRates = listOfNotNull(
            uLRate.toDoubleOrNull() ?: findViewById<EditText>(R.id.et_yun_little_rate).hint?.toString()?.toDoubleOrNull(),
            uBRate.toDoubleOrNull() ?: findViewById<EditText>(R.id.et_yun_big_rate).hint?.toString()?.toDoubleOrNull()
        )
        // Example: the little field is typed "0.3" and the big field is empty with hint "0.6",
        // giving [0.3, 0.6]. If the big field had no hint, the list would hold one value and
        // unionRates would be left out. Hints are set whether or not a field is visible, so rates
        // for hidden pay types can still be sent.
        if (unionRates.size == 2) hashMap["unionRates"] = unionRates.toTypedArray()
        intent.getStringExtra("UserId")?.apply {
            mViewModel.editRate(this, hashMap)
        }
    }
}
