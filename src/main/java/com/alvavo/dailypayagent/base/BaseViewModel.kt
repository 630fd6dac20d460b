package com.alvavo.dailypayagent.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.JsonParseException
import com.alvavo.dailypayagent.DailyPayAgentApplication
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.common.util.showToast
import com.alvavo.dailypayagent.model.reslut.ResultToken
import com.alvavo.dailypayagent.net.ApiException
import com.alvavo.dailypayagent.net.RetrofitClient
import com.alvavo.dailypayagent.viewmodel.UserRepository

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import retrofit2.HttpException

/**
 * Shared base for screens: it runs coroutines in viewModelScope and turns failures into toasts or
 * a forced logout.
 */
open class BaseViewModel : ViewModel() {
    val userRepository: UserRepository by lazy { UserRepository() }
    val loginStatusInvalid = MutableLiveData<Boolean>()

    /**
     * 启动协程
     * @param block 协程執行塊（協程中執行）
     * @param error 異常執行函式（main中執行）
     * @param cancel 取消異常執行函式（main中執行）
     */
    protected fun launch(
        block: suspend () -> Unit,
        error: (suspend (Exception) -> Unit)? = null,
        cancel: (suspend (Exception) -> Unit)? = null
    ): Job {
        return viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                when (e) {
                    is CancellationException -> {
                        if (null != cancel) {
                            cancel(e)
                        }
                    }
                    else -> {
                        // onError runs before error, so the toast or logout has already happened
                        // when error is called; a token retry that ran the block again calls no error.
                        // A failed refresh or retry is handled the same way, with no second refresh.
                        val handled = try { onError(e, block) } catch (again: Exception) {
                            if (again is CancellationException) throw again else onError(again, null)
                        }
                        if (!handled && null != error) {
                            error(e)
                        }
                    }
                }
            }
        }
    }

    /**
     * 啟動協程 ( await:執行流程停在這個函式, 直到返回結果 )
     * async 建立協程
     * deferred.await() 取結果
     * deferred.isActive 查詢狀態
     */
    fun <T> async(block: suspend () -> T): Deferred<T> {
        return viewModelScope.async { block() }
    }

    protected fun cancelJob(job: Job?) {
        // Null, finished or already cancelled jobs are ignored, so calling this twice is harmless.
        if (job == null || !job.isActive || job.isCompleted || job.isCancelled) {
            return
        }
        job.cancel()
    }

    private suspend fun onError(e: Exception, block: (suspend () -> Unit)?): Boolean {
        when (e) {
            is ApiException -> { //业务错误
                when (e.code) {
                    -1001 -> { //登录信息错误（跳转登录页面）
                        userRepository.clearLoginState()
                        loginStatusInvalid.value = true
                    }
                    -1 -> {
                        // Percent signs are stripped from server messages before they are shown; a
                        // null message would throw here.
                        showToast(e.message!!.replace("%", ""))
                    }
                    else -> showToast(e.message!!.replace("%", ""))
                }
            }
            is ConnectException -> showToast(
                DailyPayAgentApplication.instance.getString(
                    R.string.network_connection_failed
                )
            ) //网络连接失败
            is SocketTimeoutException -> showToast(
                DailyPayAgentApplication.instance.getString(
                    R.string.network_request_timeout
                )
            )  //服务器响应超时
            is JsonParseException -> showToast(
                DailyPayAgentApplication.instance.getString(
                    R.string.api_data_parse_error
                )
            )  //数据解析错误
            is UnknownHostException ->   //找不到服务器
                showToast("无法连接到业务服务器，请检查网络")
            is HttpException -> { //服务状态码错误
                if (e.code() == 401 && block != null) { // token error and refresh token
                    // Agents and salespeople use different refresh endpoints; both send the stored
                    // refresh token under the key "RefreshToken".
                    val response = if (!UserInfoStore.isAgent()) {  // is sale refresh token api
                        RetrofitClient.authApiService.refreshTokenSale(hashMapOf("RefreshToken" to UserInfoStore.refreshToken))
                    } else {  // is agent refresh token api
                        RetrofitClient.authApiService.refreshTokenAgent(hashMapOf("RefreshToken" to UserInfoStore.refreshToken))
                    }
                     // After a successful refresh the failed block is run again; an exception from
                     // the refresh or this retry is handled by launch and reaches error.
                     if (response.success) {
                        val token = response.apiData() as ResultToken?
                        token?.let {
                            // The stored token is tokenType and accessToken joined by one space,
                            // for example "Bearer abc".
                            UserInfoStore.token = it.tokenType + " " + it.accessToken
                            UserInfoStore.refreshToken = it.refreshToken
                            UserInfoStore.tokenexpiresIn = it.expiresIn
                        }
                        // The retry reuses the same block; a second 401 is not refreshed again.
                        block()
                        return true
                    } else {
                        showToast(e.message())
                        userRepository.clearLoginState()
                        loginStatusInvalid.value = true
                    }
                } else {
                    showToast(e.message())
                }
            }
            else -> e.message?.let { showToast(it.replace("%", "")) }
        }
        return false
    }

    fun loginStatus(): Boolean {
        return userRepository.isLogin()
    }
}
