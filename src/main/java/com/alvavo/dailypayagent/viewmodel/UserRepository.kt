/*
 * Handles the app update check, the APK download and install, and access to the stored login
 * state. checkisUpdata compares the server's version with the installed version name and returns
 * the download url only when the server's version is newer. downloadAPK fetches that url and
 * writes the body to a fixed file in the app's external Downloads directory, and saveFile starts
 * the install only if the write succeeded. The user-info methods pass straight through to
 * UserInfoStore.
 */
package com.alvavo.dailypayagent.viewmodel

import android.os.Environment
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileIOUtils
import com.alvavo.dailypayagent.DailyPayAgentApplication
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.common.util.isNewerVersion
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
        // Throws if the response has no data or no version.
        if (isNewerVersion(result.apiData()?.version!!, AppUtils.getAppVersionName())) {
            return result.apiData()?.url
        }else{
            if(isToast){
                // The toast appears only when the caller asks for it; a null return still means no
                // update.
                showToast("已是最新版本！")
            }
        }
        return null


    }

    suspend fun downloadAPK(url: String) {
        var result = RetrofitClient.apiService.downloadFile(url)

        // Throws if external storage is unavailable and the directory is null.
        var destFileDir = DailyPayAgentApplication.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        // A fixed name, so each download overwrites the previous file.
        var destFileName = "weather.apk"
        var destFilePath = destFileDir.getAbsolutePath() + File.separator + destFileName
        saveFile(result, File(destFilePath))
    }
    private fun saveFile(body: ResponseBody, file: File) {
            if (FileIOUtils.writeFileFromIS(file, body.byteStream())) {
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
