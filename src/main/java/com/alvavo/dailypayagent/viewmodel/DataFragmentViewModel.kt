/*
 * Fetches the todaystats figures for the stored user and publishes them through two LiveData
 * fields: the stats themselves and a refresh flag, which the second lambda given to launch sets to
 * false.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.model.TodayStatsData
import com.alvavo.dailypayagent.net.RetrofitClient

class DataFragmentViewModel : BaseViewModel() {
    val todayStatsData = MutableLiveData<TodayStatsData>()
    val refreshStatus = MutableLiveData<Boolean>()

    fun refreshData() {
        launch({
            // If getUserInfo returns null, the block does nothing, so neither todayStatsData nor
            // refreshStatus changes.
            userRepository.getUserInfo()?.let {
                todayStatsData.value = RetrofitClient.apiService.todaystats(it.userId, it.userRole).apiData()
                refreshStatus.value = true
            }
        },{
            refreshStatus.value = false
        })
    }
}
