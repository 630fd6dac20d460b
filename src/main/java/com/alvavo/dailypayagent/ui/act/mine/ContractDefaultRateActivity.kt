/*
 * Shows the merchant default wx and ali rates as read-only percentages and lets role-1 users open
 * UpdateRateActivity to change them. The rates are fetched in onResume, so they load on the first
 * show and again each time the user returns, for example after UpdateRateActivity. Each successful
 * response is stored in mWxRate and mAliRate. These fill the disabled fields and are passed as
 * extras to UpdateRateActivity.
 */
package com.alvavo.dailypayagent.ui.act.mine

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.json.ResultDefaultRate
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties
import java.text.DecimalFormat

class ContractDefaultRateActivity : BaseActivity() {
    /**
     * Two fixed decimals: a server rate of 0.0038 times 100 is formatted as "0.38".
     */
    private val wxdf = DecimalFormat("0.00")

    /**
     * Empty until the first successful load, so pressing the button before then passes empty
     * strings.
     */
    private var mWxRate:String = ""
    private var mAliRate:String = ""

    override fun initView() {
        setContentView(this, R.layout.activity_default_rate, null)
        // Only role 1 has the button made visible here; other roles keep the layout's visibility.
        if (UserProperties.getInstance().userRole == 1)
            findViewById<Button>(R.id.bt_save).visibility = View.VISIBLE
        setHeaderTitleText("商户默认费率")
        findViewById<Button>(R.id.bt_save).setOnClickListener {
            val intent = Intent(this, UpdateRateActivity::class.java)
            intent.putExtra("mWxRate",mWxRate)
            intent.putExtra("mAliRate",mAliRate)
            startActivity(intent)
        }
        // Disabled so the fields only display values; changes go through UpdateRateActivity.
        findViewById<EditText>(R.id.tv_wx_rate).isEnabled = false
        findViewById<EditText>(R.id.tv_ali_rate).isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        getData()
    }

    /**
     * Called on every resume, so each return to this screen sends a new request and shows the
     * loading view again.
     */
    private fun getData(){
        showLoading()
        val params = HttpParams()
        params.put("currentUserId", UserProperties.getInstance().userId)
        params.put("currentUserRole", UserProperties.getInstance().userRole)
        OkGo.post<String>(Constant.userDefaultRate)
            .params(params)
            .tag(this)
            .execute(object : StringCallback() {
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissLoading()
                    ToastUtil.showShort("请求失败  ${response?.message()}${response?.exception}")
                }

                override fun onSuccess(response: Response<String>?) {
                    dismissLoading()
                    val result = Gson().fromJson<ResultDefaultRate>(response?.body(), ResultDefaultRate::class.java)
                    // When the code or the flag does not match, the fields and stored rates keep
                    // their last values and only the message is shown.
                    if (result.code == Constant.code && result.success){
                        mWxRate = wxdf.format(result.data.wxRate * 100)
                        mAliRate = wxdf.format(result.data.aliRate * 100)
                        findViewById<EditText>(R.id.tv_wx_rate).setText(mWxRate)
                        findViewById<EditText>(R.id.tv_ali_rate).setText(mAliRate)
                    }else{
                        ToastUtil.showShort(result.message)
                    }
                }

            })
    }
}
