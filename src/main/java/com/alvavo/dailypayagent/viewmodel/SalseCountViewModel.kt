/*
 * Fetches a dated sales report and one salesman's detail through the API, and publishes the
 * results in LiveData fields that the screen observes. getData fills the summary, refresh and
 * empty flags, and sets the reload flag if the request fails. getSalsmanCountDetail fills only the
 * detail field. Both send the current user's id and role with each request.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.model.reslut.ResultSalsmanCountDetail
import com.alvavo.dailypayagent.model.reslut.ResultSalsmanCountList
import com.alvavo.dailypayagent.net.RetrofitClient

class SalseCountViewModel : BaseViewModel () {
    //empty
    val emptyStatus: MutableLiveData<Boolean> = MutableLiveData()

    // 刷新状态
    val refreshStatus:  MutableLiveData<Boolean> = MutableLiveData()

    // 页面需要的数据
    val summaryData:  MutableLiveData<ResultSalsmanCountList?> = MutableLiveData()

    // 重新加载
    val reloadStatus:  MutableLiveData<Boolean> = MutableLiveData()

    var salsmanCountDetail: MutableLiveData<ResultSalsmanCountDetail?> = MutableLiveData()

    fun getData(queryDate: String) {
        // Cleared before each request so that an earlier failure's reload flag does not linger;
        // the error block sets it again.
        reloadStatus.value = false
        launch(block = {
            val queryMap : MutableMap<String, Any?> = HashMap()
            queryMap["currentUserId"] = userRepository.getUserInfo()?.userId
            queryMap["currentUserRole"] = userRepository.getUserInfo()?.userRole
            queryMap["QueryDate"] = queryDate


            val result = RetrofitClient.apiService.salesReports(queryMap)
            summaryData.value = result.apiData()
            refreshStatus.value = true
            emptyStatus.value = result.apiData()?.salesList.isNullOrEmpty()
        }, error = {
            reloadStatus.value = true
            refreshStatus.value = false
        })
    }

    fun getSalsmanCountDetail(SalesId: String, QueryDate: String) {
        launch(block = {
            userRepository.getUserInfo()?.let {
                val  map: MutableMap<String, Any> = HashMap()
                map["currentUserId"] = it.userId
                map["currentUserRole"] = it.userRole
                map["QueryDate"] = QueryDate
                map["SalesId"] = SalesId
                salsmanCountDetail.value = RetrofitClient.apiService.getSalsmanCountDetail(map).apiData()
            }
        })

    }

}
