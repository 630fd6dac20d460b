/*
 * Shows a form to add a salesperson or edit one. The mode depends on whether the "SalsmanBean"
 * intent extra holds a JSON string. In edit mode the JSON is parsed into SalesListData to fill the
 * fields and remember the saleID; in add mode the state label and switch are hidden. Three text
 * watchers with the same rule enable the save button only while the name, the phone and a password
 * of at least six characters are present. Saving posts the form with the current user's id and
 * role to the add or update endpoint; on success it closes SalsmanDetailActivity and this screen
 * after two seconds.
 */
package com.alvavo.dailypayagent.ui.act.mine

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.BaseResult
import com.alvavo.dailypayagent.bean.json.SalesListData
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

class AddSalsmanActivity : BaseActivity(){
    /**
     * Set only in edit mode, from the parsed bean. saveData sends it as SaleID only when it is
     * non-null, so add requests never carry an id.
     */
    private var salsmanId:String? = null

    override fun initView() {
        setContentView(this, R.layout.activity_add_salsman, null)
        val stringResult = intent.getStringExtra("SalsmanBean")
        // A missing or empty extra means add mode. The click listener below repeats this test to
        // choose the endpoint.
        if (stringResult == null || stringResult.isEmpty()){
            setHeaderTitleText("新增业务员")
            findViewById<TextView>(R.id.tv_state_title).visibility = View.GONE
            findViewById<Switch>(R.id.switch_state).visibility = View.GONE
        }else{
            // The watchers are registered after the setText calls below, so they do not run for
            // this prefill. Without this line, the button would keep whatever state the layout
            // gives it until the user edits a field.
            findViewById<Button>(R.id.bt_save).isEnabled = true
            val bean = Gson().fromJson<SalesListData>(stringResult,SalesListData::class.java)
            setHeaderTitleText("业务员资料")
            findViewById<TextView>(R.id.tv_state_title).visibility = View.VISIBLE
            findViewById<Switch>(R.id.switch_state).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_salsname).setText(bean.saleName)
            findViewById<EditText>(R.id.et_phone).setText(bean.tel)
            findViewById<EditText>(R.id.et_pwd).setText(bean.password)
            // Only a state of 1 turns the switch on; any other value shows it off.
            findViewById<Switch>(R.id.switch_state).isChecked = bean.state == 1
            salsmanId = bean.saleID
        }
        findViewById<Button>(R.id.bt_save).setOnClickListener {
            saveData(stringResult == null || stringResult.isEmpty())
        }
        findViewById<EditText>(R.id.et_salsname).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Example: with the name and phone filled, the password "12345" gives false and
                // typing a sixth character gives true. The isNullOrEmpty check on the password is
                // already covered by the length test.
                findViewById<Button>(R.id.bt_save).isEnabled = !findViewById<EditText>(R.id.et_salsname).text.isNullOrEmpty() &&
                        !findViewById<EditText>(R.id.et_phone).text.isNullOrEmpty() &&
                        !findViewById<EditText>(R.id.et_pwd).text.isNullOrEmpty() &&
                        findViewById<EditText>(R.id.et_pwd).text.toString().length >= 6
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // This is the same rule as the name watcher, so editing any of the three fields re-checks
        // the button.
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<Button>(R.id.bt_save).isEnabled = !findViewById<EditText>(R.id.et_salsname).text.isNullOrEmpty() &&
                        !findViewById<EditText>(R.id.et_phone).text.isNullOrEmpty() &&
                        !findViewById<EditText>(R.id.et_pwd).text.isNullOrEmpty() &&
                        findViewById<EditText>(R.id.et_pwd).text.toString().length >= 6
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<EditText>(R.id.et_pwd).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<Button>(R.id.bt_save).isEnabled = !findViewById<EditText>(R.id.et_salsname).text.isNullOrEmpty() &&
                        !findViewById<EditText>(R.id.et_phone).text.isNullOrEmpty() &&
                        !findViewById<EditText>(R.id.et_pwd).text.isNullOrEmpty() &&
                        findViewById<EditText>(R.id.et_pwd).text.toString().length >= 6
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * isAdd chooses the endpoint: addSale when true, updateSale otherwise. All field values are
     * read when the button is clicked.
     */
    private fun saveData(isAdd:Boolean){
        showLoading()
        val params = HttpParams()
        params.put("currentUserId", UserProperties.getInstance().userId)
        params.put("currentUserRole", UserProperties.getInstance().userRole)
        params.put("SaleName", findViewById<EditText>(R.id.et_salsname).text.toString())
        params.put("TelPhone", findViewById<EditText>(R.id.et_phone).text.toString())
        params.put("PassWord", findViewById<EditText>(R.id.et_pwd).text.toString())
        // This value is sent in both modes. In add mode the switch is hidden, so its untouched
        // checked state decides the value.
        params.put("State", if (findViewById<Switch>(R.id.switch_state).isChecked) 1 else 0)
        if (salsmanId != null)
            params.put("SaleID", salsmanId)

        OkGo.post<String>(if (isAdd) Constant.addSale else Constant.updateSale)
            .params(params)
            .tag(this)
            .execute(object : StringCallback() {
                // On a request failure the loading view is dismissed, and the response message and
                // exception are shown together.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    ToastUtil.showShort("请求失败  ${response?.message()}${response?.exception}")
                }

                override fun onSuccess(response: Response<String>?) {
                    dismissLoading()
                    val result = Gson().fromJson<BaseResult<*>>(response?.body(), BaseResult::class.java)
                    // Success needs both the expected code from Constant and the success flag.
                    // Otherwise the server's message is shown and the screen stays open for
                    // another try.
                    if (result.code == Constant.code && result.success){
                        ToastUtil.ToastView(this@AddSalsmanActivity,if (isAdd) "新增成功" else "修改成功")
                        // Waits 2000 ms so the toast can be seen, then finishes any
                        // SalsmanDetailActivity and this activity.
                        Handler().postDelayed(Runnable {
                            ActivityUtils.finishActivity(SalsmanDetailActivity::class.java)
                            finish()
                        },2000)
                    }else{
                        ToastUtil.showShort(result.message)
                    }

                }

            })
    }

}
