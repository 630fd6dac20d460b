/*
 * Pages notices from the API into LiveData for a screen. refresh reloads page one and replaces the
 * list, while loadMoreRecord fetches the next page and appends it to the same list. Both send
 * their request inside launch, whose second block handles failure. The shared page counter ties
 * the two together, so refresh should run before any load-more.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.model.reslut.NoticeItem
import com.alvavo.dailypayagent.model.reslut.ResultNoticeList
import com.alvavo.dailypayagent.net.ApiResult
import com.alvavo.dailypayagent.net.RetrofitClient

class NoticeViewModel : BaseViewModel(){

    companion object{
        /**
         * Paging starts at page 1, and the same page size is used both to request and to detect
         * the last page.
         */
        const val INITIAL_PAGE = 1
        const val INITIAL_PAGESIZE = 10
    }

    val mNoticeList = MutableLiveData<MutableList<NoticeItem>>()

    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()

    val refreshStatus = MutableLiveData<Boolean>()

    val reloadStatus = MutableLiveData<Boolean>()

    val emptyStatus = MutableLiveData<Boolean>()


    /**
     * Number of the last page requested; refresh resets it and loadMoreRecord moves it.
     */
    var page = INITIAL_PAGE

    fun refresh() {
        reloadStatus.value = false
        launch(
            {
                page = INITIAL_PAGE
                val noticeList: ApiResult<ResultNoticeList> =
                    RetrofitClient.newApiService.getNoticeslist(page, INITIAL_PAGESIZE)
                mNoticeList.value = noticeList.apiData()?.items
                //如果没有下一页了禁用加载更多
                if (mNoticeList.value?.let { it.size < INITIAL_PAGESIZE } == true) {
                    loadMoreStatus.value = LoadMoreStatus.END
                }
                refreshStatus.value = true
                // Stays null, not true, when apiData() gives null.
                emptyStatus.value = noticeList.apiData()?.items?.isEmpty()
            },
            {
                refreshStatus.value = false
                // The reload view is requested only while still on the first page, such as after a
                // failed refresh.
                reloadStatus.value = page == INITIAL_PAGE
            }
        )
    }

    fun loadMoreRecord() {
        loadMoreStatus.value = LoadMoreStatus.LOADING
        // The page is advanced before the request, outside the block a token refresh runs again,
        // and rolled back when the request fails, so a retry asks for the same page again.
        ++page
        launch(
            {
                val noticeList: ApiResult<ResultNoticeList> =
                    RetrofitClient.newApiService.getNoticeslist(page, INITIAL_PAGESIZE)
                // A null or empty page ends paging without touching the list.
                if (noticeList.apiData()?.items.isNullOrEmpty()) {
                    loadMoreStatus.value = LoadMoreStatus.END

                } else {
                    mNoticeList.value?.addAll(noticeList.apiData()?.items!!)
                    // With 4 items the status is END, since 4 is under 10; with a full 10 it is
                    // COMPLETED and another page may be requested.
                    loadMoreStatus.value = if (noticeList.apiData()?.items?.size!! < INITIAL_PAGESIZE) {
                        LoadMoreStatus.END
                    } else {
                        LoadMoreStatus.COMPLETED
                    }
                }
            },
            {
                --page
                loadMoreStatus.value = LoadMoreStatus.ERROR
            }
        )
    }

}
