/*
 * Shows which salesman a merchant belongs to, using the "SaleName" extra, and opens
 * MerchantSalesmanEditActivity from tv_more. The UserId, SaleId and SaleName extras are passed on
 * unchanged.
 */
package com.alvavo.dailypayagent.act.home

import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseActivity
import com.alvavo.dailypayagent.common.UserInfoStore

class MerchantSalesmanActivity : BaseActivity() {

    override fun layoutRes() = R.layout.activity_merchant_salesman

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text = "所属业务员"
        // Non-agents keep tv_more's layout text, but the click listener below is attached for
        // every user.
        if (UserInfoStore.isAgent()) {
            findViewById<TextView>(R.id.tv_more).text ="修改业务员"
        }
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_more).setOnClickListener {
            // Each extra is force-unwrapped, so all three must have been passed to this screen or
            // the tap throws.
            ActivityManager.start(
                MerchantSalesmanEditActivity::class.java, mapOf(
                    "UserId" to intent.getStringExtra("UserId")!!,
                    "SaleId" to intent.getStringExtra("SaleId")!!,
                    "SaleName" to intent.getStringExtra("SaleName")!!
                )
            )
        }
        // A 20-character name shows its first 14 characters plus "..."; names of 15 characters or
        // fewer are shown whole, and a missing extra sets the text to null.
        findViewById<TextView>(R.id.tv_salesman).text =
            intent.getStringExtra("SaleName")?.run {
                if (length > 15) substring(0, 14) + "..." else this
            }

    }
}
