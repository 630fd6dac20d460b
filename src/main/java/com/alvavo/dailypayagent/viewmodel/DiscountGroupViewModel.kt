/*
 * Calls getorderdiscount for one order number inside launch and stores the unwrapped apiData in
 * discountGroupData for observers.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.model.reslut.ResultDiscount
import com.alvavo.dailypayagent.net.RetrofitClient

/**
 *<pre>
 *    desc   : 优惠归属详情ViewModel
 *</pre>
 */
class DiscountGroupViewModel : BaseViewModel() {
   var discountGroupData = MutableLiveData<ResultDiscount>()

    fun getOrderDiscount(orderNum:String){
        launch({
            // Only one lambda is passed to launch, so no status field exists or is set here;
            // observers see only discountGroupData changes.
            discountGroupData.value = RetrofitClient.apiService.getorderdiscount(orderNum).apiData()
        })
    }

}
