package com.alvavo.dailypayagent.net

/**
 * 全部基于这种数据样式
 */
data class ApiResult<T>(
    val success: Boolean,
    val code : Int?,
    val message: String,
    private val data: T
) {
    /**
     * 如果成功，返回 ApiResult.data
     * 如果失败，抛出 ApiException
     *
     * 数据到这里的，说明 success = true
     */
    fun apiData(): T{
        // Only a failed result throws, so callers get data only when success is true.
        if(!success){
            // Carries the server code and message so the caller can show or branch on them.
            throw ApiException(code, message)
        }
        return data
    }
}
