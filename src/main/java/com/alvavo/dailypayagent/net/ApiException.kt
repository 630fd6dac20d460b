/*
 * Unchecked exception that ApiResult.apiData throws on failure, carrying that result's nullable
 * code and message.
 */
package com.alvavo.dailypayagent.net

class ApiException(var code: Int?, override var message: String) : RuntimeException()
