/*
 * Drives a paged merchant list. refresh reloads page 1 and replaces the list, and loadMoreRecord
 * moves to the next page and appends to it. Both pass the same filter arguments to
 * getSuccessMerchantlist and report their outcome through the LiveData status fields. getSalesList
 * separately fills the sales list.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData

import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.model.reslut.MerchantManagerBean
import com.alvavo.dailypayagent.model.reslut.ResultMerchantManagerList
import com.alvavo.dailypayagent.model.reslut.ResultSalesList
import com.alvavo.dailypayagent.model.reslut.ResultSalesListNew
import com.alvavo.dailypayagent.net.RetrofitClient

class MerchantManageViewModel : BaseViewModel() {

    val merchantsList = MutableLiveData<MutableList<MerchantManagerBean>>()
    val salsList = MutableLiveData<List<ResultSalesList>>()
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()
    val refreshStatus = MutableLiveData<Boolean>()
    val reloadStatus = MutableLiveData<Boolean>()

    val emptyStatus = MutableLiveData<Boolean>()

    /**
     * Last page requested: refresh resets it to INITIAL_PAGE, and loadMoreRecord increments it
     * before each request.
     */
    var page = INITIAL_PAGE

    fun refresh(merchantState: Int,saleId:String="",user:String="",agentid:String?=null) {
        reloadStatus.value = false
        launch(
            {
                page = INITIAL_PAGE
                val merchantRes = RetrofitClient.newApiService.getSuccessMerchantlist(agentid,user,saleId,merchantState,page,INITIAL_PAGESIZE)
                    .apiData()
                merchantsList.value = merchantRes?.items
                // A first page shorter than INITIAL_PAGESIZE means there is nothing more to load,
                // e.g. 7 items against a size of 10 marks END.
                if (merchantsList.value != null && merchantsList.value!!.size< INITIAL_PAGESIZE) {
                    loadMoreStatus.value = LoadMoreStatus.END
                }
                refreshStatus.value = true
                emptyStatus.value=merchantRes?.items?.isNullOrEmpty()
            },
            {
                refreshStatus.value = false
                // Asks for a full reload only when the failure happened while still on the first
                // page.
                reloadStatus.value = page == INITIAL_PAGE
            }
        )
    }

    fun loadMoreRecord(merchantState: Int,saleId:String="",user:String="",agentid:String?=null) {
        loadMoreStatus.value = LoadMoreStatus.LOADING
        // Incremented before the request so it asks for the next page; the second block passed to
        // launch undoes this.
        page++
        launch(
            {
                val merchantRes = RetrofitClient.newApiService.getSuccessMerchantlist(agentid,user,saleId, merchantState,page,INITIAL_PAGESIZE)
                    .apiData()
                if (merchantRes?.items.isNullOrEmpty()) {
                    loadMoreStatus.value = LoadMoreStatus.END
                } else {
                    // Adds the new page into the list already held rather than replacing it.
                    merchantsList.value?.addAll(merchantRes?.items!!)
                    // A short page ends paging: 10 items of 10 gives COMPLETED, while 4 items
                    // gives END.
                    loadMoreStatus.value =
                        if ( merchantRes?.items?.size!! < INITIAL_PAGESIZE
                        ) LoadMoreStatus.END
                        else {
                            LoadMoreStatus.COMPLETED
                        }
                }
            },
            {
                // Restores the page number so the next attempt requests the same page again.
                page--
                loadMoreStatus.value = LoadMoreStatus.ERROR
            }
        )
    }
    fun getSalesList() {
        launch({
            // The sales list is requested only when user info is available.
            userRepository.getUserInfo()?.let {
                salsList.value = RetrofitClient.newApiService.saleslistNew().apiData()?.items
            }
        })
    }
    companion object {
        const val INITIAL_PAGE = 1
        const val INITIAL_PAGESIZE = 10
    }
}
