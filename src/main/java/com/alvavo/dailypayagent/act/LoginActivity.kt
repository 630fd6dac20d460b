/*
 * Login screen that collects either an account name and password or a phone number and SMS code,
 * hands them to LoginViewModel, and reacts to the view model's LiveData results. initView wires
 * every click and text watcher. The isPhoneLogin flag and the radio group's checked button
 * together decide the hints, the map keys the credentials are sent under, and the code type passed
 * to sendAuthCode. observe turns submitting into the loading indicator, a true loginResult into
 * opening MainActivity and closing this screen, a true sendCodeResult into a countdown on the send
 * button, and a non-null downUrl into an update dialog. On first use of the build whose agentId
 * string is "1", a consent dialog that cannot be dismissed is shown first.
 */
package com.alvavo.dailypayagent.act

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Display
import android.view.Gravity
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.base.BoseWebActivity
import com.alvavo.dailypayagent.common.CountDownHelper
import com.alvavo.dailypayagent.common.dialog.BaseDialog
import com.alvavo.dailypayagent.common.util.showToast
import com.alvavo.dailypayagent.viewmodel.LoginViewModel

/**
 * 登录页
 */
class LoginActivity : BaseVmActivity<LoginViewModel>() {

    /**
     * False means account and password mode. Only the tv_phone_acount click flips it. The login
     * click, both text watchers and updateUi all read it.
     */
    private var isPhoneLogin = false

    override fun viewModelClass(): Class<LoginViewModel> {
        return LoginViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.activity_login
    }

    override fun initData() {
        super.initData()
    }

