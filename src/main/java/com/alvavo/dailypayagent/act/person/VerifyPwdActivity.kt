/*
 * Lets the user confirm the current login password before setting a new one, and offers a
 * forgotten-password route. Submitting shows a loading state and calls PwdViewModel.checkOldPwd.
 * The checkResult observer clears the loading state and opens NewPwdEditActivity on success. The
 * forgot-password link needs the account's phone-binding status. It is fetched through getIsBind,
 * cached in the two fields by the isBindResult observer, and reused on later taps.
 */
package com.alvavo.dailypayagent.act.person

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.dialog.MessageDialog
import com.alvavo.dailypayagent.viewmodel.PwdViewModel

class VerifyPwdActivity : BaseVmActivity<PwdViewModel>() {

    /**
     * Both fields stay null until the first isBindResult arrives, and the forgot-password handler
     * treats either null as not yet loaded.
     */
    private var isBindPhone : Boolean ? = null
    private var mPhone : String ? = null
    override fun layoutRes(): Int {
        return R.layout.activity_verifypwd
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

        val etOldPwd = findViewById<EditText>(R.id.etOldPwd)

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val btnSave = findViewById<Button>(R.id.btnSave)
                // Any non-empty input enables Save, because the password itself is checked only by
                // the view model.
                btnSave.isEnabled = (!s.isNullOrEmpty())
            }

        }
        etOldPwd.addTextChangedListener(textWatcher)

        val tvForgetPwd = findViewById<TextView>(R.id.tvForgetPassword)
        tvForgetPwd.setOnClickListener {
            // Use the cached binding info if present, otherwise query it first
           if (isBindPhone!=null &&  mPhone!=null){
                clickAction(isBindPhone!!,mPhone!!)
            }else{
                // No navigation happens here; the isBindResult observer calls clickAction once the
                // result comes back.
                mViewModel.getIsBind()
            }

        }

        val btnSave  = findViewById<Button>(R.id.btnSave)
        btnSave.setOnClickListener {
            showLoading()
            mViewModel.checkOldPwd(etOldPwd.text.toString())
        }

    }

    /**
     * Bound accounts go to SMS verification, with the number passed under the lowercase "phone"
     * key that VerifyPwdByPhoneActivity reads. Unbound accounts only get a dialog telling them to
     * contact their agent.
     */
    fun clickAction( isBind: Boolean,  mPhone: String){
        if (isBind){
            val intent = Intent(this,VerifyPwdByPhoneActivity::class.java)
            intent.putExtra("phone",mPhone)
            startActivity(intent)
        }else{
            MessageDialog(this,"联系运营","请联系您所属代理商，找回密码。",null).show()
        }
    }



    override fun observe() {
        super.observe()
        mViewModel.isBindResult.observe(this, Observer {
            mViewModel.isBindResult.value?.let { isbind ->
                isBindPhone = isbind.isBind
                mPhone = isbind.phone
                clickAction(isBindPhone!!,mPhone!!)
            }

        })

        mViewModel.checkResult.observe(this, Observer {
            // Runs for both outcomes so the loading indicator is cleared. A false result leaves
            // the user on this screen with no further message from this code.
            dismissLoading()
            if (it){
                ActivityManager.start(NewPwdEditActivity::class.java)
            }
        })
    }

}
