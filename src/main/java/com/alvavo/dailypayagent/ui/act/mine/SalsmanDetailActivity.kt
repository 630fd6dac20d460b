/*
 * Shows one salesperson's details from the JSON string passed under the "SalsmanBean" extra. Gson
 * parses it into SalesListData, and its fields fill the layout's text views. The save button
 * passes the same unparsed string on to AddSalsmanActivity.
 */
package com.alvavo.dailypayagent.ui.act.mine

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.json.SalesListData

class SalsmanDetailActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_salsman_detail, null)
        setHeaderTitleText("业务员资料")
        val stringExtra = intent.getStringExtra("SalsmanBean")
        val result = Gson().fromJson(stringExtra, SalesListData::class.java)
        findViewById<TextView>(R.id.tv_salsname).text = result.saleName
        findViewById<TextView>(R.id.tv_phonenum).text = result.tel
        findViewById<TextView>(R.id.tv_login_account).text = result.saleID
        findViewById<TextView>(R.id.tv_login_pwd).text = result.password
        // A state of 1 shows the in-use label; any other value, 0 included, shows the stopped
        // label.
        findViewById<TextView>(R.id.tv_state).text = if (result.state == 1) "使用中" else "已停用"
        findViewById<Button>(R.id.bt_save).setOnClickListener {
            intent = Intent(this, AddSalsmanActivity::class.java)
            // The raw extra is forwarded unchanged, so the add screen gets the same JSON under the
            // same key.
            intent.putExtra("SalsmanBean", stringExtra)
            startActivity(intent)
        }
    }
}
