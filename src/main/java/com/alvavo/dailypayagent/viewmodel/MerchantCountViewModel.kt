/*
 * Loads paged merchant statistics for the filter held in a BaseScreeModel and publishes them
 * through LiveData for a list screen. refreshData restarts at page one and replaces both the
 * summary and the list, while loadMoreData moves to the next page and appends its items. Both
 * build the same request through getQueryMap, which reads the shared page field, so page must be
 * set before the request map is built. Each page holds INITIAL_PAGESIZE items, and a shorter page
 * sets loadMoreStatus to END.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData

import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.model.BaseScreeModel
import com.alvavo.dailypayagent.model.reslut.MerchantStats
import com.alvavo.dailypayagent.model.reslut.ResultMerchantCount
import com.alvavo.dailypayagent.net.RetrofitClient

class MerchantCountViewModel : BaseViewModel() {

    /**
     * Current page index, shared by both loaders and sent as pageIndex by getQueryMap.
     */
    var page = INITIAL_PAGE
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()  // 加载更多数据的状态
    val reloadStatus = MutableLiveData<Boolean>()           // 重新加载数据的状态
    val emptyStatus = MutableLiveData<Boolean>()            // 当前数据为空的状态
    val refreshStatus = MutableLiveData<Boolean>()         // 数据刷新对应的状态
    val summaryData = MutableLiveData<ResultMerchantCount>()
    val merchantsList = MutableLiveData<MutableList<MerchantStats>>()

    fun refreshData(screeModel: BaseScreeModel) {
        reloadStatus.value = false

        launch(
            block = {
                page = INITIAL_PAGE
                val resultMap = getQueryMap(screeModel)
                val result = RetrofitClient.apiService.merchantstats(resultMap)

                summaryData.value = result.apiData()
                merchantsList.value = result.apiData()?.merchantStatsList?.toMutableList()

                if (merchantsList.value != null && merchantsList.value!!.size < INITIAL_PAGESIZE) {
                    // A first page shorter than INITIAL_PAGESIZE, for example 7 of 10 items, means
                    // there is nothing more to load.
                    loadMoreStatus.value = LoadMoreStatus.END
                }

                refreshStatus.value = true
                emptyStatus.value = result.apiData() == null || result.apiData()!!.merchantStatsList.isEmpty()
            },
            error = {
                refreshStatus.value = false
                reloadStatus.value = (page == INITIAL_PAGE)
            }
        )
    }

    fun loadMoreData(screeModel: BaseScreeModel) {
        loadMoreStatus.value = LoadMoreStatus.LOADING

        // Incremented before the request so getQueryMap sends the next page, for example 1 becomes
        // 2; the error branch rolls it back so a retry asks for the same page again.
        page += 1
        launch(
            block = {
                val resultMap = getQueryMap(screeModel)
                val result = RetrofitClient.apiService.merchantstats(resultMap)

                if (result.apiData()?.merchantStatsList.isNullOrEmpty()) {
                    loadMoreStatus.value = LoadMoreStatus.END
                } else {
                    // Appends in place to the list already held by merchantsList rather than
                    // assigning a new list.
                    merchantsList.value?.addAll(result.apiData()?.merchantStatsList!!)
                    // Exactly 10 items sets COMPLETED so another page may be requested; fewer
                    // items set END.
                    if (result.apiData()?.merchantStatsList?.size!! < INITIAL_PAGESIZE) {
                        loadMoreStatus.value = LoadMoreStatus.END
                    } else {
                        loadMoreStatus.value = LoadMoreStatus.COMPLETED
                    }
                }
            },
            error = {
                page -= 1
                loadMoreStatus.value = LoadMoreStatus.ERROR
            }
        )
    }

    private fun getQueryMap(screeModel: BaseScreeModel): HashMap<String, Any?> {
        val resultMap = HashMap<String, Any?>()
        resultMap["currentUserId"] = userRepository.getUserInfo()?.userId
        resultMap["currentUserRole"] = userRepository.getUserInfo()?.userRole
        resultMap["startDate"] = screeModel.startTime
        resultMap["endDate"] = screeModel.endTime
        resultMap["settlementMode"] = screeModel.settlementMode
        resultMap["user"] = screeModel.user
        resultMap["directlyAgent"] = screeModel.directlyAgent
        // salesId is left out of the query entirely when it equals "-1".
        if ("-1" != screeModel.salesId) {
            resultMap["salesId"] = screeModel.salesId
        }

        resultMap["payMode"] = screeModel.payMode
        resultMap["transState"] = screeModel.transState
        resultMap["pageIndex"] = page
        resultMap["pageSize"] = INITIAL_PAGESIZE

        return resultMap
    }

    companion object {
        const val INITIAL_PAGE = 1
        const val INITIAL_PAGESIZE = 10

    }
}
