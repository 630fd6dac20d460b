/*
 * Runs login and token handling for two caller types, sale (code 32) and agent (code 31), and
 * reports results through LiveData. Password login stores the returned token and then loads the
 * user with getSelf. SMS-code login stores the token and then fetches the account list: a single
 * account finishes login, and any other count opens the account chooser screen. All token writes
 * put "tokenType accessToken", the refresh token and the expiry into UserInfoStore, which
 * refreshToken and clearToken later read or reset. It also handles update checks, SMS sending,
 * account status checks and OEM style loading.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.google.gson.Gson
import com.alvavo.dailypayagent.act.LoginChoseActivity
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.common.util.showToast
import com.alvavo.dailypayagent.model.ResultNewUserInfo
import com.alvavo.dailypayagent.model.UserInfo
import com.alvavo.dailypayagent.model.reslut.ResultOEMStyle
import com.alvavo.dailypayagent.model.reslut.ResultToken
import com.alvavo.dailypayagent.net.RetrofitClient

class LoginViewModel : BaseViewModel() {
    val downUrl = MutableLiveData<String>()

    val submitting = MutableLiveData<Boolean>()
    val loginResult = MutableLiveData<Boolean>()

    val accountList = MutableLiveData<ArrayList<UserInfo>>()




    val sendCodeResult = MutableLiveData<Boolean>()

    val refreshTokenResult = MutableLiveData<Boolean>()

    val isNormal = MutableLiveData<Boolean>()

    val oemStyleData = MutableLiveData<ResultOEMStyle>()


    //登录验证
    fun getAuth(isSale: Boolean, map: HashMap<String, Any>, isSMSCodeLogin: Boolean) {
        submitting.value = true //loading
        launch({
            val result = if (!isSMSCodeLogin) {
                if (isSale)
                    RetrofitClient.authApiService.loginAuthSale(map)
                else
                    RetrofitClient.authApiService.loginAuthAgent(map)
            } else
                RetrofitClient.authApiService.codeAuthlogin(if (isSale) 32 else 31, map)
            var token = result.apiData()
            // A null token skips storing, but the follow-up request below still runs.
            if (token != null) {
                UserInfoStore.token = "${token.tokenType} ${token.accessToken}"
                UserInfoStore.refreshToken = token.refreshToken
                UserInfoStore.tokenexpiresIn = token.expiresIn
            }
            // SMS login can match several accounts, so it goes through the account list; password
            // login reads the current user directly.
            if (isSMSCodeLogin) {
                getAccount(isSale)
            } else {
                getSelf()
            }

        }, {
            submitting.value = false //loading
            loginResult.value = false
        })
    }

    private fun getAccount(isSale: Boolean) {
        launch({
            val result = RetrofitClient.newApiService.getAccount(if (isSale) 32 else 31)
            // accountList is set before the size check, so observers see the list even when the chooser
            // screen is opened.
            accountList.value = result.apiData()
            submitting.value = false //loading
            val list = result.apiData()
            // Sale with one account goes through choseAcount("32", ...), which sets submitting
            // true again, stores a new token and then calls getSelf. Agent stores the listed
            // account and finishes. A null list or any other size opens LoginChoseActivity without
            // setting loginResult.
            if (list != null && list.size == 1) {
                if (isSale) {
                    choseAcount("32", list[0].userId)
                } else {
                    userRepository.updateUserInfo(list[0])
                    loginResult.value = true
                }
            } else {
                // The chooser gets the raw list as JSON and isSale as the string "32" or "31".
                ActivityManager.start(LoginChoseActivity::class.java, mapOf("LoginList" to Gson().toJson(result.apiData()),"isSale" to "${if (isSale)  "32" else "31"}" ))
            }
        }, {
            //登录失败
            submitting.value = false //loading
            loginResult.value = false
        })
    }

    fun getSelf() {
        launch({
            val result = RetrofitClient.newApiService.getSelf()
            userRepository.updateUserInfo(result.apiData()?.account)
            submitting.value = false //loading
            loginResult.value = true
        }, {
            submitting.value = false //loading
            loginResult.value = false
        })

    }

    /**
     * On failure only submitting is cleared; loginResult is not posted.
     */
    fun choseAcount(callerType: String, id: String) {
        submitting.value = true //loading
        launch({
            val result = RetrofitClient.newApiService
                .codeAuthloginChose(callerType, id)
            var token = result.apiData()
            if (token != null) {
                UserInfoStore.token = "${token.tokenType} ${token.accessToken}"
                UserInfoStore.refreshToken = token.refreshToken
                UserInfoStore.tokenexpiresIn = token.expiresIn
            }
            getSelf()
        }, {
            submitting.value = false //loading
        })
    }

    //检查更新
    fun checkUpdata(agentId: String, isToast: Boolean) {
        launch({
            val update = userRepository.checkisUpdata(agentId, isToast)
            // A null or empty URL means no update, so no permission is requested.
            if (update.isNullOrEmpty()) return@launch
            // downUrl is emitted only after storage permission is granted; denial shows a toast
            // instead.
            PermissionUtils.permission(PermissionConstants.STORAGE)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        downUrl.value = update
                    }

                    override fun onDenied() {
                        showToast("有新版本更新，但权限不足无法下载")
                    }
                })
                .request()
        }, {

        })
    }

    //下载APK
    fun downApk(url:String){
        launch({
            userRepository.downloadAPK(url)
        })
    }


    /**
     * 发送短信验证码
     * @param phone
     * @param role 角色类型
     */
    fun sendAuthCode(phone: String, role: Int) {
        launch({
            val parm = HashMap<String, Any>()
            parm["Mobile"] = phone
            parm["callerType"] = role
            // sendCodeResult receives whatever apiData returns for the request with Mobile and
            // callerType.
            sendCodeResult.value = RetrofitClient.authApiService.sendcode(parm).apiData()

        })

    }


    //刷新Token
    fun refreshToken() {
        launch({
            // When isAgent() is false, the sale refresh endpoint is used.
            val result = if (!UserInfoStore.isAgent())
                RetrofitClient.authApiService
                    .refreshTokenSale(hashMapOf("RefreshToken" to UserInfoStore.refreshToken))
            else
                RetrofitClient.authApiService
                    .refreshTokenAgent(hashMapOf("RefreshToken" to UserInfoStore.refreshToken))
            // refreshTokenResult is true only when the call succeeds with a non-null token;
            // success with a null token posts nothing.
            if (result.success) {
                val token = result.apiData()
                if (token != null) {//刷新成功
                    UserInfoStore.token = "${token.tokenType} ${token.accessToken}"
                    UserInfoStore.refreshToken = token.refreshToken
                    UserInfoStore.tokenexpiresIn = token.expiresIn
                    refreshTokenResult.value = true
                }
            } else
                refreshTokenResult.value = false
        }, {
            refreshTokenResult.value = false
        })
    }

    /**
     * tokenexpiresIn is not reset here, only the two token strings and the stored user info.
     */
    fun clearToken() {
        UserInfoStore.token = ""
        UserInfoStore.refreshToken = ""
        UserInfoStore.clearUserInfo()
    }

    fun checkIsUsed(reLogin: Int = 0) {
        launch({
            val userInfo = userRepository.getUserInfo()
            userInfo?.apply {
                // userRole 1 is checked with userCheck using userId, loginId and reLogin (default
                // 0); every other role uses saleCheck. With no stored user, isNormal is left
                // untouched.
                isNormal.value = if (userRole != 1)
                    RetrofitClient.apiService.saleCheck(userId)
                        .apiData()
                else
                    RetrofitClient.apiService.userCheck(userId, loginId, reLogin)
                        .apiData()

            }
        }, {
            isNormal.value = false
        })
    }

    fun getOEMSetting(agentId: String) {
        launch({
            // The returned style, null included, is posted straight to oemStyleData.
            oemStyleData.value = RetrofitClient.apiService.getOEMSetting(agentId).apiData()
        })
    }
}
