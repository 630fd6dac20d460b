/*
 * Holds a paged list of warning items for one warning type and exposes it through LiveData,
 * fetching ten items per page from one of two endpoints. refresh goes back to page 1 and replaces
 * the list. loadMoreRecord moves to the next page and appends to that same list, so refresh must
 * have set a list first. The other LiveData fields report each request's outcome to observers.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.model.reslut.WarningItem
import com.alvavo.dailypayagent.net.RetrofitClient

class WarningViewModel : BaseViewModel() {

    /**
     * The last page requested, starting at 1 and shared by both loaders.
     */
    var page = INITIAL_PAGE

    val mWarningList: MutableLiveData<MutableList<WarningItem>?> = MutableLiveData()
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()

    val refreshStatus = MutableLiveData<Boolean>()
    val reloadStatus = MutableLiveData<Boolean>()
    val emptyStatus = MutableLiveData<Boolean>()

    fun refresh(warningType: Int) {
        reloadStatus.value = false
        launch(
            {
                page = INITIAL_PAGE
                // Warning type 1 is served by the summary-decline endpoint
                val result = if (warningType == 1) RetrofitClient.newApiService.getSummaryDecline(
                    page, INITIAL_PAGESIZE
                ) else RetrofitClient.newApiService.getWarning(
                    warningType, page, INITIAL_PAGESIZE
                )
                mWarningList.value = result.apiData()?.items
                // A missing list counts as a full page, so END is set only for a real list shorter
                // than 10. For example, 7 items ends paging, while 10 leaves it open.
                if ((mWarningList.value?.size ?: INITIAL_PAGESIZE) < INITIAL_PAGESIZE) {
                    loadMoreStatus.value = LoadMoreStatus.END
                }
                refreshStatus.value = true
                emptyStatus.value = result.apiData()?.items?.isEmpty()
            },
            {
                refreshStatus.value = false
                // Reload is offered only when page equals 1 at the time of failure.
                reloadStatus.value = (page == INITIAL_PAGE)
            }
        )
    }

    fun loadMoreRecord(warningType: Int) {
        loadMoreStatus.value = LoadMoreStatus.LOADING
        // The page is advanced before the request, outside the block a token refresh runs again,
        // and rolled back in the error branch, so a retry asks for the same page again.
        page++
        launch(
            {
                val result = if (warningType == 1) RetrofitClient.newApiService.getSummaryDecline(
                    page, INITIAL_PAGESIZE
                ) else RetrofitClient.newApiService.getWarning(
                    warningType, page, INITIAL_PAGESIZE
                )
                if (!result.apiData()?.items.isNullOrEmpty()) {
                    // Appends in place to the current list, and does nothing if no list was set.
                    // Changing the contents does not by itself notify observers of mWarningList.
                    mWarningList.value?.addAll(result.apiData()?.items!!)
                    // Fewer than 10 items, e.g. 4, marks the last page (END). Exactly 10 means
                    // more may follow (COMPLETED).
                    loadMoreStatus.value =
                        if (result.apiData()?.items?.size!! < INITIAL_PAGESIZE) LoadMoreStatus.END else LoadMoreStatus.COMPLETED
                } else {
                    loadMoreStatus.value = LoadMoreStatus.END
                }
            },
            {
                page--
                loadMoreStatus.value = LoadMoreStatus.ERROR
            }
        )
    }

    companion object {
        const val INITIAL_PAGE = 1
        const val INITIAL_PAGESIZE = 10
    }
}
