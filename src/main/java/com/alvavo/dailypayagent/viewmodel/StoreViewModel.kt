/*
 * Keeps the store screen's state in LiveData fields and fills them from network calls run through
 * the base class's launch. The store list is paged: refresh resets page to the first page and
 * replaces the list, and loadMoreRecord moves page forward and appends to the list that refresh
 * stored. So refresh must run before loading more. Each remaining method makes one request and
 * publishes its result to its own LiveData, with no link to paging.
 */
package com.alvavo.dailypayagent.viewmodel

import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.common.util.Base64BitmapUtil
import com.alvavo.dailypayagent.model.reslut.ProvinceBean
import com.alvavo.dailypayagent.model.reslut.ResultGetAdreeNameItem
import com.alvavo.dailypayagent.model.reslut.StoreLitBean
import com.alvavo.dailypayagent.net.RetrofitClient

class StoreViewModel : BaseViewModel() {
    companion object {
        const val INITIAL_PAGE: Int = 1
        const val INITIAL_PAGESIZE: Int = 10
    }

    /** 地址名称集合 */
    val adressName by lazy { MutableLiveData<ArrayList<ResultGetAdreeNameItem>>() }

    /** 地址树 */
    val adreeeTree by lazy { MutableLiveData<ArrayList<ProvinceBean>>() }

    /** 请求门店列表 */
    val storesList by lazy { MutableLiveData<MutableList<StoreLitBean>>() }

    /** 请求门店详情 */
    val storesDetail by lazy { MutableLiveData<StoreLitBean>() }

    /** 修改门店信息成功 */
    val editResult by lazy { MutableLiveData<Boolean>() }

    /**上传图片*/
    val mImageUrlResult by lazy { MutableLiveData<String>() }

    /** 加载更多状态 */
    val loadMoreStatus =
        MutableLiveData<LoadMoreStatus>()
    val refreshStatus = MutableLiveData<Boolean>()
    val reloadStatus = MutableLiveData<Boolean>()
    val emptyStatus = MutableLiveData<Boolean?>()
    /**
     * Last page requested. loadMoreRecord raises it before its call and lowers it again on error.
     */
    var page = INITIAL_PAGE

    fun refresh(userId: String) {
        // Cleared at the start of each refresh. The error path sets it from whether page is at
        // INITIAL_PAGE.
        reloadStatus.value = false
        launch(
            block = {
                page = INITIAL_PAGE
                val pageResult =
                    RetrofitClient.newApiService
                        .getStorelist(
                            userId,
                            page,
                            INITIAL_PAGESIZE
                        )
                storesList.value = pageResult.apiData()?.items?.toMutableList()
                val list = storesList.value
                if (list != null && list.size < INITIAL_PAGESIZE) {
                    // A first page shorter than INITIAL_PAGESIZE, for example 7 of 10 items, means
                    // there is nothing more to load. A full page leaves loadMoreStatus unchanged.
                    loadMoreStatus.value = LoadMoreStatus.END
                }
                refreshStatus.value = true
                emptyStatus.value = pageResult.apiData()?.items?.isEmpty()
            },
            error = {
                refreshStatus.value = false
                reloadStatus.value = (page == INITIAL_PAGE)
            }
        )
    }

    fun loadMoreRecord(userId: String) {
        loadMoreStatus.value = LoadMoreStatus.LOADING
        // Raised before the request so the next page is fetched. If page 3 fails, the error path
        // returns it to 2, and the next call asks for page 3 again.
        page++
        launch(
            block = {
                val result = RetrofitClient.newApiService
                    .getStorelist(
                        userId,
                        page,
                        INITIAL_PAGESIZE
                    )
                if (result.apiData()?.items.isNullOrEmpty()) {
                    // An empty or missing page ends paging and leaves the list unchanged.
                    loadMoreStatus.value = LoadMoreStatus.END
                } else {
                    // items cannot be null here because isNullOrEmpty was false. If no list was
                    // set by refresh, nothing is appended.
                    storesList.value?.addAll(result.apiData()?.items!!)
                    loadMoreStatus.value =
                        if (result.apiData()?.items?.size!! < INITIAL_PAGESIZE) LoadMoreStatus.END else LoadMoreStatus.COMPLETED
                }
            },
            error = {
                page--
                loadMoreStatus.value = LoadMoreStatus.ERROR
            }
        )
    }

    /** 获取门店详情 */
    fun getStoreDetail(storeId: String) {
        launch(block = {
            storesDetail.value = RetrofitClient.newApiService.getStoreDetail(storeId).apiData()
        })
    }

    /** 编辑门店  */
    fun editOrAddStore(map: HashMap<String,String>,storeId: String?=null,userId: String?=null) {
        // A null or empty storeId adds a new store under userId. Any other storeId edits that
        // store. A failed request publishes false.
        launch(block = {
            editResult.value =
                if (storeId.isNullOrEmpty()) RetrofitClient.newApiService.addStore(userId,map).apiData() else RetrofitClient.newApiService.editStore(storeId,map).apiData()
        }, error = {
            editResult.value = false
        })
    }
    /** 获取地址树  */
    fun getAdresssTree(){
        launch(block = {
            adreeeTree.value = RetrofitClient.adressApiService.getAdreeTree()
        })
    }
    /** 获取地址名称 */
    fun getAdresssByRegionCode(code:String){
        launch(block = {
            adressName.value = RetrofitClient.adressApiService.getAdreeNameByCode(code)
        })
    }

    /** 上传文件 */
    fun uploadFile(
        bitmap: Bitmap,
    ) {
         // Builds a PNG data URI, with the prefix ahead of the Base64 text. The encoding runs on
         // the calling thread, before launch.
         var str = StringBuilder().apply {
            append("data:image/png;base64,")
            append(Base64BitmapUtil.bitmapToBase64(bitmap))
        }.toString()
        // The whole data URI is sent as the single "base64" field, and the returned value is
        // published to mImageUrlResult.
        launch(block = {
            mImageUrlResult.value = RetrofitClient.fileApiService.uploadFile(mapOf(Pair("base64",str))).apiData()
        })
    }

}
