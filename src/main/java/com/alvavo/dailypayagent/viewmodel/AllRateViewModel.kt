/*
 * Loads and changes the current user's rates. Each method runs inside BaseViewModel.launch, takes
 * userId and userRole from userRepository.getUserInfo(), calls apiService, and writes the outcome
 * to one LiveData field per call for observers.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.model.reslut.ResultContractRate
import com.alvavo.dailypayagent.model.reslut.ResultDefaultRate
import com.alvavo.dailypayagent.net.RetrofitClient

class AllRateViewModel : BaseViewModel() {

    var mDefaultRate: MutableLiveData<ResultDefaultRate?> = MutableLiveData()
    var mContractRate: MutableLiveData<List<ResultContractRate>?> = MutableLiveData()
    var updateResult: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * 获取签约商户列表
     */
    fun getMerchantRate() {
        launch({
            // When getUserInfo() returns null, no request is sent and mContractRate keeps its
            // previous value.
            userRepository.getUserInfo()?.let {
                mContractRate.value = RetrofitClient.apiService.contractrate(it.userId, it.userRole)
                    .apiData()
            }
        })
    }

    /**
     * 获取默认费率
     */
    fun getdefaultRate() {
        launch({
            userRepository.getUserInfo()?.let {
                mDefaultRate.value =
                    RetrofitClient.apiService.getUserDefaultRate(it.userId, it.userRole)
                        .apiData()
            }
        })
    }

    /**
     * 费率修改
     */
    fun updateRate(wxRate: String, aliRate: String) {
        launch({
            // return@launch leaves only the lambda, so without user info nothing is sent and
            // updateResult is not set.
            val userInfo = userRepository.getUserInfo() ?: return@launch
            val parms = HashMap<String, Any>()
            parms["currentUserId"] = userInfo.userId
            parms["currentUserRole"] = userInfo.userRole
            parms["WxRate"] = wxRate
            parms["AliRate"] = aliRate
            // updateResult becomes true only when apiData() returns non-null; a null result leaves
            // it unchanged, so observers receive nothing for that case.
            RetrofitClient.apiService.modifyUserRate(parms).apiData()?.let {
                updateResult.value = true
            }
        }, {
            // Only updateRate passes this second lambda to launch, which sets updateResult to
            // false.
            updateResult.value = false
        })
    }
}
