/*
 * Builds a query map from the stored user and a BaseScreeModel's start time, end time and
 * settlement mode, then calls transsummary. It publishes the result through three LiveData fields:
 * the summary, a refresh flag and an empty flag. The second lambda given to launch sets the
 * refresh flag to false.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.model.BaseScreeModel
import com.alvavo.dailypayagent.model.reslut.ResultDataSummary
import com.alvavo.dailypayagent.net.RetrofitClient

class DataSummaryViewModel : BaseViewModel() {
    val summaryData = MutableLiveData<ResultDataSummary>()
    val emptyStatus = MutableLiveData<Boolean>()
    val refreshStatus = MutableLiveData<Boolean>()

    fun getSummaryData(screeModel: BaseScreeModel) {
        launch({
            val map = HashMap<String, Any?>()
            // getUserInfo is called once per key; when it returns null, both userId and userRole
            // go into the map as null values.
            map["currentUserId"] = userRepository.getUserInfo()?.userId
            map["currentUserRole"] = userRepository.getUserInfo()?.userRole
            map["startDate"] = screeModel.startTime
            map["endDate"] = screeModel.endTime
            map["settlementMode"] = screeModel.settlementMode
            val result = RetrofitClient.apiService.transsummary(map)
            summaryData.value =  result.apiData()
            refreshStatus.value = true
            // The flag is true when apiData is null or payList has no entries. The null test
            // short-circuits, so the !! is reached only for non-null data.
            emptyStatus.value =  result.apiData() == null || result.apiData()!!.payList.isEmpty()

        }, {
            refreshStatus.value = false
        })
    }
}
