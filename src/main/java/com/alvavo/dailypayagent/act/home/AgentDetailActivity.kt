/*
 * Shows one agent's name and ID, both read from the launching intent, and opens two further
 * screens for that agent: its detail data and its merchant management. Each of those screens gets
 * the same "AgentID" extra it was started with.
 */
package com.alvavo.dailypayagent.act.home

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import android.widget.TextView

import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseActivity

/**
 * 代理详情，商户管理
 *
 */
class AgentDetailActivity : BaseActivity() {


    override fun layoutRes(): Int {
        return R.layout.activity_agent_detail
    }

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text = intent.getStringExtra("AgentName")
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_agent_data).setOnClickListener {
            // The !! is checked on each tap, so a missing "AgentID" extra throws here and not when
            // the screen opens.
            ActivityManager.start(
                AgentDetailDataActivity::class.java,
                mapOf("AgentID" to intent.getStringExtra("AgentID")!!)
            )
        }
        findViewById<TextView>(R.id.tv_merchant).setOnClickListener {
            ActivityManager.start(
                MerchantManageActivity::class.java,
                mapOf("AgentID" to intent.getStringExtra("AgentID")!!)
            )
        }
        // A missing extra leaves this view empty with no crash. Only the two buttons need the ID.
        findViewById<TextView>(R.id.tv_agent_id).text = intent.getStringExtra("AgentID")
    }

}
