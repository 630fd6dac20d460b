/*
 * Fetches the details of one order by its order number and publishes them through orederDetail;
 * getData is the only place that writes it.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.model.reslut.ResultOrderDetail
import com.alvavo.dailypayagent.net.RetrofitClient

class OrderDetailViewModel : BaseViewModel(){
    var orederDetail = MutableLiveData<ResultOrderDetail>()

    fun getData(orderNum: String){
          launch({
              orederDetail.value = RetrofitClient.apiService.transdetails(orderNum).apiData()
          })
    }
}
