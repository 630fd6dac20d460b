/*
 * Edits two default rates and posts them to the server. initView fills both fields from the intent
 * extras mWxRate and mAliRate, attaches watchers that clear a lone non-zero first character and
 * recompute whether saving is allowed, and wires the save button to saveData. saveData sends both
 * values with the current user's id and role as JSON, then closes the screen after a delay on
 * success or shows the server's message in a dialog.
 */
package com.alvavo.dailypayagent.ui.act.mine

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.common.dialog.MessageDialog
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.BaseResult
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.util.EditTextUtils
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

class UpdateRateActivity : BaseActivity() {

    override fun initView() {
        setContentView(this, R.layout.activity_default_rate, null)
        setHeaderTitleText("D1银行结算商户默认费率")
        findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        findViewById<Button>(R.id.bt_save).text = "保存"
        // The save button is made visible only for user role 1; for any other role it keeps the
        // visibility set by the layout.
        if (UserProperties.getInstance().userRole == 1) {
            findViewById<Button>(R.id.bt_save).visibility = View.VISIBLE
        }
        findViewById<EditText>(R.id.tv_wx_rate).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // a rate has to start with "0"; any other first character is dropped
                if (s?.toString() != "0") {
                    if (s != null) {
                        // Only a one-character text is tested: typing "5" into an empty field
                        // clears it back to empty, while "0" stays; clearing fires this watcher
                        // again with empty text, which falls through to btIsEnable.
                        if(s.length == 1){
                            s.clear()
                        }
                    }
                }
                // Called after every change, including the clearing above, so the save button
                // state follows the current text of both fields.
                btIsEnable()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        findViewById<EditText>(R.id.tv_ali_rate).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // a rate has to start with "0"; any other first character is dropped
                if (s?.toString() != "0") {
                    if (s != null) {
                        if(s.length == 1){
                            s.clear()
                        }
                    }
                }
                btIsEnable()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<Button>(R.id.bt_save).setOnClickListener {
            saveData()
        }

        // The text is set after the watchers are attached, so these calls run them and give the
        // save button its starting enabled state; a missing extra leaves the field empty and
        // saving disabled.
        findViewById<EditText>(R.id.tv_wx_rate).setText(intent.getStringExtra("mWxRate"))
        findViewById<EditText>(R.id.tv_ali_rate).setText(intent.getStringExtra("mAliRate"))
        EditTextUtils.setPriceEditText(findViewById(R.id.tv_wx_rate))
        EditTextUtils.setPriceEditText(findViewById(R.id.tv_ali_rate))

    }

    private fun btIsEnable(){
        // Enabled only when both fields hold text, e.g. "0.3" and "" gives disabled; the numeric
        // values themselves are not checked here.
        findViewById<Button>(R.id.bt_save).isEnabled =
            !(findViewById<EditText>(R.id.tv_wx_rate).text.isNullOrEmpty() || findViewById<EditText>(
                R.id.tv_ali_rate
            ).text.isNullOrEmpty())
    }

    private fun saveData() {
        showLoading()
        val map = HashMap<String, String>()
        map["currentUserId"] = UserProperties.getInstance().userId
        map["currentUserRole"] = UserProperties.getInstance().userRole.toString()
        map["WxRate"] = findViewById<EditText>(R.id.tv_wx_rate).text.toString()
        map["AliRate"] = findViewById<EditText>(R.id.tv_ali_rate).text.toString()

        // The request is tagged with this activity, and Gson turns the map, whose values are all
        // strings, into the JSON body.
        OkGo.post<String>(Constant.modifyUserRate)
            .tag(this)
            .upJson(Gson().toJson(map))
            .execute(object : StringCallback() {
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    if (response != null) {
                        // The toast joins the response message and the exception text with no
                        // separator between them.
                        ToastUtil.showShort("请求失败  " + response.message() + response.exception)
                    }
                }

                override fun onSuccess(response: Response<String>?) {
                    dismissLoading()
                    val baseResult =
                        Gson().fromJson(response?.body(), BaseResult::class.java)
                    if (baseResult != null) {
                        // Success needs both the code matching Constant.code and the success flag;
                        // a body that parses to null only hides the loading indicator.
                        if (baseResult.code == Constant.code && baseResult.success) {
                            ToastUtil.ToastView(this@UpdateRateActivity, "修改成功")
                            // finish runs 2000 ms later, so the success toast is visible before
                            // the screen closes.
                            Handler().postDelayed(Runnable {
                                finish()
                            }, 2000)
                        }else{
                            // Any other result shows the server's message in a dialog and leaves
                            // the screen open for another attempt.
                            MessageDialog(this@UpdateRateActivity,"修改失败",baseResult.message,null).show()
                        }
                    }

                }

            })

    }
}
