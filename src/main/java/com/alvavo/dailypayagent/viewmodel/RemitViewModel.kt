/*
 * Supplies a paged list of remittance records and the detail of one record, publishing each result
 * and status through LiveData. refresh resets to page 1 and replaces the list, and loadMoreRecord
 * fetches the next page and appends it, so it depends on refresh having filled mRemitList first.
 * Both share page and the list. The second block given to launch holds the failure handling.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.model.reslut.RemitsListBean
import com.alvavo.dailypayagent.model.reslut.ResultRemitsDetail
import com.alvavo.dailypayagent.net.RetrofitClient

class RemitViewModel : BaseViewModel() {

    /**
     * Accumulates every fetched page; loadMoreRecord appends into this same list rather than
     * posting a new one.
     */
    val mRemitList = MutableLiveData<MutableList<RemitsListBean>>()
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()
    val refreshStatus = MutableLiveData<Boolean>()
    val reloadStatus = MutableLiveData<Boolean>()
    val emptyStatus = MutableLiveData<Boolean>()

    /**
     * One-based number of the last page requested, each page holding up to INITIAL_PAGESIZE items.
     */
    var page = INITIAL_PAGE
    var mRemitDetail = MutableLiveData<ResultRemitsDetail>()
    var loadingState = MutableLiveData<Boolean>()

    companion object {
        const val INITIAL_PAGE = 1
        const val INITIAL_PAGESIZE = 10
    }


    //刷新
    fun refresh(
        remitTime: String = "",
        remitStatus: Int = 0,
        merchantNameOrId: String = ""
    ) {

        reloadStatus.value = false

        launch(
            {
                page = INITIAL_PAGE
                var resultApi = RetrofitClient.newApiService.getRemitslist(
                    remitTime,
                    remitStatus, merchantNameOrId, page, INITIAL_PAGESIZE
                )
                mRemitList.value = resultApi.apiData()?.items
                // A short first page means nothing more exists, e.g. 7 items against a size of 10
                // ends paging; a null list leaves loadMoreStatus unchanged.
                if (mRemitList.value != null && mRemitList.value!!.size < INITIAL_PAGESIZE) {
                    loadMoreStatus.value = LoadMoreStatus.END
                }
                refreshStatus.value = true
                emptyStatus.value = resultApi.apiData()?.items?.isEmpty()
            },
            {
                refreshStatus.value = false
                // Asks for a full reload only when the first page failed.
                reloadStatus.value = page == INITIAL_PAGE
            }
        )
    }


    //加载更多
    fun loadMoreRecord(
        remitTime: String = "",
        remitStatus: Int = 0,
        merchantNameOrId: String = ""
    ) {
        loadMoreStatus.value = LoadMoreStatus.LOADING
        // The page is advanced before the request, outside the block a token refresh runs again; a
        // failed request takes it back.
        page += 1
        launch(
            {
                var resultApi = RetrofitClient.newApiService.getRemitslist(
                    remitTime,
                    remitStatus, merchantNameOrId, page, INITIAL_PAGESIZE
                )

                val data = resultApi.apiData()?.items
                // A null or empty page ends paging and leaves the list untouched.
                if (data.isNullOrEmpty()) {
                    loadMoreStatus.value = LoadMoreStatus.END
                    return@launch
                }
                // Changing the held list does not notify mRemitList observers; if no list is held
                // yet, the page is dropped.
                mRemitList.value?.let { it.addAll(data) }
                loadMoreStatus.value =
                    if (data.size < INITIAL_PAGESIZE)
                        LoadMoreStatus.END
                    else
                        LoadMoreStatus.COMPLETED

            },
            {
                // Undoes the advance so the same page is requested again next time.
                page -= 1
                loadMoreStatus.value = LoadMoreStatus.ERROR
            }
        )
    }

    /**
     *  获取日汇款记录详情
     **/
    fun getRemitDetail(userId: String, remitId: String) {
        loadingState.value = true

        launch(
            {
                mRemitDetail.value =
                    RetrofitClient.newApiService.getRemitsDetail(userId, remitId).apiData()
                // The loading flag is cleared on both the success and failure paths.
                loadingState.value = false
            },
            {
                loadingState.value = false
            }
        )
    }
}
