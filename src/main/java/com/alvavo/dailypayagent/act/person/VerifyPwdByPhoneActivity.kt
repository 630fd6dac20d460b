/*
 * Verifies the user with an SMS code sent to the account's bound phone number before a new login
 * password can be set. The number comes from the "phone" extra set by VerifyPwdActivity and is
 * shown masked in the tip text. It is also passed to PwdViewModel both to send the code and to
 * check it. A successful sendCodeResult starts a countdown on the send link. A successful
 * verifySmsCode result opens NewPwdEditActivity and closes this screen.
 */
package com.alvavo.dailypayagent.act.person

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.CountDownHelper
import com.alvavo.dailypayagent.viewmodel.PwdViewModel

class VerifyPwdByPhoneActivity : BaseVmActivity<PwdViewModel>() {

    private var mPhone : String ? = null
    override fun layoutRes(): Int {
        return R.layout.activity_verifypwd_byphone
    }

    override fun viewModelClass() = PwdViewModel::class.java

    override fun initView() {
        super.initView()
        val title = findViewById<AppCompatTextView>(R.id.tv_header)
        title.text = "修改登录密码"

        val back = findViewById<AppCompatImageView>(R.id.iv_back)
        back.setOnClickListener {
            finish()
        }

        mPhone = intent.getStringExtra("phone")
        // This local copy is used only for display, so a missing extra shows an empty number
        // instead of failing.
        var phone = ""
        mPhone?.let { phone = it }
        // Mask the middle digits of the phone number for display
        if(phone.length>8){
            // Keeps the first 4 and last 4 characters, so 12345678901 becomes 1234****8901. A
            // number of 8 characters or fewer is shown unmasked.
            phone = phone.substring(0,4)+"****"+phone.substring(phone.length-4,phone.length)
        }
        val tvTips = findViewById<TextView>(R.id.tv_tips)
        tvTips.text = "注意查收您账号绑定的手机号"+phone+"收到的验证码"

        val tvSendCode = findViewById<TextView>(R.id.tv_send_yzm)
        tvSendCode.setOnClickListener {
            // Without a phone extra the tap does nothing.
            mPhone?.let { phone ->
                mViewModel.sendAuthCode(phone)
            }
        }

        val etYzm = findViewById<EditText>(R.id.et_smscode)
        etYzm.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val btnSave = findViewById<Button>(R.id.btnSave)
                // Any non-empty code enables Save, and its length and correctness are left to
                // verifySmsCode.
                btnSave.isEnabled = (!s.isNullOrEmpty())
            }

        })

        val btnSave  = findViewById<Button>(R.id.btnSave)
        btnSave.setOnClickListener {
            showLoading()
            // mPhone is passed even when it is null, and the result then depends on the view
            // model.
            mViewModel.verifySmsCode(mPhone,etYzm.text.toString())
        }

    }

    override fun observe() {
        super.observe()

        mViewModel.verifySmsCode.observe(this, Observer {
            dismissLoading()
            if (it){
                ActivityManager.start(NewPwdEditActivity::class.java)
                // Finishing here removes the SMS step from the back stack once the code is
                // accepted.
                finish()
            }
        })

        mViewModel.sendCodeResult.observe(this, Observer {
            if (it){
                // A new helper is built for every successful send, bound to the same tv_send_yzm
                // view the user tapped.
                val countDown =
                    CountDownHelper(this, findViewById<TextView>(R.id.tv_send_yzm), 60, 1, 2)
                countDown.setOnFinishListener (object : CountDownHelper.OnFinishListener {
                    override fun finish() {
                        // The finish callback only writes a log line.
                        Log.i("test", "CountDownHelper finish")
                    }
                })
                countDown.start()
            }
        })

    }

}
