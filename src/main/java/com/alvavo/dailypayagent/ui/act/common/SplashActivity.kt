/*
 * Decides at startup whether to open MainActivity or LoginActivity. When the agentId string
 * resource is "1", the splash image is shown and routing happens at once. Otherwise the image is
 * hidden, and getOEMSetting first fetches a style for that agent id, writes it into Constant
 * through setColor, and then routes. Routing goes to login when no userId is stored; otherwise
 * checkIsUsed asks the server about the stored account and opens MainActivity only on success.
 * Both requests are tagged with this activity, and every route ends by starting one activity and
 * finishing this one.
 */
package com.alvavo.dailypayagent.ui.act.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.BaseResult
import com.alvavo.dailypayagent.bean.json.ResultOEMStyle
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.ui.act.MainActivity
import com.alvavo.dailypayagent.util.ToastUtil
import com.alvavo.dailypayagent.util.UserProperties

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if ("1" == getString(R.string.agentId)) {
            findViewById<AppCompatImageView>(R.id.iv_splash).visibility =
                View.VISIBLE
            // A null or empty stored userId counts as logged out.
            if (UserProperties.getInstance().userId.isNullOrEmpty()) {
                startToLogin()
            } else {
                checkIsUsed()
            }
        } else {
            findViewById<AppCompatImageView>(R.id.iv_splash).visibility =
                View.GONE
            getOEMSetting()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any request still tagged with this activity, so its callbacks cannot start
        // another screen after destruction.
        OkGo.getInstance().cancelTag(this)
    }

    private fun getOEMSetting() {
        val params =
            HttpParams()
        params.put("oemAgentId", getString(R.string.agentId))
        // Tagging the request with this activity lets onDestroy cancel it.
        OkGo.get<String>(Constant.getStyle)
            .params(params)
            .tag(this)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val result =
                        Gson()
                            .fromJson(response?.body(), ResultOEMStyle::class.java)
                    // A style is applied only when the code matches Constant.code and the success
                    // flag is set. Any other reply shows its message and applies style 2.
                    if (result.code == Constant.code && result.success) {
                        setColor(result.data.agentAppColor)
                    } else {
                        ToastUtil.showShort(result.message)
                        setColor(2)
                    }
                    // Routing runs only after the style is in Constant, so the next screen sees
                    // the chosen icons and color.
                    if (UserProperties.getInstance().userId.isNullOrEmpty()) {
                        startToLogin()
                    } else {
                        checkIsUsed()
                    }

                }

                // On failure a toast is shown, the style is left as it is and routing still runs.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    ToastUtil.showShort("请求失败  " + response?.message() + response?.exception)
                    if (UserProperties.getInstance().userId.isNullOrEmpty()) {
                        startToLogin()
                    } else {
                        checkIsUsed()
                    }
                }
            })
    }

    /**
     * Stores the number in Constant.type, then for 1 to 4 picks the three tab icons and countColor
     * from a fixed set. For example, 3 selects the *_normal3 drawables and "#F46D28". Any other
     * value changes only Constant.type and leaves the icons and color as they were.
     */
    private fun setColor(agentAppColor: Int) {
        Constant.type=agentAppColor
        when (agentAppColor) {
            1 -> {
                Constant.homeTrue = R.drawable.main_home_normal4
                Constant.messageTrue = R.drawable.main_data_normal4
                Constant.mineTrue = R.drawable.main_mine_normal4
                Constant.countColor = "#0089FF"
            }
            2 -> {
                Constant.homeTrue = R.drawable.main_home_normal2
                Constant.messageTrue = R.drawable.main_data_normal2
                Constant.mineTrue = R.drawable.main_mine_normal2
                Constant.countColor = "#29B248"
            }
            3 -> {
                Constant.homeTrue = R.drawable.main_home_normal3
                Constant.messageTrue = R.drawable.main_data_normal3
                Constant.mineTrue = R.drawable.main_mine_normal3
                Constant.countColor = "#F46D28"
            }//橙色
            4 -> {
                Constant.homeTrue = R.drawable.main_home_normal
                Constant.messageTrue = R.drawable.main_data_normal
                Constant.mineTrue = R.drawable.main_mine_normal
                Constant.countColor = "#1D1D2A"
            }//黑色
        }
    }

    private fun checkIsUsed() {
        val params =
            HttpParams()
        var uri = ""
        // Role 1 is checked through userCheck with an agentId parameter. Every other role goes
        // through saleCheck with saleId, and both send the same stored userId.
        if (UserProperties.getInstance().userRole == 1) {
            params.put("agentId", UserProperties.getInstance().userId)
            uri = Constant.userCheck
        } else {
            params.put("saleId", UserProperties.getInstance().userId)
            uri = Constant.saleCheck
        }
        OkGo.get<String>(uri)
            .params(params)
            .tag(this)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val result =
                        Gson()
                            .fromJson(response?.body(), BaseResult::class.java)
                    // The account is accepted only when the code matches Constant.code and success
                    // is set. Otherwise the server message is shown and the user is sent to login.
                    if (result.code == Constant.code && result.success) {
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        finish()
                    } else {
                        ToastUtil.showShort(result.message)
                        startToLogin()
                    }

                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    ToastUtil.showShort("请求失败  " + response?.message() + response?.exception)
                    // A failed check falls back to login.
                    startToLogin()
                }
            })
    }

    /**
     * Finishing here removes the splash from the back stack, so Back from login does not return to
     * it.
     */
    private fun startToLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
