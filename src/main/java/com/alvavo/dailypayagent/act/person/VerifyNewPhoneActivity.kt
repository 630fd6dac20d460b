/*
 * Lets the user enter a phone number, request a verification code for it and submit the number and
 * code through PhoneViewModel to bind or replace the account's phone. The Type extra, "Bind" or
 * "Change", picks the header and labels and later the success toast. Two text watchers keep the
 * send-code link styled and the next button enabled from the same two checks. The observers react
 * to the view model's loading, code-sent and update results. After a successful update, the cached
 * user info gets the new number, and both this screen and VerifyOldPhoneActivity are closed.
 */
package com.alvavo.dailypayagent.act.person

import android.os.Handler
import android.text.Editable
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.CountDownHelper
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.common.util.toastView
import com.alvavo.dailypayagent.viewmodel.PhoneViewModel

/**
 * 绑定或更换手机号
 */
class VerifyNewPhoneActivity : BaseVmActivity<PhoneViewModel>() {
    override fun viewModelClass(): Class<PhoneViewModel> = PhoneViewModel::class.java

    override fun layoutRes(): Int = R.layout.activity_verify_newphone


    /**
     * Set once in initView from the Type extra and read again on a successful update to choose the
     * toast text.
     */
    private lateinit var mType: String



    override fun initView() {
        super.initView()

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }



        // The !! makes a missing Type extra throw, so callers must always pass it; a value other
        // than "Bind" or "Change" keeps the layout's own header and label texts.
        mType = intent.getStringExtra("Type")!!






        if (mType == "Bind") {
            findViewById<AppCompatTextView>(R.id.tv_header).text = "绑定手机号"
            findViewById<TextView>(R.id.tv_old_phone_title).text = "请输入您要绑定的手机号并完成验证"
            findViewById<TextView>(R.id.tv_phone_title).text = "手机号码"
        } else if (mType == "Change") {
            findViewById<AppCompatTextView>(R.id.tv_header).text = "更换绑定手机号"
            findViewById<TextView>(R.id.tv_old_phone_title).text = "请输入新手机号并完成验证"
            findViewById<TextView>(R.id.tv_phone_title).text = "新手机号"
        }


        findViewById<EditText>(R.id.et_code).addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Both watchers compute the same condition, a number passing
                // RegexUtils.isMobileExact plus a non-empty code, so the button is right whichever
                // field is edited last.
                findViewById<Button>(R.id.bt_next).isEnabled = RegexUtils.isMobileExact(findViewById<EditText>(R.id.et_newphone).text.toString())
                        && !s.isNullOrEmpty()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })


        findViewById<EditText>(R.id.et_newphone).addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A valid number gives the link the frame_red5_shape background and the theme's
                // mainHeader color, falling back to R.color.header when the theme lacks that
                // attribute; otherwise the faded variants apply.
                if (RegexUtils.isMobileExact(s)) {
                    findViewById<TextView>(R.id.tv_send_yzm).setBackgroundResource(R.drawable.frame_red5_shape)
                    findViewById<TextView>(R.id.tv_send_yzm).setTextColor(obtainStyledAttributes(intArrayOf(R.attr.mainHeader)).run { getColor(0, ContextCompat.getColor(this@VerifyNewPhoneActivity, R.color.header)).also { recycle() } })
                } else {
                    findViewById<TextView>(R.id.tv_send_yzm).setBackgroundResource(R.drawable.frame_red5_55_shape)
                    findViewById<TextView>(R.id.tv_send_yzm).setTextColor(obtainStyledAttributes(intArrayOf(R.attr.mainHeader70)).run { getColor(0, ContextCompat.getColor(this@VerifyNewPhoneActivity, R.color.header_55)).also { recycle() } })
                }


                findViewById<Button>(R.id.bt_next).isEnabled = RegexUtils.isMobileExact(s) && findViewById<EditText>(R.id.et_code).text.toString().isNotEmpty()


            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        findViewById<TextView>(R.id.tv_send_yzm).setOnClickListener {
            // The link is only restyled, not disabled, for an invalid number, so the click checks
            // again and shows a toast instead of sending.
            if (RegexUtils.isMobileExact(findViewById<EditText>(R.id.et_newphone).text)) {
                mViewModel.sendAuthCode(findViewById<EditText>(R.id.et_newphone).text.toString())
            } else {
                ToastUtils.showShort("请输入正确的手机号码")
            }
        }

        findViewById<Button>(R.id.bt_next).setOnClickListener {
            mViewModel.updataPhone(findViewById<EditText>(R.id.et_newphone).text.toString(), findViewById<EditText>(R.id.et_code).text.toString())
        }


    }


    override fun observe() {
        super.observe()
        mViewModel.run {
            // loadingState drives the dialog for both the send-code and update requests.
            loadingState.observe(this@VerifyNewPhoneActivity, Observer {
                if (it) {
                    showLoading()
                } else {
                    dismissLoading()
                }
            })

            sendCodeResult.observe(this@VerifyNewPhoneActivity, Observer {
                if (it) {
                    // Each successful send builds and starts a new CountDownHelper on the
                    // send-code link; its finish listener only logs.
                    CountDownHelper(
                        this@VerifyNewPhoneActivity,
                        findViewById<TextView>(R.id.tv_send_yzm),
                        60,1).apply {
                        setOnFinishListener(object : CountDownHelper.OnFinishListener {
                            override fun finish() {
                                Log.i("test","CountDownHelper finish")
                            }
                        })
                        start()
                    }

                }
            })



            updateResult.observe(this@VerifyNewPhoneActivity, Observer {
                if (it) {
                    // The entered number is written into the cached user info and assigned back to
                    // UserInfoStore; when no user info is cached, null is reassigned unchanged.
                    val userInfo = UserInfoStore.userInfo
                    userInfo?.run {
                        phoneNumber =  findViewById<EditText>(R.id.et_newphone).text.toString()
                    }

                    UserInfoStore.userInfo = userInfo
                    if (mType == "Bind") {
                        toastView(this@VerifyNewPhoneActivity,"绑定成功")
                    } else {
                        toastView(this@VerifyNewPhoneActivity,"修改成功")
                    }
                    // After 1800 ms, ActivityManager is asked to finish both this screen and
                    // VerifyOldPhoneActivity; a false result leaves the screen open.
                    Handler().postDelayed(object : Runnable{
                        override fun run() {
                            ActivityManager.finish(VerifyNewPhoneActivity::class.java)
                            ActivityManager.finish(VerifyOldPhoneActivity::class.java)
                        }
                    }, 1800)

                }
            })
        }
    }


}
