/*
 * Loads a paged list of transaction records for a set of filter criteria and publishes the
 * records, the summary response and the refresh, reload, empty and paging states as LiveData.
 * refreshData starts again from the first page and replaces the list, while loadMoreData requests
 * the next page and appends to it. Both build their request through getQueryMap, which reads the
 * shared page field, so page must hold the wanted page before the query map is built. In the
 * second lambda passed to launch, which sets the error states, loadMoreData steps page back so
 * that a retry asks for the same page.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.model.BaseScreeModel
import com.alvavo.dailypayagent.model.reslut.ResultTransitionList
import com.alvavo.dailypayagent.model.reslut.TransRecord
import com.alvavo.dailypayagent.net.RetrofitClient

class TransitionListViewModel : BaseViewModel() {
    val refreshStatus = MutableLiveData<Boolean>()
    val reloadStatus = MutableLiveData<Boolean>()
    val emptyStatus = MutableLiveData<Boolean>()
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()
    val summaryData = MutableLiveData<ResultTransitionList?>()
    val merchantsList = MutableLiveData<MutableList<TransRecord>?>()
    /**
     * Current 1-based page index; it is sent as pageIndex and changed only by the two load
     * methods.
     */
    var page = INITIAL_PAGE

    fun refreshData(screeModel: BaseScreeModel) {
        reloadStatus.value = false
        launch({
            // Reset before building the query, so a refresh always asks for page 1 whatever was
            // loaded before.
            page = INITIAL_PAGE
            val response = RetrofitClient.apiService.transrecord(getQueryMap(screeModel))
            val data = response.apiData()
            summaryData.value = data
            merchantsList.value = data?.transRecordList?.toMutableList()
            merchantsList.value?.let {
                // A short first page means there is nothing more to fetch; for example, 7 records
                // against a page size of 10 marks the list END.
                if (it.size < INITIAL_PAGESIZE) {
                    loadMoreStatus.value = LoadMoreStatus.END
                }
            }
            refreshStatus.value = true
               // A null response or a null record list counts as empty.
               emptyStatus.value= data?.transRecordList?.isEmpty() ?: true
        }, {
            refreshStatus.value = false
            // The reload prompt is raised only if the failure happened while on the first page.
            reloadStatus.value = page == INITIAL_PAGE
        })
    }

    fun loadMoreData(screeModel: BaseScreeModel) {
        loadMoreStatus.value = LoadMoreStatus.LOADING
        // Incremented before the request so that getQueryMap sends the next page, for example 1 to
        // 2.
        page++
        launch({
            val response = RetrofitClient.apiService.transrecord(getQueryMap(screeModel))
            val data = response.apiData()?.transRecordList ?: emptyList()
            if (data.isEmpty()) {
                loadMoreStatus.value = LoadMoreStatus.END
            } else {
                // Appends in place without assigning a new value, so merchantsList observers are
                // not notified by this.
                merchantsList.value?.addAll(data)
                loadMoreStatus.value = if (data.size < INITIAL_PAGESIZE) {
                    LoadMoreStatus.END
                } else {
                    LoadMoreStatus.COMPLETED
                }
            }
        }, {
            // Undoes the increment so the failed page is requested again next time.
            page--
            loadMoreStatus.value = LoadMoreStatus.ERROR
        })
    }

    /**
     * Combines the logged-in user's id and role with every filter field and the paging values; any
     * of them may be null.
     */
    private fun getQueryMap(screeModel: BaseScreeModel): HashMap<String, Any?> {
        val queryMap = HashMap<String, Any?>()
        queryMap["currentUserId"] = userRepository.getUserInfo()?.userId
        queryMap["currentUserRole"] = userRepository.getUserInfo()?.userRole
        queryMap["startDate"] = screeModel.startTime
        queryMap["endDate"] = screeModel.endTime
        queryMap["settlementMode"] = screeModel.settlementMode
        queryMap["user"] = screeModel.user
        queryMap["directlyAgent"] = screeModel.directlyAgent
        queryMap["salesId"] = screeModel.salesId
        queryMap["payMode"] = screeModel.payMode
        queryMap["transState"] = screeModel.transState
        queryMap["payType"] = screeModel.payType
        queryMap["startAmt"] = screeModel.startAmt
        queryMap["endAmt"] = screeModel.endAmt

        queryMap["pageIndex"] = page
        queryMap["pageSize"] = INITIAL_PAGESIZE
        return queryMap
    }

    companion object {
        const val INITIAL_PAGE = 1
        const val INITIAL_PAGESIZE = 10
    }
}
