/*
 * Shows the app's version screen. initView fills the header and the version text, shows or hides
 * the two agreement links based on the agentId string resource, and sets each link to open
 * BoseWebActivity with a URL and a title. Tapping the update entry asks LoginViewModel to check
 * for a new version. observe reacts when downUrl emits a non-null value by offering a download
 * dialog whose confirm button passes that value to downApk.
 */
package com.alvavo.dailypayagent.act.person

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.AppUtils
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.dialog.BaseDialog
import com.alvavo.dailypayagent.common.util.showToast
import com.alvavo.dailypayagent.viewmodel.LoginViewModel

class VersionActivity : BaseVmActivity<LoginViewModel>() {
    override fun viewModelClass(): Class<LoginViewModel> {
        return LoginViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.activity_version
    }

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text = "版本信息"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_privacy_xy).text = "用户协议"
        findViewById<TextView>(R.id.tv_privacy_ys).text = "隐私政策"
        // The agreement and privacy links are shown only when the agentId resource equals exactly
        // "1". Any other value sets both to GONE, so they take no layout space.
        if ("1" == getString(R.string.agentId)) {
            findViewById<TextView>(R.id.tv_privacy_xy).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_privacy_ys).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_privacy_xy).visibility = View.GONE
            findViewById<TextView>(R.id.tv_privacy_ys).visibility = View.GONE
        }
        // The version text is read at runtime from the installed package through AppUtils, so it
        // follows the build's version name.
        findViewById<TextView>(R.id.tv_version).text = "版本号：${AppUtils.getAppVersionName()}"
        // The link target comes from the tips_xy string resource and the title is fixed text. Both
        // are passed as the param_url and param_title map entries, and the privacy link below uses
        // the same keys.
        findViewById<TextView>(R.id.tv_privacy_xy).setOnClickListener {
            ActivityManager.start(
                BoseWebActivity::class.java,
                mapOf("param_url" to getString(R.string.tips_xy), "param_title" to "用户协议")
            )
        }
        findViewById<TextView>(R.id.tv_privacy_ys).setOnClickListener {
            ActivityManager.start(
                BoseWebActivity::class.java,
                mapOf("param_url" to getString(R.string.tips_ys), "param_title" to "隐私政策")
            )
        }
        // The result is not handled here. It arrives later through downUrl, which observe handles.
        findViewById<TextView>(R.id.tv_check_update).setOnClickListener {
            mViewModel.checkUpdata(getString(R.string.agentId), true)
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.downUrl.observe(this) {
            // A null emission shows nothing. Each non-null emission builds and shows a new dialog.
            if (it != null) {
                BaseDialog(
                    this, "更新提示", "发现新版本，请点击“下载新版”按钮下载最新版本",
                    "下载新版",
                    "暂不更新", object : BaseDialog.OnOkClickListener {
                        override fun onOkClick() {
                            // The toast appears first, then downApk runs with the same value that
                            // triggered the dialog, captured as it.
                            showToast("下载中，请稍后")
                            mViewModel.downApk(it)
                        }
                    }, null
                ).show()

            }
        }
    }
}
