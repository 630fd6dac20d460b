/*
 * Shows the personal-center tab. initView runs first and decides which rows are visible, using the
 * user's role from UserInfoStore and the agentId string resource. It also wires each row to open a
 * screen through ActivityManager. onResume then refreshes the account name and the masked phone
 * from the same UserInfoStore on every return.
 */
package com.alvavo.dailypayagent.fragment

import android.view.View
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseFragment
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.act.person.ContractDefaultRateActivity
import com.alvavo.dailypayagent.act.person.ContractRateActivity
import com.alvavo.dailypayagent.act.person.PersonalCountActivity
import com.alvavo.dailypayagent.act.person.SalsmanManagerActivity
import com.alvavo.dailypayagent.act.person.SetttingActivity
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.common.dialog.BaseDialog
import com.alvavo.dailypayagent.common.util.ActionUtils
import com.alvavo.dailypayagent.common.util.showToast
import kotlinx.android.synthetic.main.fragment_personal.view.*

class PersonFragment : BaseFragment() {
    companion object {
        /**
         * Each call returns a new fragment with no arguments, because everything it shows comes
         * from UserInfoStore and resources.
         */
        fun getInstance(): PersonFragment {
            return PersonFragment()
        }
    }
    override fun layoutRes(): Int {
        return R.layout.fragment_personal
    }

    override fun initView() {
        super.initView()

        // The top padding is the status bar height plus 8dp, so the title is pushed below the
        // status bar, with 8dp beneath it.
        view!!.tv_person_title.setPadding(0, BarUtils.getStatusBarHeight() + SizeUtils.dp2px(8f), 0, SizeUtils.dp2px(8f))
        // Only agents get the rate and salesman rows. The buy-device row needs both the agent role
        // and agentId "1". Rows not made visible here keep whatever visibility the layout gives
        // them.
        if (UserInfoStore.isAgent()) {
            view!!.tv_rate_manager.visibility = View.VISIBLE
            view!!.tv_salsman_manager.visibility = View.VISIBLE

            if("1" == getString(R.string.agentId)){
                view!!.tv_buy_device.visibility = View.VISIBLE
            }
        }
        // The merchant-school row depends only on agentId being "1", whatever the user's role.
        if("1" == getString(R.string.agentId)){
            view!!.tv_merchant_school.visibility = View.VISIBLE
        }
        view!!.tv_setting.setOnClickListener {
            ActivityManager.start(SetttingActivity::class.java)
        }
        view!!.tv_merchant_school.setOnClickListener {
            // Opens the web screen with a URL taken from a string resource and a fixed title.
            ActivityManager.start(BoseWebActivity::class.java, mapOf("param_url" to getString(R.string.merchant_school),"param_title" to "每日付商学院"))
        }
        view!!.tv_three_bind.setOnClickListener {
            val userInfo = UserInfoStore.userInfo
            // The URL carries the current time in milliseconds plus the user id, role and phone.
            // If userInfo or any of these fields is null, the string template inserts the text
            // "null".
            ActivityManager.start(BoseWebActivity::class.java, mapOf("param_url" to "http://agent-portal.example?isApp=1&time=${System.currentTimeMillis()}&currentUserId=${userInfo?.userId}&currentUserRole=${userInfo?.userRole}&phoneNumber=${userInfo?.phoneNumber}#/DeviceList"))
        }
        view!!.tv_rate_manager.setOnClickListener {
            ActivityManager.start(ContractRateActivity::class.java)
        }
        view!!.iv_person_top_bg.setOnClickListener {
            ActivityManager.start(PersonalCountActivity::class.java)
        }
        view!!.tv_salsman_manager.setOnClickListener {
            ActivityManager.start(SalsmanManagerActivity::class.java)
        }
        view!!.tv_default_rate.setOnClickListener {
            ActivityManager.start(ContractDefaultRateActivity::class.java)
        }
        view!!.tv_buy_device.setOnClickListener {
            // If the shopping app's package is installed, a confirm dialog opens and its OK
            // handler calls ActionUtils.gotoShop; the cancel handler is null. If the package is
            // missing, only a toast is shown.
            if (ActionUtils.isPkgInstalled(activity!!, "com.taobao.taobao")) {
                BaseDialog(activity!!, "提示", "即将跳转淘宝进行购买", "去购买", "取消", object : BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        ActionUtils.gotoShop(activity!!, "https://shop.m.taobao.com/shop/shop_index.htm?shop_id=288592657")
                    }
                }, null).show()
            } else {
                "请安装淘宝APP后跳转购买".showToast()
            }
        }
    }

    // the account and phone are read again on every return, so a phone bound or changed meanwhile shows
    override fun onResume() {
        super.onResume()
        val userInfo = UserInfoStore.userInfo
        // A null userInfo sets the text to null, which leaves the name blank.
        view!!.tv_person_name.text = userInfo?.userAccount
        // isNullOrEmpty catches both a null userInfo and an empty number, and either case shows
        // the not-bound message.
        if (userInfo?.phoneNumber.isNullOrEmpty()) {
            view!!.tv_news_time.text = "暂未绑定手机号"
        } else {
            userInfo?.phoneNumber?.let {
                // Mask the middle digits of longer phone numbers
                if (it.length > 7) {
                    // Example: "13812345678" has length 11, so it shows as "138****5678". A number
                    // of 7 or fewer characters falls to the else branch and is shown whole.
                    view!!.tv_news_time.text = "${it.substring(0, 3)}****${it.subSequence(it.length - 4, it.length)}"
                } else {
                    view!!.tv_news_time.text = it
                }
            }
        }
    }

}
