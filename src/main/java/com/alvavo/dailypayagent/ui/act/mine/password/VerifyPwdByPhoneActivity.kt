/*
 * Checks an SMS code sent to the phone number passed in the intent before the login password may
 * be changed, then opens the new-password screen. initView reads the "phone" extra and shows it
 * masked. It wires the send-code link to BaseUtil.sendAuthCode and enables the save button only
 * while the code field holds text. Save calls verifySmsCode, which posts the phone and code as
 * JSON to an endpoint chosen by the user's role. A success reply closes this screen and starts
 * NewPwdEditActivity; any other reply shows the server's message.
 */
package com.alvavo.dailypayagent.ui.act.mine.password

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.BaseResult
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.util.BaseUtil
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

class VerifyPwdByPhoneActivity : BaseActivity(){
    /**
     * Reassigned from the current user role on every verification, so a role change between taps
     * picks the other endpoint.
     */
    private var mUrl:String?=null
    private var mPhone:String?=null

    override fun initView() {
        setContentView(this,R.layout.activity_verifypwd_byphone,null)
        setHeaderTitleText("修改登录密码")

        // With no "phone" extra this stays null, so the tip shows no number, the send-code tap
        // does nothing and the request carries no Phone key.
        mPhone=intent.getStringExtra("phone")
        // Masking example: "12345678901" has length 11, which is over 8, so it becomes
        // "1234****8901"; eight or fewer characters are shown unmasked.
        var tip= mPhone?: ""
        // show only the first and last four digits of the phone number
        if (mPhone!=null&&tip.length>8) tip=tip.substring(0,4) + "****" + tip.substring(tip.length-4,tip.length)
        findViewById<TextView>(R.id.tv_tips).text="注意查收您账号绑定的手机号"+tip+"收到的验证码"
        findViewById<TextView>(R.id.tv_send_yzm).setOnClickListener {
            mPhone?.let {
                val type = UserProperties.getInstance().userRole
                val sendView = findViewById<TextView>(R.id.tv_send_yzm)
                BaseUtil.sendAuthCode(this, it, type, sendView, 2)
            }
        }
        findViewById<EditText>(R.id.et_smscode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty input enables save; the code's length and format are left for the
                // server to judge.
                findViewById<Button>(R.id.btnSave).isEnabled = (!(s.isNullOrEmpty()))
            }
        })
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            verifySmsCode()
        }
    }

    private fun verifySmsCode(){
        showLoading()
        val map= HashMap<String,String>()
        // Role 1 posts to the user check endpoint; every other role value posts to the sale check
        // endpoint.
        mUrl=if(UserProperties.getInstance().userRole==1) Constant.userCheckValidateCode else Constant.saleCheckValidateCode
        mPhone?.let {  map["Phone"]=it }
        map["ValidateCode"]= findViewById<EditText>(R.id.et_smscode).text.toString()
        OkGo.post<String>(mUrl)
                .tag(this)
                .upJson(Gson().toJson(map))
                .execute(object : StringCallback() {
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        dismissLoading()
                        response?.let {
                            ToastUtil.showShort("请求失败  "+response.message()+response.exception)
                        }
                    }

                    override fun onSuccess(response: Response<String>?) {
                        dismissLoading()
                        // A null or empty body makes fromJson return null, so nothing happens
                        // beyond the loading dialog already being dismissed.
                        Gson().fromJson(response?.body(), BaseResult::class.java)?.let {
                            if (it.code == Constant.code && it.success) {
                                // Both code must equal Constant.code and success must be true;
                                // finishing first removes this screen, so going back from the
                                // new-password screen skips it.
                                finish()
                                startActivity(Intent(this@VerifyPwdByPhoneActivity, NewPwdEditActivity::class.java))
                            } else {
                                ToastUtil.showShort(it.message)
                            }
                        }
                    }
                })
    }
}
