/*
 * Sets up the event sign-up screen. It sets the header title and closes the screen from the back
 * icon. A tap on any of the three option texts shows a short toast and opens nothing.
 */
package com.alvavo.dailypayagent.act.home

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ToastUtils
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BaseActivity

/**
 * 活动报名
 */
class MerchantsportsActivity : BaseActivity() {

    override fun layoutRes() = R.layout.activity_merchant_sports

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text = "活动报名"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // All three option listeners show the same message, so no option gives a different result
        // from the others.
        findViewById<TextView>(R.id.tv_parms1).setOnClickListener {
            ToastUtils.showShort("活动已暂定报名")
                    }
        findViewById<TextView>(R.id.tv_parms2).setOnClickListener {
            ToastUtils.showShort("活动已暂定报名")
        }
        findViewById<TextView>(R.id.tv_parms3).setOnClickListener {
            ToastUtils.showShort("活动已暂定报名")
        }
    }
}
