/*
 * Lists the accounts passed in the "LoginList" intent extra, which is a ResultLogin JSON, and lets
 * the user pick one to log in as. initView parses the extra, turns each entry into a UserInfo row
 * for LoginChoseAdapter, and on a tap saves the chosen entry through UserProperties. It then opens
 * MainActivity after 2000 ms and closes both this screen and LoginActivity. The handler is shared
 * between the tap listener and onDestroy, so a launch that is still waiting can be dropped.
 */
package com.alvavo.dailypayagent.ui.act.common

import android.content.Intent
import android.os.Handler
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.LoginChoseAdapter
import com.alvavo.dailypayagent.bean.json.ResultLogin
import com.alvavo.dailypayagent.model.UserInfo
import com.alvavo.dailypayagent.ui.act.MainActivity
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

class LoginChoseActivity : BaseActivity() {
    private val handler = Handler()

    override fun initView() {
        setContentView(this@LoginChoseActivity, R.layout.activity_login_chose, null)
        setHeaderTitleText("选择要登录账号")
        val result = Gson()
                .fromJson(intent.getStringExtra("LoginList"), ResultLogin::class.java)
        val recyclerview = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview.layoutManager = LinearLayoutManager(this@LoginChoseActivity)
        val adapter = LoginChoseAdapter(R.layout.item_login_chose)
        adapter.animationEnable = true;
        // Rows keep the order of result.data, and the numeric UserInfo fields that have no source
        // in the login data are filled with 0.
        adapter.setList(result.data.map { UserInfo(0, it.agentName, 0, it.phoneNumber, it.userAccount, it.userId, it.userRole, 0) })
        adapter.setOnItemClickListener { _, _, position ->
            ToastUtil.ToastView(this@LoginChoseActivity, "登陆成功")
            // A later tap within the delay replaces the earlier one, so only one MainActivity opens.
            handler.removeCallbacksAndMessages(null)
            // The raw entry at the tapped position is saved, not the mapped row. This works only
            // because the list and result.data share the same order.
            UserProperties.getInstance().saveUserInfo(result.data[position])
            handler.postDelayed(
                {
                    startActivity(Intent(this@LoginChoseActivity, MainActivity::class.java))
                    finish()
                    ActivityUtils.finishActivity(LoginActivity::class.java)
                },
                2000
            )
        }
        recyclerview.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears a delayed launch that is still waiting, so MainActivity is not started after this
        // screen is gone.
        handler.removeCallbacksAndMessages(null)
    }
}
