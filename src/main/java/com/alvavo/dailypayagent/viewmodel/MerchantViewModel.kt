/*
 * Loads one merchant's rate details by id and submits edited rates for a user, publishing each
 * result through LiveData for observers.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData

import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.model.reslut.ResultMerchantRateBean
import com.alvavo.dailypayagent.net.RetrofitClient

class MerchantViewModel : BaseViewModel() {
    var merchantRateDetail = MutableLiveData<ResultMerchantRateBean>()
    var editResult = MutableLiveData<Boolean>()
    fun getMerchantRate(id: String){
        launch(
            {
                merchantRateDetail.value = RetrofitClient.newApiService.getMerchantRate(id).apiData()
            })
    }
    fun editRate(userid: String,map: HashMap<String, Any>){
        launch(
            {
                editResult.value = RetrofitClient.newApiService.editMerchantRate(userid,map).apiData()
            },
            {
                // Publishes false from the second block so observers still get an edit outcome
                // when the call does not succeed.
                editResult.value=false
            })
    }
}
