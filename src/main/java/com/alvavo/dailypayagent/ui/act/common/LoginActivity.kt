/*
 * Runs the login screen. It pre-fills saved credentials and lets the user switch between
 * account-and-password and phone-and-SMS-code modes, and between the agent and business roles. It
 * then posts the form as JSON to one of two endpoints. The flags isPhoneLogin and isHidden are
 * shared by the click handlers, the text watchers and updateUi, so the active mode decides the
 * endpoint, the field keys, the hints and which icons show. On a successful reply with one record
 * the user goes to MainActivity. Any other record count opens LoginChoseActivity and passes it the
 * raw response body.
 */
package com.alvavo.dailypayagent.ui.act.common

import android.content.Intent
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.RegexUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.json.ResultLogin
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.ui.act.MainActivity
import com.alvavo.dailypayagent.util.BaseUtil
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UpdateManager
import com.alvavo.dailypayagent.util.UserProperties
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    // Starts false, so the screen opens in account mode. updateUi is not called during setup, so
    // the first hints are whatever the layout defines.
    private var isPhoneLogin = false
    // True while the password field masks its text. Each tap on iv_eye swaps the transformation
    // first and then flips this flag.
    private var isHidden = true
    override fun initView() {
        setContentView(this, R.layout.activity_login, null)
        setTitleViewVisiable(View.GONE)
        // the layout is shared with the other version, whose two agreement links this screen doesn't handle
        cl_privacy_group.visibility = View.GONE
        // The agentId string resource is compared with "1". A match shows the image and the
        // privacy link, and anything else shows the text title instead.
        if ("1" == getString(R.string.agentId)) {
            iv_login.visibility = View.VISIBLE
            tv_privacy.visibility = View.VISIBLE
            tv_login_title.visibility = View.GONE
        } else {
            iv_login.visibility = View.GONE
            tv_privacy.visibility = View.GONE
            tv_login_title.visibility = View.VISIBLE
        }
        // Fills the fields from stored values. The watchers are attached later, so these setText
        // calls do not run them.
        var propery = UserProperties.getInstance()
        et_loginname.setText(propery.getLoginName())
        et_loginpwd.setText(propery.getPassword())
        // Here the clear and eye icons depend only on a null check. After setup, the text watchers
        // drive their visibility from the field contents.
        if (propery.getLoginName() != null) {
            iv_clear.visibility = View.VISIBLE
        }
        if (propery.getPassword() != null) {
            iv_eye.visibility = View.VISIBLE
        }

        tv_login.setOnClickListener {
            toLogin()
        }
        //帮助
        tv_help.setOnClickListener {
            startActivity(Intent(this, AcountHelperActivity::class.java))
        }
        //清楚账号
        iv_clear.setOnClickListener {
            et_loginname.setText("")
        }
        tv_phone_acount.setOnClickListener {
            // Flipping the mode and calling updateUi wipes both fields, so text typed for the
            // other mode never carries over.
            isPhoneLogin = !isPhoneLogin
            //切换界面
            updateUi()
        }
        // Changing the role also resets the fields and hints through updateUi.
        rg_login_type.setOnCheckedChangeListener { group, checkedId ->
            updateUi()
        }
        tv_send_yzm.setOnClickListener {
            // A code is requested only for an exact mobile number. The role code is 2 for the
            // business button and 1 otherwise, the same mapping toLogin uses for userRole.
            if (RegexUtils.isMobileExact(et_loginname.text)) {
                BaseUtil.sendAuthCode(
                    this,
                    et_loginname.text.toString(),
                    if (rg_login_type.checkedRadioButtonId == R.id.bt_type_business) 2 else 1,
                    tv_send_yzm
                )
            } else {

                ToastUtil.showShort("请输入正确的手机号码")
            }

        }
        // The clear icon follows whether the name field is empty. In phone mode the send-code
        // button also switches between its active and dimmed styles. For example, it turns to
        // frame_red5_shape once the typed text first matches an exact mobile number.
        et_loginname.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    iv_clear.visibility = View.GONE
                } else {
                    iv_clear.visibility = View.VISIBLE
                }
                if (isPhoneLogin) {
                    if (RegexUtils.isMobileExact(et_loginname.text)) {
                        tv_send_yzm.setBackgroundResource(R.drawable.frame_red5_shape)
                        tv_send_yzm.setTextColor(
                            obtainStyledAttributes(intArrayOf(R.attr.mainHeader)).let {
                                it.getColor(0, resources.getColor(R.color.header)).also { _ -> it.recycle() }
                            }
                        )
                    } else {
                        tv_send_yzm.setBackgroundResource(R.drawable.frame_red5_55_shape)
                        tv_send_yzm.setTextColor(
                            obtainStyledAttributes(intArrayOf(R.attr.mainHeader70)).let {
                                it.getColor(0, resources.getColor(R.color.header_55)).also { _ -> it.recycle() }
                            }
                        )
                    }
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        et_loginpwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // In phone mode this field holds the SMS code, so the eye toggle stays hidden even
                // when the field has text.
                if (s == null || s.isEmpty()||isPhoneLogin) {
                    iv_eye.visibility = View.GONE
                } else {
                    iv_eye.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        iv_eye.setOnClickListener {
            // When the text is currently masked, it is shown as plain text with the open-eye
            // image, and the reverse happens otherwise.
            if (isHidden) {
                iv_eye.setImageResource(R.drawable.eye_open)
                et_loginpwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                iv_eye.setImageResource(R.drawable.eye_close)
                et_loginpwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            isHidden = !isHidden
            et_loginpwd.postInvalidate()
            //切换后将EditText光标置于末尾
            val charSequence: CharSequence? = et_loginpwd.getText()
            if (charSequence is Spannable) {
                Selection.setSelection(charSequence, charSequence.length)
            }
        }
        // The update check runs only once storage permission is granted. A denial does nothing,
        // and login stays usable.
        PermissionUtils.permission("STORAGE").callback(object :
            PermissionUtils.SimpleCallback {
            override fun onGranted() {
                var updateMag = UpdateManager(this@LoginActivity, false)
                updateMag.UpdateApk()
            }

            override fun onDenied() {

            }

        }).request()
        tv_privacy.setOnClickListener {
            // Opens the web screen and passes the page address and title as the param_url and
            // param_title extras.
            val intent=Intent(this, BoseWebActivity::class.java)
            intent.putExtra(
                "param_url",
                "https://docs.example/privacy-policy.html"
            )
            intent.putExtra("param_title", "用户协议和隐私政策")
            startActivity(intent)
        }
    }

    // Checks the two fields, builds the request map, posts it, and routes the user according to
    // the reply.
    private fun toLogin() {
        val loginName = et_loginname.text.toString()
        if (loginName.isEmpty()) {
            ToastUtil.showShort("请输入账号")
            return
        }
        val pwd = et_loginpwd.text.toString()
        if (pwd.isEmpty()) {
            // The same field holds either a password or an SMS code, so the message follows the
            // mode.
            ToastUtil.showShort(if (isPhoneLogin) "请输入验证码" else "请输入密码")
            return
        }
        // Paired with dismissLoading in onFinish, which the callback runs after both success and
        // error.
        showLoading()
        var map = HashMap<String, String>()
        if (rg_login_type.checkedRadioButtonId == R.id.bt_type_business) {
            map["userRole"] = "2";
        } else {
            map["userRole"] = "1";
        }
        // The key names depend on the mode. A phone login sends userRole, userMobile, smsCode and
        // AgentID, and an account login sends userAccount and userPwd in place of the middle two.
        if (isPhoneLogin) {
            map["userMobile"] = et_loginname.text.toString()
            map["smsCode"] = et_loginpwd.text.toString()
        } else {
            map["userAccount"] = et_loginname.text.toString()
            map["userPwd"] = et_loginpwd.text.toString()
        }

        val agentId = getString(R.string.agentId)
        map["AgentID"] = agentId

        // tag(this) labels the request with this activity, so it can be cancelled by that tag
        // through OkGo.
        OkGo.post<String>(if (isPhoneLogin) Constant.logintocode else Constant.logintoaccount)
            .tag(this)
            .upJson(Gson().toJson(map))
            .execute(object : StringCallback() {
                override fun onFinish() {
                    super.onFinish()
                    dismissLoading()
                }

                override fun onError(response: com.lzy.okgo.model.Response<String>?) {
                    super.onError(response)
                    if (response != null) {
                        // Shows the response message followed by the exception text.
                        ToastUtil.showShort("请求失败  ${response.message()}${response.exception}")
                    }
                }

                override fun onSuccess(response: com.lzy.okgo.model.Response<String>?) {
                    if (response != null) {
                        // Gson returns null for a null body, which is why the result is checked
                        // before use.
                        val loginData: ResultLogin? =
                            Gson().fromJson(response.body(), ResultLogin::class.java)
                        if (loginData != null) {
                            // The reply counts as a login only if code equals Constant.code and
                            // success is true. Otherwise the server's message is shown.
                            if (loginData.code == Constant.code && loginData.success) {
                                //保存账号和密码
                                var instance = UserProperties.getInstance()
                                // The trimmed name and secret are stored together with the mode
                                // flag.
                                instance.setUserAndPwd(
                                    et_loginname.text.toString().trim(),
                                    et_loginpwd.text.toString().trim(),
                                    isPhoneLogin
                                )
                                // With exactly one record it is saved, MainActivity starts and
                                // this screen finishes. With zero or several records the chooser
                                // receives the whole body, and this activity stays on the back
                                // stack.
                                if (loginData.data.size == 1) {
                                    //保存登录信息
                                    instance.saveUserInfo(loginData.data[0])
                                    startActivity(
                                        Intent(
                                            this@LoginActivity,
                                            MainActivity::class.java
                                        )
                                    )
                                    finish()
                                } else {
                                    //进入选择页面
                                    val intent = Intent(
                                        this@LoginActivity,
                                        LoginChoseActivity::class.java
                                    )
                                    intent.putExtra("LoginList", response.body())
                                    startActivity(intent)
                                }
                            } else {
                                ToastUtil.showShort(loginData.message)

                            }
                        }
                    }
                }
            })
    }

    // Resets both fields and sets the hints and send-code button to match the current mode and
    // role.
    private fun updateUi() {
        // Clearing the fields runs the watchers, which hide the clear and eye icons.
        et_loginname.setText("")
        et_loginpwd.setText("")
        if (isPhoneLogin) {
            tv_phone_acount.text = "账号登录"
            rg_login_type.apply {
                // Only the account hint depends on the role. In phone mode the code hint is the
                // same for both roles.
                if (checkedRadioButtonId == R.id.bt_type_agent) {
                    et_loginname.hint = "请输入代理商绑定手机号"
                    et_loginpwd.hint = "请输入手机验证码"
                } else {
                    et_loginname.hint = "请输入业务员绑定手机号"
                    et_loginpwd.hint = "请输入手机验证码"
                }
            }

            tv_send_yzm.visibility = View.VISIBLE
        } else {
            tv_send_yzm.visibility = View.GONE
            tv_phone_acount.text = "手机号登录"
            rg_login_type.apply {
                if (checkedRadioButtonId == R.id.bt_type_agent) {
                    et_loginname.hint = "请输入代理商账号"
                    et_loginpwd.hint = "请输入登录密码"
                } else {
                    et_loginname.hint = "请输入业务员账号(推荐码)"
                    et_loginpwd.hint = "请输入登录密码"
                }
            }

        }
    }
}
