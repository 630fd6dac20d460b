/*
 * Asks the user to retype the phone number currently bound to the account before they bind a new
 * one. The old number arrives as the "Phone" intent extra and is shown masked in the prompt. It is
 * then compared as an exact string with what the user types. The Next button is enabled only while
 * the input passes a simple mobile-number check.
 */
package com.alvavo.dailypayagent.act.person

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.RegexUtils
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseActivity
import com.alvavo.dailypayagent.common.util.showToast

class VerifyOldPhoneActivity : BaseActivity() {

    override fun layoutRes(): Int {
        return R.layout.activity_verify_oldphone
    }

    override fun initView() {
        super.initView()
        val title = findViewById<AppCompatTextView>(R.id.tv_header)
        title.text = "更换绑定手机号"

        val back = findViewById<AppCompatImageView>(R.id.iv_back)
        back.setOnClickListener {
            finish()
        }
        // The "Phone" extra is required, because the !! throws if the launching code did not
        // supply it.
        val mPhone = intent.getStringExtra("Phone")!!

        val editOldPhone = findViewById<EditText>(R.id.et_oldphone)
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val btNext = findViewById<Button>(R.id.bt_next)
                // This runs after every edit, so deleting one digit from a valid number disables
                // Next again.
                btNext.isEnabled = RegexUtils.isMobileSimple(s)
            }
        }
        editOldPhone.addTextChangedListener(textWatcher)



        // Mask the middle digits of the bound phone number
        val mPhoneStr = if (mPhone.length > 7) {
            // Keeps the first 3 and last 4 characters, so 12345678901 becomes 123****8901. A
            // number of 7 characters or fewer is shown whole.
            mPhone.substring(0, 3) + "****" + mPhone.subSequence(mPhone.length - 4, mPhone.length)
        } else {
            mPhone
        }

        val tvTitleTips = findViewById<TextView>(R.id.tv_old_phone_title)
        tvTitleTips.text = "安全验证，请输入您之前绑定的手机号$mPhoneStr"

        val btNext = findViewById<Button>(R.id.bt_next)
        btNext.setOnClickListener {
            val etOldPhone =  findViewById<EditText>(R.id.et_oldphone)
            // The comparison is exact, so spaces or other formatting differences count as a
            // mismatch. On success this activity does not finish itself.
            if(etOldPhone.text.toString() == mPhone){
                ActivityManager.start(VerifyNewPhoneActivity::class.java,
                    mapOf("Type" to "Change"))
            }else{
                showToast("验证失败，旧手机号填写错误")
            }
        }
    }


}
