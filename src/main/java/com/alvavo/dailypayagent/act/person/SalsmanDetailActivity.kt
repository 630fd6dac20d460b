/*
 * Shows one salesperson's record read-only and offers a way into editing it. The record arrives as
 * a JSON string in the "SalsmanBean" extra and is parsed with Gson into a ResultSalesList. Its
 * fields are then written into text views. The save button passes the same unparsed string on to
 * AddSalsmanActivity.
 */
package com.alvavo.dailypayagent.act.person

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.google.gson.Gson
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseActivity
import com.alvavo.dailypayagent.model.reslut.ResultSalesList

class SalsmanDetailActivity : BaseActivity() {

    override fun layoutRes(): Int {
        return R.layout.activity_salsman_detail
    }

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text = "业务员资料"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The non-null assertion throws if the activity is started without the "SalsmanBean"
        // extra, so every caller must supply it, as SalsmanManagerActivity does.
        val stringResult = intent.getStringExtra("SalsmanBean")!!
        val mSalsmanBean = Gson().fromJson(stringResult, ResultSalesList::class.java)
        findViewById<TextView>(R.id.tv_salsname).text = mSalsmanBean.saleName
        findViewById<TextView>(R.id.tv_phonenum).text = mSalsmanBean.tel
        findViewById<TextView>(R.id.tv_login_account).text = mSalsmanBean.saleID
        findViewById<TextView>(R.id.tv_login_pwd).text = mSalsmanBean.password
        // Only state 1 shows as in use; any other value, 0 included, shows as stopped.
        findViewById<TextView>(R.id.tv_state).text = if (mSalsmanBean.state == 1) "使用中" else "已停用"

        // The original JSON string is forwarded, not a re-serialized copy of mSalsmanBean, so the
        // edit page gets exactly what this page received.
        findViewById<Button>(R.id.bt_save).setOnClickListener {
            //编辑页面信息
            ActivityManager.start(
                AddSalsmanActivity::class.java,
                mapOf<String, Any>("SalsmanBean" to stringResult)
            )
        }
    }
}
