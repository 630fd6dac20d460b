/*
 * Builds the profile tab entirely in initView; lazyLoad has nothing to fetch. It pads the title
 * below the status bar and fills in the account name and phone. It shows or hides entries by role
 * and by this version's needs, and it wires each entry to open its screen. Log-out asks for
 * confirmation first, then clears stored preferences, closes every tracked activity and returns to
 * login.
 */
package com.alvavo.dailypayagent.ui.fragment

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypayagent.ActivitysManager
import com.alvavo.dailypayagent.BaseFragment
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.ui.act.common.LoginActivity
import com.alvavo.dailypayagent.ui.act.mine.ContractDefaultRateActivity
import com.alvavo.dailypayagent.ui.act.mine.ContractRateActivity
import com.alvavo.dailypayagent.ui.act.mine.SalsmanManagerActivity
import com.alvavo.dailypayagent.ui.act.mine.VersionActivity
import com.alvavo.dailypayagent.ui.act.mine.password.VerifyPwdActivity
import com.alvavo.dailypayagent.util.UserProperties
import kotlinx.android.synthetic.main.fragment_personal.*

class PersonFragment : BaseFragment() {

    override fun initView() {
        // The top padding equals the status bar height plus 8dp, so the title sits below the
        // status bar; the bottom padding is 8dp.
        tv_person_title.setPadding(0, BarUtils.getStatusBarHeight() + SizeUtils.dp2px(8f), 0, SizeUtils.dp2px(8f))
        // Only role 1 reveals the rate and salesperson entries; other roles keep whatever
        // visibility the layout gives them.
        if (UserProperties.getInstance().userRole == 1) {
            tv_rate_manager.visibility = View.VISIBLE
            tv_salsman_manager.visibility = View.VISIBLE
        }
        // The name gets one suffix for role 1 and the other suffix for any other role.
        tv_person_name.text = UserProperties.getInstance().getUserAccount() + if (UserProperties.getInstance().userRole == 1) "(代理商)" else "(业务员)"
        // A null or empty phone number shows placeholder text instead of the number.
        if (UserProperties.getInstance().getPhoneNumber().isNullOrEmpty()){
            //未绑定手机号
            tv_phone.text = "暂未绑定手机号"
        }else{
            tv_phone.text = "手机号: ${UserProperties.getInstance().getPhoneNumber()}"
        }
        // the layout is shared with the other version: this tab shows its own password, version and
        // log-out entries and hides the account, bound-device and settings entries it doesn't handle
        listOf(tv_update_pwd, tv_version, tv_login_out).forEach { it.visibility = View.VISIBLE }
        listOf(tv_account_info, tv_three_bind, tv_setting).forEach { it.visibility = View.GONE }
        tv_login_out.setOnClickListener {
            // The OK listener runs the log-out; the trailing null gives the cancel button no
            // action.
            BaseDialog(
                activity!!, "提示", "是否退出登录", "确定", "取消",
                object : BaseDialog.OnOkClickListener {
                    override fun onOkClick() {
                        // The default SPUtils store is cleared before the activities close, so the
                        // login screen starts without the stored values.
                        SPUtils.getInstance().clear()
                        ActivitysManager.instance.finishAllActivity()
                        startActivity(Intent(activity, LoginActivity::class.java))
                        activity!!.finish()
                    }
                }, null
            )
                .show()
        }
        //                                                        费率调整
        tv_rate_manager.setOnClickListener {
            startActivity(Intent(activity, ContractRateActivity::class.java))
        }
        //                                                        业务员管理
        tv_salsman_manager.setOnClickListener {
            startActivity(Intent(activity, SalsmanManagerActivity::class.java))
        }
        //                                                        基础费率设置
        tv_default_rate.setOnClickListener {
            startActivity(Intent(activity, ContractDefaultRateActivity::class.java))
        }
        //                                                        修改登录密码
        tv_update_pwd.setOnClickListener {
            startActivity(Intent(activity, VerifyPwdActivity::class.java))
        }
        tv_version.setOnClickListener {
            startActivity(Intent(activity, VersionActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.fragment_personal
    // Nothing is loaded lazily, because initView reads everything from UserProperties.
    override fun lazyLoad() {
    }

    companion object {
        /**
         * Returns a new fragment with no arguments on each call.
         */
        fun getInstance(): PersonFragment {
            return PersonFragment()
        }
    }
}