    override fun initView() {
        super.initView()
        // The consent dialog is opened before the views are wired, and its Boolean result is
        // ignored here.
        startProtocolDialog()
        //根据编译app切换显隐
        if ("1" == getString(R.string.agentId)) {
            // The logo and the privacy-link group show together while the title hides; the else
            // branch is the exact inverse.
            findViewById<AppCompatImageView>(R.id.iv_login).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_privacy_group).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_login_title).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_login).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_privacy_group).visibility = View.GONE
            findViewById<TextView>(R.id.tv_login_title).visibility = View.VISIBLE
        }

        findViewById<AppCompatTextView>(R.id.tv_login).setOnClickListener {
            val login_name = findViewById<AppCompatEditText>(R.id.et_loginname).text.toString()
            // Only an empty string is rejected, so input made only of spaces passes through to the
            // request.
            if (login_name.isEmpty()) {
                ToastUtils.showShort("请输入账号")
                return@setOnClickListener
            }
            val login_pwd = findViewById<AppCompatEditText>(R.id.et_loginpwd).text.toString()
            if (login_pwd.isEmpty()) {
                // The same password field holds the SMS code in phone mode, so the prompt follows
                // the mode.
                ToastUtils.showShort(if (isPhoneLogin) "请输入验证码" else "请输入密码")
                return@setOnClickListener
            }
            // The keys depend on the mode: Mobile and Code for phone login, UserName and Password
            // for account login.
            val params = HashMap<String, Any>()
            if (isPhoneLogin) {
                params["Mobile"] = findViewById<AppCompatEditText>(R.id.et_loginname).text.toString()
                params["Code"] = findViewById<AppCompatEditText>(R.id.et_loginpwd).text.toString()

            } else {
                params["UserName"] = findViewById<AppCompatEditText>(R.id.et_loginname).text.toString()
                params["Password"] = findViewById<AppCompatEditText>(R.id.et_loginpwd).text.toString()
            }

            // The first argument is true only when bt_type_business is checked; any other
            // selection, including the agent button, sends false.
            mViewModel.getAuth(findViewById<RadioGroup>(R.id.rg_login_type).checkedRadioButtonId == R.id.bt_type_business, params, isPhoneLogin)
        }

        findViewById<AppCompatTextView>(R.id.tv_help).setOnClickListener {
            val intent = Intent(this, AcountHelperActivity::class.java)
            startActivity(intent)
        }

        findViewById<AppCompatImageView>(R.id.iv_clear).setOnClickListener {
            // Emptying the field fires the name watcher below, which hides this clear icon again.
            findViewById<AppCompatEditText>(R.id.et_loginname).setText("")
        }

        findViewById<AppCompatTextView>(R.id.tv_phone_acount).setOnClickListener {
            // Every mode switch goes through updateUi, which wipes both fields, so nothing typed
            // survives a switch.
            isPhoneLogin = !isPhoneLogin
            updateUi()
        }

        // A role change also clears both inputs and swaps the hints, even when the mode stays the
        // same.
        findViewById<RadioGroup>(R.id.rg_login_type).setOnCheckedChangeListener { _, _ ->
            updateUi()
        }

        findViewById<AppCompatTextView>(R.id.tv_send_yzm).setOnClickListener {
            // A code is requested only for a number that passes the exact mobile regex. The type
            // is 32 when bt_type_business is checked and 31 otherwise.
            if (RegexUtils.isMobileExact(findViewById<AppCompatEditText>(R.id.et_loginname).text)) {
                mViewModel.sendAuthCode(findViewById<AppCompatEditText>(R.id.et_loginname).text.toString(),//手机号
                    if (findViewById<RadioGroup>(R.id.rg_login_type).checkedRadioButtonId == R.id.bt_type_business) 32 else 31)
            } else {
                ToastUtils.showShort("请输入正确的手机号码")
            }
        }

        val etAcount = findViewById<AppCompatEditText>(R.id.et_loginname)
        etAcount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is visible only while the name field has text.
                if (s.isNullOrEmpty()) {
                    findViewById<AppCompatImageView>(R.id.iv_clear).visibility = View.GONE
                } else {
                    findViewById<AppCompatImageView>(R.id.iv_clear).visibility = View.VISIBLE

                }
                // In account mode the send button's look is left untouched. In phone mode it
                // follows number validity: a valid number gets frame_red5_shape and the theme's
                // mainHeader colour, and an invalid one gets the _55 shape and mainHeader70. When
                // the theme lacks the attribute, the colour falls back to the matching resource.
                if (isPhoneLogin) {
                    if (RegexUtils.isMobileExact(findViewById<AppCompatEditText>(R.id.et_loginname).text)) {
                        findViewById<AppCompatTextView>(R.id.tv_send_yzm).setBackgroundResource(R.drawable.frame_red5_shape)
                        // The TypedArray from obtainStyledAttributes is read once and recycled.
                        findViewById<AppCompatTextView>(R.id.tv_send_yzm).setTextColor(obtainStyledAttributes(intArrayOf(R.attr.mainHeader))
                            .run { getColor(0, ContextCompat.getColor(this@LoginActivity, R.color.header)).also { recycle() } })
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_send_yzm).setBackgroundResource(R.drawable.frame_red5_55_shape)
                        findViewById<AppCompatTextView>(R.id.tv_send_yzm).setTextColor(obtainStyledAttributes(intArrayOf(R.attr.mainHeader70))
                            .run { getColor(0, ContextCompat.getColor(this@LoginActivity, R.color.header_55)).also { recycle() } })
                    }
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        val etPwd = findViewById<AppCompatEditText>(R.id.et_loginpwd)
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The eye icon is hidden for an empty field and for every phone-mode input,
                // because a code never needs unmasking. Switching modes does not reset isHidden or
                // the transformation already applied.
                if (s.isNullOrEmpty() || isPhoneLogin) {
                    findViewById<AppCompatImageView>(R.id.iv_eye).visibility = View.GONE
                } else {
                    findViewById<AppCompatImageView>(R.id.iv_eye).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<AppCompatImageView>(R.id.iv_eye).setOnClickListener {//密码显隐
            // isHidden true means the text is currently masked. A click then reveals it with
            // HideReturnsTransformationMethod and shows eye_open; otherwise it re-masks and shows
            // eye_close.
            if (isHidden) {
                findViewById<AppCompatImageView>(R.id.iv_eye).setImageResource(R.drawable.eye_open)
                findViewById<AppCompatEditText>(R.id.et_loginpwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<AppCompatImageView>(R.id.iv_eye).setImageResource(R.drawable.eye_close)
                findViewById<AppCompatEditText>(R.id.et_loginpwd).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            isHidden = !isHidden
            // Forces a redraw so the new transformation is visible at once.
            findViewById<AppCompatEditText>(R.id.et_loginpwd).postInvalidate()

            //切换后将EditText光标置于末尾
            val charSequence = findViewById<AppCompatEditText>(R.id.et_loginpwd).text
            // An EditText's Editable is a Spannable, so this branch normally runs and moves the
            // caret to the end.
            if (charSequence is Spannable) {
                Selection.setSelection(charSequence, charSequence.length)
            }
        }

        //用户协议
        findViewById<TextView>(R.id.tv_privacy_xy).setOnClickListener {
            // Opens BoseWebActivity with the tips_xy string as param_url and a fixed title; the
            // dialog's clickable span below uses the same call.
            ActivityManager.start(BoseWebActivity::class.java,
                mapOf(Pair("param_url", getString(R.string.tips_xy)),
                    Pair("param_title", "用户协议")))
        }
        //隐私政策
        findViewById<TextView>(R.id.tv_privacy_ys).setOnClickListener {
            // This is the same pattern for the privacy policy, using the tips_ys string.
            ActivityManager.start(BoseWebActivity::class.java,
                mapOf(Pair("param_url", getString(R.string.tips_ys)),
                    Pair("param_title", "隐私政策")))
        }
    }

    /**
     * Starts true, so the first eye click switches the password field to plain text.
     */
    private var isHidden = true

    /**
     * Both fields are cleared first, which triggers the watchers and hides the clear and eye
     * icons. Hints are then chosen from mode and role. The role check here tests bt_type_agent, so
     * any other selection gets the salesman hints.
     */
    private fun updateUi() {
        findViewById<AppCompatEditText>(R.id.et_loginname).setText("")
        findViewById<AppCompatEditText>(R.id.et_loginpwd).setText("")
        if (isPhoneLogin) {
            findViewById<AppCompatTextView>(R.id.tv_phone_acount).setText("账号登录")
            if (findViewById<RadioGroup>(R.id.rg_login_type).checkedRadioButtonId == R.id.bt_type_agent) {
                findViewById<AppCompatEditText>(R.id.et_loginname).hint = "请输入代理商绑定手机号"//用户名

                findViewById<AppCompatEditText>(R.id.et_loginpwd).hint = "请输入手机验证码"//密码
            } else {
                findViewById<AppCompatEditText>(R.id.et_loginname).hint = "请输入业务员绑定手机号"//用户名

                findViewById<AppCompatEditText>(R.id.et_loginpwd).hint = "请输入手机验证码"//密码
            }

            // The send-code button exists only in phone mode; the account branch hides it.
            findViewById<AppCompatTextView>(R.id.tv_send_yzm).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.tv_send_yzm).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_phone_acount).setText("手机号登录")
            if (findViewById<RadioGroup>(R.id.rg_login_type).checkedRadioButtonId == R.id.bt_type_agent) {
                findViewById<AppCompatEditText>(R.id.et_loginname).hint = "请输入代理商账号"//用户名

                findViewById<AppCompatEditText>(R.id.et_loginpwd).hint = "请输入登录密码"//密码


            } else {
                findViewById<AppCompatEditText>(R.id.et_loginname).hint = "请输入业务员账号(推荐码)"//用户名

                findViewById<AppCompatEditText>(R.id.et_loginpwd).hint = "请输入登录密码"//密码
            }
        }
    }

    /**
     * Asks the view model about an update for this build's agentId, passing false as the second
     * argument.
     */
    private fun checkUpdata() {
        val agentId = getString(R.string.agentId)
        mViewModel.checkUpdata(agentId, false)
    }

    /**
     * Returns true only when the consent dialog is actually shown.
     */
    private fun startProtocolDialog(): Boolean {
        val tag = "isFirstUse"
        val sp = getSharedPreferences(tag, Context.MODE_PRIVATE)
        // Defaults to true, so a fresh install, or one with cleared data, counts as first use.
        val isFirstUse = sp.getBoolean(tag, true)

        // The flag turns false only when the agree button is tapped, so cancelling or killing the
        // app brings the dialog back next time.
        if (!isFirstUse) return false

        //根据编译app切换显隐
        if ("1" != getString(R.string.agentId)) return false

        val alertDialog = AlertDialog.Builder(this).create()
        // The dialog is shown before its window is configured, so the custom layout and width
        // below apply to the live window.
        alertDialog.show()
        // Back presses and outside taps cannot close it, leaving only the two buttons.
        alertDialog.setCancelable(false)
        alertDialog.window?.let { win ->
            win.setContentView(R.layout.dialog_protocol)
            win.setGravity(Gravity.CENTER)
            win.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            val lp = win.attributes
            val display: Display = windowManager.defaultDisplay
            // The width is 90% of the display width; for example, a 1080 px display gives (1080 *
            // 0.9).toInt() = 972 px.
            lp.width = (display.width * 0.9).toInt()
            win.attributes = lp

            val tv1 = win.findViewById<TextView>(R.id.tv_1)
            val tvCancel = win.findViewById<TextView>(R.id.tv_cancel)
            val tvAgree = win.findViewById<TextView>(R.id.tv_agree)

            // Declining ends the whole process without writing the preference, so the dialog shows
            // again on the next start.
            tvCancel.setOnClickListener { System.exit(0) }
            // Agreeing closes the dialog and writes false with commit(), which saves it
            // synchronously before returning.
            tvAgree.setOnClickListener { alertDialog.cancel() /*拿到编辑器*/
                val editor: SharedPreferences.Editor = sp.edit()
//存入键值对
                editor.putBoolean(tag, false)
//提交SharedPreferences
                editor.commit()
            }

            val temp = "尊敬的用户，感谢您信任并下载使用每日付纵横，我们非常注重对您隐私的保护，在未经您授权同意的情况下，我们不会向任何人提供您的个人信息。\n\n在您使用每日付纵横前，请务必认真阅读并充分理解《用户协议》和《隐私政策》，并确认是否同意，请点击“同意并继续”开始接受我们的服务"
            // This plain text is replaced below by the spanned version of the same string.
            tv1.text = temp
            val ssb = SpannableStringBuilder(temp)
            // indexOf finds the first occurrence. The span runs from s1 to s1 + 6, the length of
            // the bracketed title, so the brackets are clickable too.
            val s1 = temp.indexOf("《用户协议》")
            ssb.setSpan(object : ClickableSpan() { override fun onClick(widget: View) {
                    ActivityManager.start(BoseWebActivity::class.java,
                        mapOf(Pair("param_url", getString(R.string.tips_xy)),
                            Pair("param_title", "用户协议")))
                }

                // The link is drawn red with no underline, on top of the default link state from
                // super.
                override fun updateDrawState(ds: TextPaint) {//设置文字颜色
                    super.updateDrawState(ds)
                    ds.color = Color.RED
                    ds.isUnderlineText = false  // 不显示下划线
                }
            }, s1, s1+"《用户协议》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The second span is built the same way over the privacy-policy title.
            val s2 = temp.indexOf("《隐私政策》")
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    ActivityManager.start(BoseWebActivity::class.java,
                        mapOf(Pair("param_url", getString(R.string.tips_ys)),
                            Pair("param_title", "隐私政策")))
                }

                override fun updateDrawState(ds: TextPaint) {//设置文字颜色
                    super.updateDrawState(ds)
                    ds.color = Color.RED
                    ds.isUnderlineText = false  // 不显示下划线
                }
            }, s2, s2+"《隐私政策》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

//设置链接可点击
            tv1.setText(ssb, TextView.BufferType.SPANNABLE)
            // Without LinkMovementMethod, taps on the ClickableSpans would never reach their
            // onClick.
            tv1.movementMethod = LinkMovementMethod.getInstance()
        }

        // Reached whether or not the dialog had a window to configure.
        return true
    }

    override fun observe() {
        super.observe()

        // Each true shows the loading view and each false dismisses it, so the view model must
        // post both states.
        mViewModel.submitting.observe(this, Observer {
            if (it) {
                showLoading()
            } else {
                dismissLoading()
            }
        })

        mViewModel.loginResult.observe(this, Observer {
            // A false result is ignored. On success, checkIsUsed(1) is requested, MainActivity is
            // started and this screen is finished through ActivityManager.
            if (it) {
                mViewModel.checkIsUsed(1)
                ActivityManager.start(MainActivity::class.java)
                ActivityManager.finish(LoginActivity::class.java)
            }
        })

        mViewModel.sendCodeResult.observe(this, Observer {
            if (it) {//显示验证码倒计时
                // A new CountDownHelper with 60 and 1 is attached to the send button for each
                // successful send; its finish listener only logs.
                CountDownHelper(this, findViewById<AppCompatTextView>(R.id.tv_send_yzm), 60, 1).apply {
                    setOnFinishListener(object : CountDownHelper.OnFinishListener {
                        override fun finish() {
                            Log.i("test", "CountDownHelper finish")
                        }
                    })
                    start()
                }
            }
        })

        // A null URL shows nothing. Otherwise the dialog's confirm button toasts and calls downApk
        // with that URL, and the null listener leaves the cancel button without extra action.
        mViewModel.downUrl.observe(this, Observer { url -> url?.let{
            BaseDialog(this, "更新提示", "发现新版本，请点击“下载新版”按钮下载最新版本",
                "下载新版", "暂不更新",
                object : BaseDialog.OnOkClickListener { override fun onOkClick() {
                    showToast("下载中，请稍后")
                    mViewModel.downApk(url)
                } }, null).show()
        } })
    }
}
