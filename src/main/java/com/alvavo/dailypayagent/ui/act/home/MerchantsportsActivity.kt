/*
 * Shows the activity sign-up screen on a layout shared with another screen. It first makes the
 * WeChat business row visible and hides the elements that do not belong here. Tapping that row
 * opens a web page for the wechatBusiness route, passing the user's id, role and phone number in
 * the query. The two join entries send no request and only show a toast saying sign-up is paused.
 */
package com.alvavo.dailypayagent.ui.act.home

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.util.NoFastClickUtils
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

class MerchantsportsActivity : BaseActivity() {


    private val userProperties = UserProperties.getInstance()

    override fun initView() {
        setContentView(this, R.layout.activity_merchant_sports, null)
        //页面标题
        setHeaderTitleText("活动报名")
        // the layout is shared with the other version: this screen shows its WeChat business entry and
        // hides the other version's back arrow and third activity
        findViewById<View>(R.id.rl_wx_business).visibility = View.VISIBLE
        listOf(R.id.iv_back, R.id.tv_parms3).forEach { findViewById<View>(it).visibility = View.GONE }
        // 打开微信业务活动网页
        findViewById<RelativeLayout>(R.id.rl_wx_business).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Drops rapid repeat taps, so a quick double tap opens only one web page.
                if (!NoFastClickUtils.isAllowClick()) return
                val intent = Intent(this@MerchantsportsActivity, BoseWebActivity::class.java)
                intent.putExtra(
                    "param_url", Constant.webURL + "?isApp=1&time=" + System.currentTimeMillis() +
                            "&currentUserId=" + userProperties.userId +
                            "&currentUserRole=" + userProperties.userRole +
                            "&phoneNumber=" + userProperties.getPhoneNumber() +
                            "#/wechatBusiness"
                )
                // Started without a request code, since this screen does not expect a result from
                // the web page.
                startActivity(intent)
            }
        })
        //点击参与
        findViewById<TextView>(R.id.tv_parms1).setOnClickListener {
            // Both join entries show the same message and change nothing else.
            ToastUtil.showShort("活动已暂定报名")
        }
        findViewById<TextView>(R.id.tv_parms2).setOnClickListener {
            ToastUtil.showShort("活动已暂定报名")
        }
    }
}
