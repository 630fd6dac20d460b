/*
 * Holds the UI state for listing, paging, viewing and editing cash records, plus store lookup and
 * image upload, publishing each result through LiveData for the screen to observe. Every request
 * runs through BaseViewModel's launch, with a success block and sometimes an error block. refresh
 * resets the shared page counter and seeds cashList, and loadMoreRecord then appends later pages
 * into that same list, so refresh has to run first. The page counter is also read by
 * getBelongStoreList.
 */
package com.alvavo.dailypayagent.viewmodel

import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.common.util.Base64BitmapUtil
import com.alvavo.dailypayagent.model.reslut.CashLitBean
import com.alvavo.dailypayagent.model.reslut.StoreLitBean
import com.alvavo.dailypayagent.net.RetrofitClient

class CashViewModel : BaseViewModel() {

    val cashList: MutableLiveData<List<CashLitBean>> = MutableLiveData()
    val belongStoreList: MutableLiveData<List<StoreLitBean>> = MutableLiveData()
    val cashDetail: MutableLiveData<CashLitBean> = MutableLiveData()
    val editResult: MutableLiveData<Boolean> = MutableLiveData()
    val mImageUrlResult: MutableLiveData<String> = MutableLiveData()
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()
    val refreshStatus = MutableLiveData<Boolean>()
    val reloadStatus = MutableLiveData<Boolean>()
    val emptyStatus = MutableLiveData<Boolean>()
    /**
     * Number of the last page requested: refresh resets it and loadMoreRecord moves it.
     */
    var page = INITIAL_PAGE

    companion object {
        const val INITIAL_PAGE = 1
        const val INITIAL_PAGESIZE = 10
    }

    fun refresh(userId: String) {
        reloadStatus.value = false
        launch(
            {
                page = INITIAL_PAGE
                val data = RetrofitClient.newApiService
                    .getCashlist(userId, page, INITIAL_PAGESIZE)
                cashList.value = data.apiData()?.items
                cashList.value?.let {
                    // A first page shorter than the page size means there is nothing more to load;
                    // for example, 7 items against a size of 10 marks END.
                    if (it.size < INITIAL_PAGESIZE)
                        loadMoreStatus.value = LoadMoreStatus.END
                }
                refreshStatus.value = true
                emptyStatus.value = data.apiData()?.items?.isEmpty()
            },
            {
                refreshStatus.value = false
                // Asks for a full reload only when the failed request was for the first page.
                reloadStatus.value = page == INITIAL_PAGE
            }
        )
    }

    fun loadMoreRecord(userId: String) {
        loadMoreStatus.value = LoadMoreStatus.LOADING
        // The page advances before the request, outside the block a token refresh runs again, and
        // the error branch rolls it back, so a retry asks for the failed page again.
        page++
        launch(
            {
                val pages = RetrofitClient.newApiService
                    .getCashlist(
                        userId, page, INITIAL_PAGESIZE
                    )
                // Empty or missing items end the paging and leave the list unchanged.
                if (pages.apiData()?.items.isNullOrEmpty()) loadMoreStatus.value = LoadMoreStatus.END
                else {
                    @Suppress("UNCHECKED_CAST")
                    (cashList.value as MutableList<CashLitBean>?)?.addAll(pages.apiData()?.items!!)
                    // A short page is the last one; for example, 4 items against 10 gives END.
                    if (pages.apiData()?.items?.size!! < INITIAL_PAGESIZE) loadMoreStatus.value =
                        LoadMoreStatus.END
                    else loadMoreStatus.value = LoadMoreStatus.COMPLETED
                }
            },
            {
                page--
                loadMoreStatus.value = LoadMoreStatus.ERROR
            }
        )
    }

    fun getCashDetail(cashId: String) {
        launch({ cashDetail.value = RetrofitClient.newApiService.getCashDetail(cashId).apiData() })
    }

    fun getBelongStoreList(userId: String) {
        // Requests up to 500 stores at the current page value, which loadMoreRecord may have
        // advanced.
        launch({ belongStoreList.value = RetrofitClient.newApiService.getStorelist(userId, page, 500).apiData()?.items })
    }

    fun editOrAddCash(map: HashMap<String, Any?>, cashId: String? = null) {
        launch({
            // A null or empty cashId means add; otherwise it edits that id, and any failure
            // reports false.
            editResult.value = if (cashId.isNullOrEmpty()) {
                RetrofitClient.newApiService.addCash(map).apiData()
            } else {
                RetrofitClient.newApiService.editCash(cashId, map).apiData()
            }
        },{ editResult.value = false })
    }

    fun uploadFile(bitmap: Bitmap) {
        // The prefix turns the encoded bitmap into a PNG data URI, sent under the "base64" key,
        // and the returned URL string is published.
        val base64Str =
            "data:image/png;base64," + Base64BitmapUtil.bitmapToBase64(bitmap)

        launch({
            mImageUrlResult.value = RetrofitClient.fileApiService
                .uploadFile(mapOf("base64" to base64Str)).apiData()
        })
    }
}
