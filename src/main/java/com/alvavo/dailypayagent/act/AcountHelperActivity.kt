/*
 * Shows an account-help screen whose contact entry is made visible only when the agentId string
 * resource equals "1". Tapping the entry requests the phone permission and, once it is granted,
 * opens a confirmation dialog whose confirm button places a direct call to the operations line.
 */
package com.alvavo.dailypayagent.act

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.PermissionUtils
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BaseActivity
import com.alvavo.dailypayagent.common.dialog.BaseDialog

class AcountHelperActivity:BaseActivity() {

    override fun layoutRes() = R.layout.activity_acount_helper

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).setText("账号帮助")
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }
        // For any other agentId the contact text keeps the visibility set in the layout, but the
        // click listener below is attached either way.
        if ("1" == getString(R.string.agentId)){
            findViewById<AppCompatTextView>(R.id.tv_callphones).visibility = View.VISIBLE
        }
        findViewById<AppCompatTextView>(R.id.tv_callphones).setOnClickListener {
            PermissionUtils
                .permission("PHONE")
                .callback(object :PermissionUtils.SimpleCallback{
                    override fun onGranted() {
                        // The dialog is built only inside onGranted, so the ACTION_CALL intent
                        // below dials straight away instead of opening the dialer first. The
                        // cancel button is given no listener (null).
                        BaseDialog(
                            this@AcountHelperActivity, "联系运营", "请电话联系运营找回账号密码，运营电话：400-000-0000",
                            "立即拨打", "稍后联系", object : BaseDialog.OnOkClickListener {
                                override fun onOkClick() {
                                    //直接拨打运营电话
                                    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" +"400-000-0000"))
                                    startActivity(intent)
                                }
                            }, null
                        ).show()
                    }

                    override fun onDenied() {
                    }

                })
                .request()

        }
    }
}
