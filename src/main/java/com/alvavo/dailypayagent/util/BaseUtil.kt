package com.alvavo.dailypayagent.util

import android.content.Context
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.alvavo.dailypayagent.bean.BaseResult
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.CountDownHelper

object BaseUtil {
    /**
     * Sends an SMS code to phone the way the program does (POST /Common/normal/smsCode on the id
     * server with {Mobile, callerType}): role 2 (salesman) is sent as callerType 32, role 1 (agent)
     * as 31. Once the server reports it sent, a 60 s countdown runs on view; activity picks
     * CountDownHelper's background set.
     */
    fun sendAuthCode(context: Context, phone: String, role: Int, view: TextView, activity: Int = 0) {
        val map = HashMap<String, Any>()
        map["Mobile"] = phone
        // Only role 2 maps to 32; any other role, not just 1, is sent as 31.
        map["callerType"] = if (role == 2) 32 else 31
        OkGo.post<String>(Constant.server("https://id.example") + "/Common/normal/smsCode")
            .tag(context)
            .upJson(Gson().toJson(map))
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val result = Gson().fromJson(response?.body(), BaseResult::class.java)
                    // The countdown starts only when the code matches Constant.code, success is
                    // true and data is exactly true. An empty body parses to null and ends in a
                    // toast of a null message.
                    if (result != null && result.code == Constant.code && result.success && result.data == true) {
                        CountDownHelper(context, view, 60, 1, activity).start()
                    } else {
                        ToastUtil.showShort(result?.message)
                    }
                }

                override fun onError(response: Response<String>?) {
                    ToastUtil.showShort("请求失败  ${response?.message()}${response?.exception}")
                }
            })
    }
}

/** The server's answer read as [T], or null when the body is empty or not JSON (e.g. a proxy's error page). */
inline fun <reified T> parseOrNull(body: String?): T? =
    try { Gson().fromJson(body, T::class.java) } catch (e: JsonParseException) { null }
