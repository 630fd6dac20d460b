/*
 * Loads the salesperson list, adds or edits a salesperson, and reassigns a merchant's salesperson
 * through API calls run inside launch, posting each outcome to a LiveData field that screens
 * observe. The list and add/edit calls first read the current user from userRepository and post
 * nothing when it is null, while every error handler posts false.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.model.reslut.ResultSalesList
import com.alvavo.dailypayagent.net.RetrofitClient

class SalseViewModel : BaseViewModel() {
    /**
     * Holds the last list returned by saleslist and is always set just before refreshStatus
     * becomes true.
     */
    val salsList = MutableLiveData<List<ResultSalesList>>()
    /**
     * True after a successful list fetch, false when the request fails, and left unchanged when no
     * user info is stored.
     */
    val refreshStatus = MutableLiveData<Boolean>()
    val isUpdate = MutableLiveData<Boolean>()
    val isUpdatebyMerchant = MutableLiveData<Boolean>()

    /**
     * 获取业务员列表
     *
     * @param State 状态，默认 -1
     * @param SaleName 业务员名称
     */
    fun getSalesList(State: Int = -1, SaleName: String = "") {
        // State and SaleName are passed straight to saleslist, so calling with no arguments sends
        // -1 and an empty name.
        launch(
            block = {
                userRepository.getUserInfo()?.let {
                    salsList.value = RetrofitClient.apiService.saleslist(
                        it.userId,
                        it.userRole,
                        State,
                        SaleName
                    ).apiData()
                    // Setting this after salsList lets an observer of refreshStatus read the new
                    // list at once.
                    refreshStatus.value = true
                }
            },
            error = {
                refreshStatus.value = false
            }
        )
    }

    /**
     * 添加/编辑业务员
     *
     * @param saleName 业务员名称
     * @param telPhone 手机号
     * @param passWord 密码
     * @param state 状态
     * @param salsmanId 业务员id，为空时添加，否则编辑
     */
    fun updateSales(
        saleName: String,
        telPhone: String,
        passWord: String,
        state: Int,
        salsmanId: String? = null
    ) {
        launch(
            block = {
                userRepository.getUserInfo()?.let {
                    // For example, salsmanId "" gives a map with six keys and no SaleID, which
                    // goes to addSales.
                    val parms = HashMap<String, Any>().apply {
                        put("currentUserId", it.userId)
                        put("currentUserRole", it.userRole)
                        put("SaleName", saleName)
                        put("TelPhone", telPhone)
                        put("PassWord", passWord)
                        put("State", state)
                        if (!salsmanId.isNullOrEmpty()) {
                            put("SaleID", salsmanId)
                        }
                    }

                    // An empty salsmanId counts as missing, so it adds a new salesperson rather
                    // than editing one, and the map above leaves SaleID out of the request.
                    if (!salsmanId.isNullOrEmpty())
                        // Both branches post whatever apiData returns, so false can come from the
                        // server as well as from the error handler.
                        isUpdate.value = RetrofitClient.apiService.updateSales(parms).apiData()
                    else
                        isUpdate.value = RetrofitClient.apiService.addSales(parms).apiData()
                }
            },
            error = {
                isUpdate.value = false
            }
        )
    }

    /**
     * 修改商户业务员
     */
    fun updataSaleByMerchant(userId: String, SaleId: String) {
        // Unlike the other calls, this one does not read the stored user; the caller supplies
        // userId, and only saleId goes in the body.
        launch(
            block = {
                isUpdatebyMerchant.value =
                    RetrofitClient.newApiService.updataSaleByMerchant(
                        userId,
                        mapOf("saleId" to SaleId)
                    ).apiData()
            },
            error = {
                isUpdatebyMerchant.value = false
            },
        )
    }
}
