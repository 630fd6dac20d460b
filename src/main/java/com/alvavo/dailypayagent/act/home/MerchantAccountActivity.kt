/*
 * Shows one account's details taken directly from intent extras. The role string is parsed to an
 * integer and mapped through getCashType, while the login name and password extras are displayed
 * as they are.
 */
package com.alvavo.dailypayagent.act.home

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BaseActivity
import com.alvavo.dailypayagent.common.util.getCashType

class MerchantAccountActivity : BaseActivity() {

    override fun layoutRes(): Int = R.layout.activity_merchant_account

    override fun initView() {
        super.initView()
        findViewById<AppCompatTextView>(R.id.tv_header).text = "商户账号"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        intent.getStringExtra("role")?.let {
            // The text is only set when "role" is present, and the role must be a decimal integer,
            // otherwise toInt throws NumberFormatException.
            findViewById<TextView>(R.id.tv_account_type).text = getCashType(it.toInt())
        }
        // A missing extra yields null, which TextView shows as empty text.
        findViewById<TextView>(R.id.tv_login_name).text = intent.getStringExtra("loginName")
        findViewById<TextView>(R.id.tv_login_pwd).text = intent.getStringExtra("passWord")
    }
}
