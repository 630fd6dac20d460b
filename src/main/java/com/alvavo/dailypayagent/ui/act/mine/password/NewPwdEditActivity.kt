/*
 * Handles the second step of changing the login password: the user types a new password twice, and
 * the save button stays disabled until both trimmed entries match and are at least six characters
 * long. Each field's text watcher re-runs the button check and shows or hides that field's eye
 * icon. Each eye icon switches its own field between masked and plain text, with its own flag.
 * Saving posts both entries as JSON to an agent or sale endpoint chosen by the stored user role.
 * On success it waits two seconds, clears SPUtils preferences, finishes every activity
 * ActivitysManager tracks, and opens LoginActivity.
 */
package com.alvavo.dailypayagent.ui.act.mine.password

import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.ActivitysManager
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.BaseResult
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.ui.act.common.LoginActivity
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

/**
 * 修改密码界面
 */
class NewPwdEditActivity : BaseActivity() {

    /**
     * Set by saveData from the user role just before the request, and read only there.
     */
    private var mUrl: String? = null
    override fun initView() {
        setContentView(this,R.layout.activity_personal_pwd_change, null)

        setHeaderTitleText("修改登录密码")

        findViewById<TextView>(R.id.tvTopTitle).text = "修改密码后, 请使用新密码登录"

        initWidget()
    }

    private fun initWidget() {
        // Sets the starting button state, because the watchers only fire after the first edit;
        // with both fields empty the button begins disabled.
        setModifyButtonEnable()
        val etNewPwd = findViewById<EditText>(R.id.etNewPwd)
        etNewPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The eye icon is hidden while the field is empty and shown once it has any text.
                if (s == null || s.isEmpty()) findViewById<ImageView>(R.id.iv_eye).visibility = View.INVISIBLE else findViewById<ImageView>(R.id.iv_eye).visibility = View.VISIBLE
                setModifyButtonEnable()
            }
        })

        val etNewPwd1 = findViewById<EditText>(R.id.etNewPwd1)
        etNewPwd1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The confirmation field also re-checks the button, so typing in either field can
                // enable or disable it.
                setModifyButtonEnable()
                if (s == null || s.isEmpty()) findViewById<ImageView>(R.id.iv_eye_new).visibility = View.INVISIBLE else findViewById<ImageView>(R.id.iv_eye_new).visibility = View.VISIBLE
            }
        })

        findViewById<Button>(R.id.btnSave).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                saveData()

            }

        })

        findViewById<ImageView>(R.id.iv_eye).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // A true flag means the field is masked, so this tap reveals the text with
                // HideReturnsTransformationMethod and the selected eye drawable; the else branch
                // masks it again.
                if (isHidden) {
                    findViewById<ImageView>(R.id.iv_eye).setImageResource(R.drawable.eyeselecte)
                    findViewById<EditText>(R.id.etNewPwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<ImageView>(R.id.iv_eye).setImageResource(R.drawable.eye)
                    findViewById<EditText>(R.id.etNewPwd).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                isHidden = !isHidden
                findViewById<EditText>(R.id.etNewPwd).postInvalidate()
                val text = findViewById<EditText>(R.id.etNewPwd).text
                // Moves the cursor back to the end of the text after the display mode changes.
                if (text is Spannable) Selection.setSelection(text, text.length)

            }
        })

        findViewById<ImageView>(R.id.iv_eye_new).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // The same toggle for the confirmation field, with its own flag, so the two fields
                // are revealed independently.
                if (isHiddenNew) {
                    findViewById<ImageView>(R.id.iv_eye_new).setImageResource(R.drawable.eyeselecte)
                    findViewById<EditText>(R.id.etNewPwd1).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<ImageView>(R.id.iv_eye_new).setImageResource(R.drawable.eye)
                    findViewById<EditText>(R.id.etNewPwd1).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                isHiddenNew = !isHiddenNew
                findViewById<EditText>(R.id.etNewPwd1).postInvalidate()
                val text = findViewById<EditText>(R.id.etNewPwd1).text
                if (text is Spannable) Selection.setSelection(text, text.length)
            }
        })
    }

    /**
     * Both flags start true, matching masked fields, so the first tap on either eye reveals its
     * text.
     */
    private var isHidden = true
    private var isHiddenNew = true

    /**
     * 设置修改按钮的状态
     */
    private fun setModifyButtonEnable() {
        // Enabled only when neither trimmed field is empty, both trimmed values are equal, and the
        // trimmed confirmation has at least 6 characters. Example: "abc12" in both fields gives
        // length 5, so the button is disabled. "abc123" and "abc123 " trim to equal values of
        // length 6, so it is enabled.
        findViewById<Button>(R.id.btnSave).isEnabled = !(StringUtils.isEmpty(findViewById<EditText>(R.id.etNewPwd).text.toString()
            .trim()) ||
                StringUtils.isEmpty(findViewById<EditText>(R.id.etNewPwd1).text.toString()
                    .trim()) ||
                !(findViewById<EditText>(R.id.etNewPwd1).text.toString().trim() ==
                        findViewById<EditText>(R.id.etNewPwd).text.toString()
                            .trim() && findViewById<EditText>(R.id.etNewPwd1).text.trim().length >= 6))
    }


    /**
     * 保存数据
     */
    private fun saveData() {
        showLoading()
        val map = HashMap<String, String>()

        // userRole 1 sends AgentId to the user endpoint; any other role sends SaleId to the sale
        // endpoint.
        if (UserProperties.getInstance().userRole == 1){
            map["AgentId"] = UserProperties.getInstance().userId
            mUrl = Constant.userModifyPassword
        }else{
            map["SaleId"] = UserProperties.getInstance().userId
            mUrl = Constant.saleModifyPassword
        }

        // Both values are trimmed, as in the button check, so surrounding spaces are never sent as
        // part of the password.
        map["NewPassword"] = findViewById<EditText>(R.id.etNewPwd).text.toString().trim()
        map["RepeatPassword"] = findViewById<EditText>(R.id.etNewPwd1).text.toString().trim()

        OkGo.post<String>(mUrl)     // 请求方式和请求url
                .tag(this)                      // 请求的 tag, 主要用于取消对应的请求
                .upJson(Gson().toJson(map))   // 以 JSON 作为请求体上传
                .execute(object : StringCallback() {     // 设置回调
                    override fun onSuccess(response: Response<String>?) {
                        dismissLoading()
                        // Success needs both code equal to Constant.code and the success flag. A
                        // null parse result shows no message at all.
                        val result = Gson().fromJson<BaseResult<*>>(response?.body(), BaseResult::class.java)

                        if (result != null) {
                            if (result.code== Constant.code && result.success){
                                ToastUtil.ToastView(this@NewPwdEditActivity,"修改成功")
                                // After a two-second delay, preferences are cleared and all
                                // tracked activities are finished before LoginActivity starts, so
                                // the user must log in again with the new password.
                                Handler().postDelayed({
                                    SPUtils.getInstance().clear()
                                    ActivitysManager.instance.finishAllActivity()
                                    val intent = Intent(this@NewPwdEditActivity, LoginActivity::class.java)
                                    startActivity(intent)
                                    finish()

                                }, 2000)

                            }else{
                                // Any other code or a false success flag shows the server's
                                // message and keeps the user on this screen.
                                ToastUtil.showShort(result.message)
                            }

                        }
                    }

                    // The loading indicator is dismissed on failure too, but the error toast
                    // appears only when a response object is present.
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
