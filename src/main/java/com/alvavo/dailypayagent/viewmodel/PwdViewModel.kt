/*
 * Handles a signed-in user's password change as a ViewModel whose requests each post their outcome
 * to a LiveData field for the screen to observe. Most methods read the current user from
 * userRepository and do nothing if it is null. They then choose the sale or user endpoint from
 * userRole, with 1 selecting the user variants. The requests run through launch, and updatePwd,
 * checkOldPwd and verifySmsCode post false on failure. getIsBind and sendAuthCode pass no failure
 * block, so their LiveData is left unchanged when a request fails.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.model.reslut.ResultIsBind
import com.alvavo.dailypayagent.net.RetrofitClient

class PwdViewModel:BaseViewModel() {
    //修改结果
    val isUpdate = MutableLiveData<Boolean>()
    //是否绑定手机号
    val isBindResult = MutableLiveData<ResultIsBind>()
    //检测原密码
    val checkResult = MutableLiveData<Boolean>()
    //校验短信验证码
    val verifySmsCode = MutableLiveData<Boolean>()
    //发送结果
    val sendCodeResult = MutableLiveData<Boolean>()


    /**
     * Both values are sent as given; this method does not check that they match.
     */
    fun updatePwd(newPwd: String, repeatPwd: String) {
        userRepository.getUserInfo()?.let { userInfo ->
            launch(
                {
                    val parms = HashMap<String, Any>()
                    parms["NewPassword"] = newPwd
                    parms["RepeatPassword"] = repeatPwd
                    // A role of 1 sends AgentId to userModifyPwd, and any other role sends SaleId
                    // to saleModifyPwd.
                    if (userInfo.userRole != 1) {
                        parms["SaleId"] = userInfo.userId
                        isUpdate.value = RetrofitClient.apiService.saleModifyPwd(parms).apiData()
                    } else {
                        parms["AgentId"] = userInfo.userId
                        isUpdate.value = RetrofitClient.apiService.userModifyPwd(parms).apiData()
                    }

                },
                {
                    // Posting false means observers see a failed request the same way as a
                    // rejected change.
                    isUpdate.value = false
                }
            )
        }
    }


    //判断用户是否绑定手机号
    fun getIsBind() {
        userRepository.getUserInfo()?.let { userInfo ->
            launch(
                {
                    // Only role 1 goes to userIsBindPhone, and every other role goes to
                    // saleIsBindPhone.
                    if (userInfo.userRole != 1) {
                        isBindResult.value =
                            RetrofitClient.apiService.saleIsBindPhone(userInfo.userId).apiData()
                    } else {
                        isBindResult.value =
                            RetrofitClient.apiService.userIsBindPhone(userInfo.userId).apiData()
                    }
                }
            )
        }
    }

    //判断用户是否填写正确的原密码
    fun checkOldPwd(oldPwd: String) {
        userRepository.getUserInfo()?.let { userInfo ->
            launch(
                {
                    if (userInfo.userRole != 1) {
                        checkResult.value =
                            RetrofitClient.apiService.saleCheckOldPassword(userInfo.userId, oldPwd)
                                .apiData()
                    } else {
                        checkResult.value =
                            RetrofitClient.apiService.userCheckOldPassword(userInfo.userId, oldPwd)
                                .apiData()
                    }
                },
                {
                    checkResult.value = false
                }
            )
        }
    }

    //校验短信验证码
    fun verifySmsCode(phone: String?, smsCode: String) {

        // This call does not need user info, so it runs even when getUserInfo would return null.
        launch(
            {
                // The branch depends on UserInfoStore.isAgent rather than userRole, and a null
                // phone is passed on unchanged.
                if (!UserInfoStore.isAgent()) {
                    verifySmsCode.value =
                        RetrofitClient.apiService.saleCheckValidateCode(phone, smsCode)
                            .apiData()
                } else {
                    verifySmsCode.value =
                        RetrofitClient.apiService.userCheckValidateCode(phone, smsCode).apiData()
                }
            },
            {
                verifySmsCode.value = false
            }
        )
    }

    //请求验证码,需要区分用户是运营端还是业务端
    fun sendAuthCode(phone: String) {
        userRepository.getUserInfo()?.let { userInfo ->
            launch(
                {
                    val parm = HashMap<String, Any>()
                    parm["Mobile"] = phone
                    // Role 2 sends 32, and every other role, including 1, sends 31.
                    parm["callerType"] = if (userInfo.userRole == 2) 32 else 31
                    sendCodeResult.value = RetrofitClient.authApiService.sendcode(parm).apiData()
                }
            )
        }
    }

}
