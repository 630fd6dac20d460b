/*
 * Fetches a ranking list in pages of 10: refresh restarts at page 1 and replaces the list, then
 * loadMoreRecord moves page forward and appends to that same list in place. Separate LiveData
 * report refresh success, emptiness, the need for a reload and whether more pages remain.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.model.reslut.RankingItem
import com.alvavo.dailypayagent.net.RetrofitClient

class RankingViewModel : BaseViewModel() {

    val mRankingList = MutableLiveData<MutableList<RankingItem>?>()

    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()
    val refreshStatus = MutableLiveData<Boolean>()
    val reloadStatus = MutableLiveData<Boolean>()
    val emptyStatus = MutableLiveData<Boolean?>()
    /**
     * Last page requested; loadMoreRecord raises it before the call and steps it back in its
     * second launch block, so a failed page is asked for again next time.
     */
    var page = INITIAL_PAGE

    companion object {
        const val INITIAL_PAGE = 1
        const val INITIAL_PAGESIZE = 10
    }

    fun refresh(sort: String,sortField: String,requestTime: Int) {
        reloadStatus.value = false
        launch({
            page = INITIAL_PAGE
            RetrofitClient.newApiService.getRanking(sort,sortField,requestTime,page, INITIAL_PAGESIZE).also {
                mRankingList.value=it.apiData()?.items
                //判断是否有更多
                val list = mRankingList.value
                // A short first page, such as 7 items against a size of 10, means nothing follows;
                // a full page of 10 leaves loadMoreStatus unchanged.
                if (list != null && list.size < INITIAL_PAGESIZE) {
                    loadMoreStatus.value = LoadMoreStatus.END
                }

                refreshStatus.value = true
                emptyStatus.value = it.apiData()?.items?.isEmpty()
            }
        }, {
            refreshStatus.value = false
            reloadStatus.value = page == INITIAL_PAGE

        })
    }

    fun loadMoreRecord(sort: String, sortField: String,requestTime: Int) {
        loadMoreStatus.value = LoadMoreStatus.LOADING

        page += 1
        launch({
            RetrofitClient.newApiService.getRanking(sort,sortField,requestTime,page, INITIAL_PAGESIZE).also {

                if (it.apiData()?.items.isNullOrEmpty()) {
                    loadMoreStatus.value = LoadMoreStatus.END
                }else{
                    mRankingList.value?.addAll(it.apiData()?.items!!)
                    // A partial page ends paging: 4 items gives END, while 10 gives COMPLETED.
                    loadMoreStatus.value = if (it.apiData()?.items!!.size < INITIAL_PAGESIZE) LoadMoreStatus.END
                    else LoadMoreStatus.COMPLETED
                }

            }
        }, {
            page -= 1
            loadMoreStatus.value = LoadMoreStatus.ERROR
        })

    }

}
