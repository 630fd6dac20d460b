/*
 * Edits the two default rates held in tv_wx_rate and tv_ali_rate and submits them through
 * AllRateViewModel.updateRate. initView fills both fields from the mWxRate and mAliRate extras,
 * attaches watchers that drop one-character entries other than "0" and recompute the save button,
 * then applies EditTextUtils.setPriceEditText. Saving shows a loading dialog, and observe
 * dismisses it when updateResult arrives. On success, observe posts RATE_UPDATED on Bus and
 * finishes the screen two seconds later.
 */
package com.alvavo.dailypayagent.act.person

import android.os.Handler
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.Bus
import com.alvavo.dailypayagent.common.RATE_UPDATED
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.common.util.EditTextUtils
import com.alvavo.dailypayagent.common.util.toastView
import com.alvavo.dailypayagent.viewmodel.AllRateViewModel

class UpdateRateActivity : BaseVmActivity<AllRateViewModel>(){
    override fun layoutRes(): Int =  R.layout.activity_default_rate

    override fun viewModelClass(): Class<AllRateViewModel> = AllRateViewModel::class.java

    override fun initView() {
        super.initView()

        findViewById<AppCompatTextView>(R.id.tv_header).text = "D1银行结算商户默认费率"
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        findViewById<Button>(R.id.bt_save).text = "保存"

        // The save button is made visible only for agents; for other users it keeps whatever
        // visibility the layout declares.
        if (UserInfoStore.isAgent()) {
            findViewById<Button>(R.id.bt_save).visibility = View.VISIBLE
        }
        findViewById<EditText>(R.id.tv_wx_rate).addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun afterTextChanged(s: Editable?) {
                // 只有一个字符且不是 0 时, 清空输入框
                // Any single-character entry except "0" is wiped. So "5" cannot be typed directly,
                // but "0" followed by ".5" can.
                if (s?.toString() != "0") {
                    if (s != null && s.length == 1) {
                        s.clear()
                    }
                }
                // Runs after every edit, including the clearing above, so a field that was just
                // wiped disables saving at once.
                btIsEnable()
            }
        })
        findViewById<EditText>(R.id.tv_ali_rate).addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun afterTextChanged(s: Editable?) {
                // 只有一个字符且不是 0 时, 清空输入框

                if (s?.toString() != "0") {
                    if (s != null && s.length == 1) {
                        s.clear()
                    }
                }
                btIsEnable()
            }
        })
        findViewById<Button>(R.id.bt_save).setOnClickListener { 
            // The dialog stays up until updateResult emits; observe dismisses it for both true and
            // false results.
            showLoading()
            mViewModel.updateRate(findViewById<EditText>(R.id.tv_wx_rate).text.toString(),
                findViewById<EditText>(R.id.tv_ali_rate).text.toString())
        }
        // 回显信息
        findViewById<EditText>(R.id.tv_wx_rate).setText(intent.getStringExtra("mWxRate"))
        // The watchers are already attached, so these setText calls pass through the filter: an
        // extra of "5" is cleared, while "0" or "0.38" stays, and the button state follows the
        // echoed values. A missing extra shows as an empty field.
        findViewById<EditText>(R.id.tv_ali_rate).setText(intent.getStringExtra("mAliRate"))

        EditTextUtils.setPriceEditText(findViewById<EditText>(R.id.tv_wx_rate))
        EditTextUtils.setPriceEditText(findViewById<EditText>(R.id.tv_ali_rate))

    }

    /**
     * Saving is allowed only when both fields hold text; for example "0.38" and "" leave the
     * button disabled.
     */
    private fun btIsEnable() {
        findViewById<Button>(R.id.bt_save).isEnabled =  !(findViewById<EditText>(R.id.tv_wx_rate).text.isNullOrEmpty() || findViewById<EditText>(R.id.tv_ali_rate).text.isNullOrEmpty())
    }

    override fun observe() {
        super.observe()

        mViewModel.updateResult.observe(this, Observer {
            dismissLoading()
            if (it) {
                Bus.post(RATE_UPDATED, true)
                toastView(this,"修改成功")
                // Finishing runs 2000 ms later on the main looper, after the success toast is
                // shown; a false result leaves the screen open with the input intact.
                Handler().postDelayed(object : Runnable{
                    override fun run() {
                        finish()
                    }
                }, 2000)
            }
        })
    }

}
