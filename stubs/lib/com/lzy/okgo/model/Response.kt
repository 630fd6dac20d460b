// Stand-in for OkGo's Response (com.lzy.okgo.model), not served by any registry here: the result
// handed to the callbacks, with only the members this app reads.
package com.lzy.okgo.model

class Response<T> internal constructor(
    private val body: T?,
    /** What made the request fail, null on success. */
    val exception: Throwable?,
    private val message: String?
) {
    /** The converted body; null when the request failed. */
    fun body(): T? = body

    /** The HTTP status message, null when no response came back. */
    fun message(): String? = message
}
