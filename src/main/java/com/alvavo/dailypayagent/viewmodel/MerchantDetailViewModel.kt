/*
 * Fetches one merchant's detail by id from newApiService and publishes the unwrapped apiData
 * through the merchantDetail LiveData.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData

import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.model.reslut.ResultMerchantDetail
import com.alvavo.dailypayagent.net.RetrofitClient

class MerchantDetailViewModel : BaseViewModel() {

    var merchantDetail = MutableLiveData<ResultMerchantDetail>()

    fun getMerchantDetail(merchantId: String) {
        launch(
            block = {
                merchantDetail.value = RetrofitClient.newApiService.getMerchantDetail(merchantId).apiData()//获取商户详情
            }
        )

    }
}
