// Stand-in for OkGo's StringCallback (com.lzy.okgo.callback), not served by any registry here:
// hands the response body over as a String, on the main thread.
package com.lzy.okgo.callback

import com.lzy.okgo.model.Response

abstract class StringCallback : AbsCallback<String>() {

    abstract fun onSuccess(response: Response<String>?)

    open fun onError(response: Response<String>?) {}

    /**
     * A missing body gives "" here; OkGo gives null.
     */
    override fun convertResponse(response: okhttp3.Response): String = response.body?.string() ?: ""

    override fun deliverSuccess(response: Response<String>) = onSuccess(response)

    override fun deliverError(response: Response<String>) = onError(response)
}
