/*
 * Holds the observable state for a paged list of child agents, one agent's detail, the
 * add-permission check, the add or edit result and region lookups. Each public method starts a
 * request through launch and writes the response into one of the LiveData fields, with the second
 * block passed to launch setting a fallback value. refresh and loadMoreRecord share page: refresh
 * resets it to 1 and replaces agentsList, while loadMoreRecord moves it forward and appends, so
 * refresh has to run first for appended items to land.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.common.LoadMoreStatus
import com.alvavo.dailypayagent.model.reslut.AgentChildBean
import com.alvavo.dailypayagent.model.reslut.ProvinceBean
import com.alvavo.dailypayagent.model.reslut.ResltAgentChildList
import com.alvavo.dailypayagent.model.reslut.ResultAgentDetail
import com.alvavo.dailypayagent.model.reslut.ResultGetAdreeNameItem
import com.alvavo.dailypayagent.net.RetrofitClient

/**
 * @Desc 代理商管理
 */

class AgentManageViewModel : BaseViewModel() {
    // 代理商列表
    val agentsList = MutableLiveData<MutableList<AgentChildBean?>>()
    // 上拉加载和下拉刷新的状态
    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()
    /**
     * Set true after a successful refresh and false when it fails.
     */
    val refreshStatus = MutableLiveData<Boolean>()
    /**
     * Cleared at the start of each refresh and set true only when a failed refresh was on the
     * first page.
     */
    val reloadStatus = MutableLiveData<Boolean>()

    //获取省市区名称
    val adressName = MutableLiveData<ArrayList<ResultGetAdreeNameItem>?>()

    //获取省市区树
    val adreeeTree = MutableLiveData<ArrayList<ProvinceBean>?>()
    // 是否为空
    val emptyStatus = MutableLiveData<Boolean>()
    // 代理商详情
    var agentDetail = MutableLiveData<ResultAgentDetail?>()
    // 是否可以添加代理商
    val isAddResult = MutableLiveData<Boolean?>()
    // 编辑或添加代理商结果
    val editResult = MutableLiveData<Boolean?>()

    /**
     * With these values, a first page of 7 items ends paging at once, while 10 items leaves paging
     * open.
     */
    companion object {
        // 起始页码
        const val INITIAL_PAGE = 1
        // 默认每页数量
        const val INITIAL_PAGESIZE = 10
    }

    // 记录当前的页码
    var page = INITIAL_PAGE

    /**
     *  刷新搜索
     */
    fun refresh(merchantState: Int,
                sort: Int,
                user: String = ""
    ) {
        reloadStatus.value = false
        launch({
            // page is reset inside the block, so a request that fails here still sees page equal
            // to 1 and reports a reload.
            page = INITIAL_PAGE
            val result = RetrofitClient.newApiService.getAgentChildlist(user, merchantState, sort, page, INITIAL_PAGESIZE)
            val resultlist = result.apiData()
            agentsList.value = resultlist?.items?.toMutableList<AgentChildBean?>()
            val size = agentsList.value?.size
            // Only sets END; a full page of 10 leaves loadMoreStatus as it was, since refresh
            // never resets it to COMPLETED.
            if (size != null && size < INITIAL_PAGESIZE) {
                loadMoreStatus.value = LoadMoreStatus.END
            }
            refreshStatus.value = true
            // Becomes null rather than false when the response carries no items list.
            emptyStatus.value = result.apiData()?.items?.isEmpty()
        }, {
            refreshStatus.value = false
            reloadStatus.value = (page == INITIAL_PAGE)
        })
    }

    /**
     *  加载更多搜索
     */
    fun loadMoreRecord(merchantState: Int,
                       sort: Int,
                       user: String = ""
    ) {
        loadMoreStatus.value = LoadMoreStatus.LOADING
        // Incremented before the request, outside the block a token refresh runs again, and rolled
        // back on failure, so after an ERROR the next load asks for the same page again.
        page++
        launch({
            val result = RetrofitClient.newApiService.getAgentChildlist(user, merchantState, sort, page, INITIAL_PAGESIZE)
            if (result.apiData()?.items.isNullOrEmpty()) {
                loadMoreStatus.value = LoadMoreStatus.END
            } else {
                // Only reached when the fetched page is non-empty, so the assertion holds. If
                // agentsList still holds null from refresh, the new items are dropped silently.
                agentsList.value?.addAll(result.apiData()?.items!!)
                // A full page of 10 gives COMPLETED so another load may follow, while 4 items
                // gives END.
                loadMoreStatus.value = if (result.apiData()?.items?.size!! < INITIAL_PAGESIZE) {
                    LoadMoreStatus.END
                } else {
                    LoadMoreStatus.COMPLETED
                }
            }
        }, {
            page--
            loadMoreStatus.value = LoadMoreStatus.ERROR
        })
    }

    /**
     * 获取代理商详情
     */
    fun getAgentDetail(agentId: String) {
        // No failure block is passed, so agentDetail keeps its previous value on error.
        launch({
            agentDetail.value = RetrofitClient.newApiService.getAgentDetail(agentId).apiData()
        })
    }

    /*
     * 判断是否可以添加代理商
     * */
    fun getIsAdd() {
        launch({
            isAddResult.value = RetrofitClient.newApiService.isAddAgent().apiData()
        }, {
            isAddResult.value = false
        })
    }

    /*
     * 编辑/新增代理商
     * */
    fun editOrAddAgent(map: HashMap<String, Any>,/*可空，空则为新增，非空则为编辑*/
                       agentId: String? = null) {
        launch({
            // Both null and an empty agentId choose addAgent; any other value edits that agent
            // with the same field map.
            editResult.value = if (agentId.isNullOrEmpty()) {
                RetrofitClient.newApiService.addAgent(map).apiData()
            } else {
                RetrofitClient.newApiService.editAgent(agentId, map).apiData()
            }
        }, {
            editResult.value = false
        })
    }

    /*
    * 获取省市区树
    * */
    fun getAdresssTree() {
        launch({
            // The region service's result is stored directly, without the apiData unwrapping used
            // for the agent calls, and no failure value is set.
            adreeeTree.value = RetrofitClient.adressApiService.getAdreeTree()
        })
    }

    /*
    *根据区域编码获取省市区名称
    * */
    fun getAdresssByRegionCode(code: String) {
        launch({
            adressName.value = RetrofitClient.adressApiService.getAdreeNameByCode(code)
        })
    }
}
