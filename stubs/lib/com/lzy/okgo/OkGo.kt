// Stand-in for OkGo (com.lzy.okgo), not served by any registry here: only the members this app
// calls, the HTTP work handed on to OkHttp.
package com.lzy.okgo

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.lzy.okgo.request.Request
import okhttp3.OkHttpClient

class OkGo private constructor() {

    internal val client = OkHttpClient()

    /** Callbacks are delivered on the Android main thread. */
    internal val mainHandler = Handler(Looper.getMainLooper())

    /** OkGo keeps the application for its cookie and cache stores; the stand-in has neither. */
    private var application: Application? = null

    /**
     * Returns nothing, unlike OkGo's init, which returns the instance for chaining.
     */
    fun init(app: Application) {
        application = app
    }

    /** Cancels the queued and running calls whose request carries this tag. */
    fun cancelTag(tag: Any) {
        val calls = client.dispatcher.queuedCalls() + client.dispatcher.runningCalls()
        for (call in calls) {
            if (call.request().tag() == tag) call.cancel()
        }
    }

    companion object {
        private val shared by lazy { OkGo() }

        fun getInstance(): OkGo = shared

        /** [url] may be null (the app passes unset urls): the call then fails with onError. */
        fun <T> get(url: String?): Request<T> = Request("GET", url)

        fun <T> post(url: String?): Request<T> = Request("POST", url)
    }
}
