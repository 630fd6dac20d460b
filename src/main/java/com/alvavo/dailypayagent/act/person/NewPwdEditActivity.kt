/*
 * Lets the user set a new login password by typing it twice and sends both entries to
 * PwdViewModel.updatePwd. Two text watchers recompute the save button after every edit and show
 * each field's eye icon only while that field has text. Each eye icon switches its own field
 * between masked and plain text, with its own flag. The result comes back through isUpdate in
 * observe. On success, after a short delay, stored preferences are cleared and the login screen is
 * brought up.
 */
package com.alvavo.dailypayagent.act.person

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

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.act.LoginActivity
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.util.toastView
import com.alvavo.dailypayagent.viewmodel.PwdViewModel

/**
 * Screen for entering the new login password twice. Save is enabled only when both trimmed entries
 * are non-empty and equal, and the second holds at least 6 characters; the trimmed entries are sent.
 */
class NewPwdEditActivity:BaseVmActivity<PwdViewModel>() {
    override fun layoutRes(): Int {
        return R.layout.activity_personal_pwd_change
    }

    override fun viewModelClass(): Class<PwdViewModel> = PwdViewModel::class.java

    override fun initView() {
        super.initView()
        val tvTopTitle = findViewById<TextView>(R.id.tvTopTitle)
        tvTopTitle.text = "修改密码后, 请使用新密码登录"
        val tv_header = findViewById<AppCompatTextView>(R.id.tv_header)
        tv_header.text = "修改登录密码"
        val iv_back = findViewById<AppCompatImageView>(R.id.iv_back)
        iv_back.setOnClickListener {
            finish()
        }
        // Runs once before any typing, so the save button starts in the state the current field
        // contents give it, which is disabled while they are empty; the watchers below rerun it
        // after every edit.
        setModifyButtonEnable()
        val etNewPwd = findViewById<EditText>(R.id.etNewPwd)
        etNewPwd.addTextChangedListener(object :TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Each edit of the first field shows its eye icon only while the field holds text,
            // then recomputes the save button, because the rule depends on both fields.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()){
                    val iv_eye = findViewById<ImageView>(R.id.iv_eye)
                    iv_eye.visibility = View.INVISIBLE
                }else{
                    val iv_eye = findViewById<ImageView>(R.id.iv_eye)
                    iv_eye.visibility = View.VISIBLE
                }
                setModifyButtonEnable()
            }

        })
        val etNewPwd1 = findViewById<EditText>(R.id.etNewPwd1)
        etNewPwd1.addTextChangedListener(object :TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Works like the first watcher, but for the confirmation field and its own eye icon;
            // here the button is recomputed before the icon changes, which does not change either
            // result.
            override fun afterTextChanged(s: Editable?) {
                setModifyButtonEnable()
                if (s.isNullOrEmpty()){
                    val iv_eye = findViewById<ImageView>(R.id.iv_eye_new)
                    iv_eye.visibility = View.INVISIBLE
                }else{
                    val iv_eye = findViewById<ImageView>(R.id.iv_eye_new)
                    iv_eye.visibility = View.VISIBLE
                }
            }
        })
        val btnSave = findViewById<Button>(R.id.btnSave)
        // The loading indicator stays up until isUpdate emits in observe; both values are trimmed,
        // the same way setModifyButtonEnable judged them.
        btnSave.setOnClickListener {
            showLoading()
            mViewModel.updatePwd(findViewById<EditText>(R.id.etNewPwd).text.toString().trim(),
            findViewById<EditText>(R.id.etNewPwd1).text.toString().trim())
        }
        val iv_eye = findViewById<ImageView>(R.id.iv_eye)
        // isHidden tracks whether etNewPwd is masked: when true the text is shown plain with the
        // selected eye icon, otherwise masking and the normal icon are put back; the flag flips
        // after either branch.
        iv_eye.setOnClickListener {
            if (isHidden) { //切换成显示
                findViewById<ImageView>(R.id.iv_eye)
                    .setImageResource(R.drawable.eyeselecte)
                //设置EditText文本为可见的
                findViewById<EditText>(R.id.etNewPwd).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else { //切换成隐藏
                findViewById<ImageView>(R.id.iv_eye).setImageResource(R.drawable.eye)
                findViewById<EditText>(R.id.etNewPwd).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            isHidden = !isHidden
            //刷新
            findViewById<EditText>(R.id.etNewPwd).postInvalidate()
            // After the transformation method is swapped, the cursor is placed after the last
            // character, so further typing continues at the end.
            val charSequence: CharSequence? = findViewById<EditText>(R.id.etNewPwd).text
            if (charSequence is Spannable) {
                Selection.setSelection(charSequence, charSequence.length)
            }
        }
        val iv_eye_new = findViewById<ImageView>(R.id.iv_eye_new)
        // Mirrors the toggle above for etNewPwd1, using isHiddenNew so each field's visibility
        // switches independently of the other.
        iv_eye_new.setOnClickListener {
            if (isHiddenNew) { //切换成显示
                findViewById<ImageView>(R.id.iv_eye_new)
                    .setImageResource(R.drawable.eyeselecte)
                //设置EditText文本为可见的
                findViewById<EditText>(R.id.etNewPwd1).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else { //切换成隐藏
                findViewById<ImageView>(R.id.iv_eye_new).setImageResource(R.drawable.eye)
                findViewById<EditText>(R.id.etNewPwd1).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            isHiddenNew = !isHiddenNew
            //刷新
            findViewById<EditText>(R.id.etNewPwd1).postInvalidate()
            val charSequence: CharSequence? = findViewById<EditText>(R.id.etNewPwd1).text
            if (charSequence is Spannable) {
                Selection.setSelection(charSequence, charSequence.length)
            }
        }
    }
    /**
     * The button is enabled only when both trimmed entries are non-empty, identical and the
     * confirmation has 6 or more characters; since they must be equal, the first field meets the
     * length too. Example: "abc123" and " abc123 " both trim to "abc123", length 6, so the button
     * is enabled; "abc12" twice fails the length test.
     */
    private fun setModifyButtonEnable() {
        val button_modify_pwd : Button = findViewById(R.id.btnSave)
        button_modify_pwd.isEnabled =
            !StringUtils.isEmpty(findViewById<EditText>(R.id.etNewPwd).text.toString().trim())
                    && !StringUtils.isEmpty(findViewById<EditText>(R.id.etNewPwd1).text
                .toString()
                .trim())
                    && findViewById<EditText>(R.id.etNewPwd1).text.toString().trim()
                .equals(findViewById<EditText>(R.id.etNewPwd).text.toString().trim())
                    && findViewById<EditText>(R.id.etNewPwd1).text.trim().length >= 6
    }
    /**
     * Both flags start true, so the first tap on either eye icon takes the show-plain-text branch.
     */
    private var isHidden: Boolean = true
    private var isHiddenNew: Boolean = true
    override fun observe() {
        super.observe()
        // Any emission hides the loading indicator; only true gives feedback, and false just
        // leaves the screen as it is for another try.
        mViewModel.isUpdate.observe(this, Observer {
            dismissLoading()
            if (it){
                toastView(this,"修改成功")
                // The 2000 ms delay lets the toast be seen before the default SPUtils store is
                // cleared, LoginActivity is started and ActivityUtils.finishToActivity is called
                // for LoginActivity with its include-self flag set.
                Handler().postDelayed(
                    {
                        SPUtils.getInstance().clear()
                        ActivityUtils.startActivity(LoginActivity::class.java)
                        ActivityUtils.finishToActivity(LoginActivity::class.java, true)
                    },
                    2000
                )
            }
        })
    }
}
