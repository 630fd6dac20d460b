/*
 * Loads a paged merchant list for the current user and publishes it, with paging, refresh, reload
 * and empty flags, as LiveData. refresh fetches page 1 and replaces the list, while loadMoreRecord
 * fetches the next page and appends to it. Both share the page counter, so refresh comes before
 * loadMoreRecord.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.model.reslut.Merchant
import com.alvavo.dailypayagent.model.reslut.ResultMerchantList
import com.alvavo.dailypayagent.net.RetrofitClient

class MerchantListViewModel:BaseViewModel() {
    val merchantsList = MutableLiveData<MutableList<Merchant>>()
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()
    val refreshStatus = MutableLiveData<Boolean>()
    val reloadStatus = MutableLiveData<Boolean>()
    val emptyStatus = MutableLiveData<Boolean>()
    /**
     * Last page requested. It is advanced before a load-more request and stepped back if that
     * request fails.
     */
    var page = INITIAL_PAGE

    /**
     * On failure, reloadStatus becomes true only while page equals INITIAL_PAGE. With no user info
     * it returns without setting any flag.
     */
    fun refresh(merchantState:Int, user:String= "") {
        reloadStatus.value = false
        launch(block = {
            page = INITIAL_PAGE
            val userInfo = userRepository.getUserInfo() ?: return@launch
            val resultPagination = RetrofitClient.apiService.getmerchantlist(
                userInfo.userId,
                userInfo.userRole,
                user,
                merchantState,
                page
            )
            merchantsList.value = resultPagination.apiData()?.merchantList?.toMutableList()
            // a page shorter than the page size means there is nothing more to load
            val firstPage = merchantsList.value
            if (firstPage != null && firstPage.size < INITIAL_PAGESIZE) loadMoreStatus.value = LoadMoreStatus.END
            refreshStatus.value = true
            emptyStatus.value = resultPagination.apiData()?.merchantList?.isEmpty()
        }, error = { refreshStatus.value = false
            reloadStatus.value = page == INITIAL_PAGE})
    }

    fun loadMoreRecord(merchantState:Int, user:String="") {
        loadMoreStatus.value = LoadMoreStatus.LOADING
        // Right after a refresh, this makes the first load-more request ask for page 2.
        page++
        launch(block = {
            val userInfo = userRepository.getUserInfo() ?: return@launch
            val  resultPagination = RetrofitClient.apiService.getmerchantlist(
                userInfo.userId,
                userInfo.userRole,
                user,
                merchantState,
                page
            )
            if (resultPagination.apiData()?.merchantList.isNullOrEmpty()) {
                loadMoreStatus.value = LoadMoreStatus.END
            } else {
                // This changes the held list in place, so merchantsList observers are not notified
                // and loadMoreStatus signals the new rows. Nothing is added while the list is
                // null.
                merchantsList.value?.addAll(resultPagination.apiData()?.merchantList!!)
                // With INITIAL_PAGESIZE 10, a page of 7 gives END and a page of 10 gives
                // COMPLETED.
                loadMoreStatus.value =
                    if (resultPagination.apiData()?.merchantList?.size!! < INITIAL_PAGESIZE) LoadMoreStatus.END
                    else LoadMoreStatus.COMPLETED
            }
        }, error = {
            page--
            loadMoreStatus.value = LoadMoreStatus.ERROR
        })
    }

    companion object {
        const val INITIAL_PAGE = 1
        const val INITIAL_PAGESIZE = 10
    }
}
