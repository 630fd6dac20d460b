package com.alvavo.dailypayagent.viewmodel

import android.os.Environment
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileIOUtils
import com.alvavo.dailypayagent.DailyPayAgentApplication
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.common.util.showToast
import com.alvavo.dailypayagent.model.UpdataModel
import com.alvavo.dailypayagent.model.UserInfo
import com.alvavo.dailypayagent.net.RetrofitClient
import java.io.File
import okhttp3.ResponseBody

open class UserRepository {


    suspend fun checkisUpdata(
        agnetId: String,
        isToast: Boolean
    ): String? {
        var result = RetrofitClient.apiService.checkisUpdata(agnetId)
        var versioncode = (result.apiData()?.version?.split(".") )!!.map { it.toInt() }
        val current = AppUtils.getAppVersionName().split(".").map { it.toInt() }
        // compared part by part, a missing part counting as 0: 1.1.0 is newer than 1.0.10
        val newer = (0 until maxOf(versioncode.size, current.size)).map { versioncode.getOrElse(it) { 0 } - current.getOrElse(it) { 0 } }.firstOrNull { it != 0 }
        if ((newer ?: 0) > 0) {
            return result.apiData()?.url
        }else{
            if(isToast){
                showToast("已是最新版本！")
            }
        }
        return null


    }

    suspend fun downloadAPK(url: String) {
        var result = RetrofitClient.apiService.downloadFile(url)

        var destFileDir = DailyPayAgentApplication.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        var destFileName = "weather.apk"
        var destFilePath = destFileDir.getAbsolutePath() + File.separator + destFileName
        saveFile(result, File(destFilePath))
    }
    private fun saveFile(body: ResponseBody, file: File) {
            var b = FileIOUtils.writeFileFromIS(file, body.byteStream())
            if (b) {
                AppUtils.installApp(file)
            }

    }

        fun updateUserInfo(userInfo:UserInfo?) {
            UserInfoStore.userInfo = userInfo
        }

        fun isLogin(): Boolean {
            return UserInfoStore.isLogin()
        }

        fun getUserInfo(): UserInfo? {
            return UserInfoStore.userInfo
        }

    fun clearLoginState() {
        UserInfoStore.clearUserInfo()
    }
}
