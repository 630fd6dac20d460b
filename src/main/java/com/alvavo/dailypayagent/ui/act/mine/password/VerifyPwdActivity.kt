/*
 * Handles the first step of changing the login password: the current password is checked by the
 * server before NewPwdEditActivity opens. The save button is enabled whenever the field is
 * non-empty, with no trimming. The forgot-password link asks the server whether the account has a
 * bound phone. After the first successful lookup, it caches isBindPhone and mPhone and routes
 * either to VerifyPwdByPhoneActivity with that phone or to a dialog. Both requests pick the agent
 * or sale endpoint and id key from userRole, where 1 selects the agent side.
 */
package com.alvavo.dailypayagent.ui.act.mine.password

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.common.dialog.MessageDialog
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.BaseResult
import com.alvavo.dailypayagent.bean.json.ResultIsBind
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

//登录密码验证
class VerifyPwdActivity : BaseActivity() {

    private var mUrl: String? = null
    /**
     * Stays null until getIsBind succeeds; while either this or mPhone is null, each link tap
     * queries the server again.
     */
    private var isBindPhone:Boolean? = null
    private var mPhone: String? = null
    private var misBindUrl: String? = null

    override fun initView() {
        setContentView(this,R.layout.activity_verifypwd, null)
        setHeaderTitleText("修改登录密码")

        findViewById<EditText>(R.id.etOldPwd).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Unlike the new-password screen, there is no trimming or length rule: a single
                // character, even a space, enables the button.
                findViewById<Button>(R.id.btnSave).isEnabled = !(s == null || s.isEmpty())
            }

        })
        //忘记密码
        findViewById<TextView>(R.id.tvForgetPassword).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                if (isBindPhone==null || mPhone==null){
                    getIsBind()
                }else{
                    // Copies the mutable nullable field into a local val so it can be smart-cast
                    // to Boolean.
                    val b = isBindPhone
                    if (b != null) {
                        clickAction(b,mPhone!!)
                    }
                }
            }

        })

        findViewById<Button>(R.id.btnSave).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                checkOldPwd()
            }
        })
    }


    /**
     * A bound phone opens phone verification with the number passed as the "phone" extra;
     * otherwise a dialog tells the user to contact their agent.
     */
    private fun clickAction(isBindPhone: Boolean, mPhone: String) {
        if (isBindPhone) {
            val intent = Intent(this@VerifyPwdActivity, VerifyPwdByPhoneActivity::class.java)
            intent.putExtra("phone", mPhone)
            startActivity(intent)
        } else {
            MessageDialog(this@VerifyPwdActivity, "联系运营", "请联系您所属代理商，找回密码。",null).show()
        }
    }

    /**
     * 查询是否已绑定手机号
     */
    private fun getIsBind() {
        showLoading()
        val paramss = HttpParams()

        // Sends the id as a query parameter named agentId or saleId, in lower case, unlike the
        // JSON keys in checkOldPwd.
        if (UserProperties.getInstance().userRole ==1) {
            paramss.put("agentId", UserProperties.getInstance().userId)
            misBindUrl=Constant.userIsBindPhone
        }else{
            misBindUrl=Constant.saleIsBindPhone
            paramss.put("saleId", UserProperties.getInstance().userId)
        }

        OkGo.get<String>(misBindUrl)        // 请求方式和请求url
                .params(paramss)
                .tag(this)                     // 请求的 tag, 主要用于取消对应的请求
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        dismissLoading()
                        val bean: ResultIsBind? = Gson().fromJson<ResultIsBind>(response?.body(),ResultIsBind::class.java)
                        // An unparseable or empty body ends the callback silently, leaving the
                        // cache unset.
                        if (bean == null) {
                            return
                        }

                        if (bean.code== Constant.code && bean.success){
                            // Caches the result so later taps skip the request and go straight to
                            // clickAction.
                            isBindPhone =bean.data.isBind
                            mPhone =bean.data.phone
                            clickAction(bean.data.isBind,bean.data.phone)
                        }else{
                            ToastUtil.showShort(bean.message)
                        }

                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        dismissLoading()
                        // Unlike checkOldPwd's handler, this toast is shown without checking
                        // whether response is null.
                        ToastUtil.showShort("请求失败  " + response?.message() + response?.exception)
                    }
                })
    }

    /**
     * 进行下一步操作
     */
    private fun checkOldPwd() {
        showLoading()
        val map = HashMap<String, String>()
        if (UserProperties.getInstance().userRole ==1){
            map["AgentId"] = UserProperties.getInstance().userId
            // The old password is sent exactly as typed, without trimming, unlike the new
            // passwords.
            map["OldPassword"]=findViewById<EditText>(R.id.etOldPwd).text.toString()

            mUrl =Constant.userCheckOldPassword
        }else{
            map["SaleId"] = UserProperties.getInstance().userId
            map["OldPassword"]=findViewById<EditText>(R.id.etOldPwd).text.toString()

            mUrl =Constant.saleCheckOldPassword
        }
        OkGo.post<String>(mUrl)     // 请求方式和请求url
                .tag(this)                      // 请求的 tag, 主要用于取消对应的请求
                .upJson(Gson().toJson(map))   // 以 JSON 作为请求体上传
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        dismissLoading()
                        val result = Gson().fromJson<BaseResult<*>>(response?.body(), BaseResult::class.java)

                        if (result != null) {
                            if (result.code== Constant.code && result.success){
                                // On success this screen is not finished, so going back from the
                                // new-password screen returns here.
                                startActivity(Intent(this@VerifyPwdActivity, NewPwdEditActivity::class.java))
                            }else{
                                ToastUtil.showShort(result.message)
                            }

                        }
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        dismissLoading()
                        if (response != null) {
                            ToastUtil.showShort("请求失败  "+ response.message() + response.exception)
                        }
                    }

                })
    }
}
