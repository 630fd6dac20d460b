/*
 * Handles changing the phone number: sendAuthCode asks for a code for the number, then updataPhone
 * submits the number with that code; each outcome goes out as a Boolean LiveData.
 */
package com.alvavo.dailypayagent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alvavo.dailypayagent.base.BaseViewModel
import com.alvavo.dailypayagent.net.RetrofitClient
import java.util.HashMap

class PhoneViewModel : BaseViewModel(){

    val sendCodeResult = MutableLiveData<Boolean>()

    val updateResult = MutableLiveData<Boolean>()

    val loadingState = MutableLiveData<Boolean>()

    fun sendAuthCode(phone: String){
        // Set before launch so loading shows at once; it is cleared both after the response and in
        // the second block given to launch, so it does not stay on.
        loadingState.value =  true
        launch({
            sendCodeResult.value = RetrofitClient.newApiService.sendcodePerson(phone).apiData()
            loadingState.value =  false
        },{
            loadingState.value = false
        })

    }

    fun updataPhone(phone: String, code: String){
          launch({
              val parm  = HashMap<String,String>()
              parm.put("phone", phone)
              parm.put("code", code)
              updateResult.value = RetrofitClient.newApiService.updatePhone(parm).apiData()
          })

    }

}
