/*
 * Settings screen that shows the app version name and links to the version page and to password
 * verification. Logging out first asks for confirmation through BaseDialog. Confirming clears the
 * default SPUtils store, starts LoginActivity and finishes every activity above it.
 */
package com.alvavo.dailypayagent.act.person

import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.act.LoginActivity
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseActivity
import com.alvavo.dailypayagent.common.dialog.BaseDialog

/**
 * 设置
 */
class SetttingActivity : BaseActivity() {

    override fun layoutRes(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text="设置"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // The version name comes from the installed package via AppUtils, not from any value kept
        // by the app.
        findViewById<TextView>(R.id.tv_version).text = "版本号：" + AppUtils.getAppVersionName()
        findViewById<TextView>(R.id.tv_version).setOnClickListener {
            ActivityManager.start(VersionActivity::class.java)
        }
        findViewById<TextView>(R.id.tv_update_pwd).setOnClickListener {
            ActivityManager.start(VerifyPwdActivity::class.java)
        }
        findViewById<Button>(R.id.bt_login_out).setOnClickListener {
            logOut()
        }
    }

    /**
     * Nothing happens until the user confirms; the cancel side gets no listener.
     */
    private fun logOut() {
        BaseDialog(
            this@SetttingActivity,
            "提示",
            "是否退出登录",
            "确定",
            "取消", object : BaseDialog.OnOkClickListener {
                override fun onOkClick() {
                    // This wipes every key in the default SPUtils store, not only the login data.
                    SPUtils.getInstance().clear()
                    ActivityUtils.startActivity(LoginActivity::class.java)
                    // LoginActivity is started first so that it is on the stack. finishToActivity
                    // then closes everything above it, and false keeps LoginActivity itself open.
                    ActivityUtils.finishToActivity(LoginActivity::class.java, false)
                }
            }, null
        ).show()


    }
}
