// Stand-in for OkGo's GET/POST request builders (com.lzy.okgo.request), not served by any
// registry here: only the chain this app calls, the HTTP work handed on to OkHttp.
package com.lzy.okgo.request

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/** [method] is "GET" (params in the query string) or "POST" (params as a form, or a JSON body). */
class Request<T> internal constructor(private val method: String, private val url: String?) {

    private val params = HttpParams()
    private var tag: Any? = null
    private var json: String? = null

    fun tag(tag: Any): Request<T> {
        this.tag = tag
        return this
    }

    fun params(params: HttpParams): Request<T> {
        this.params.values.putAll(params.values)
        return this
    }

    /** Sends [json] as an application/json body instead of the form parameters. */
    fun upJson(json: String): Request<T> {
        this.json = json
        return this
    }

    /** Starts the call; [callback] hears about it on the main thread. */
    fun execute(callback: AbsCallback<T>) {
        val okGo = OkGo.getInstance()
        val request = try {
            buildRequest()
        } catch (e: IllegalArgumentException) {
            // a missing or malformed url: reported like a failed call
            okGo.mainHandler.post {
                callback.deliverError(Response(null, e, null))
                callback.onFinish()
            }
            return
        }
        okGo.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliver(call, callback, Response(null, e, null), false)
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                response.use {
                    // Every non-2xx status fails here; OkGo itself fails only on 404 and 5xx and
                    // converts the rest.
                    if (!it.isSuccessful) {
                        val e = IOException("HTTP ${it.code} ${it.message}")
                        deliver(call, callback, Response(null, e, it.message), false)
                        return
                    }
                    val result = try {
                        Response(callback.convertResponse(it), null, it.message)
                    } catch (e: Exception) {
                        deliver(call, callback, Response(null, e, it.message), false)
                        return
                    }
                    deliver(call, callback, result, true)
                }
            }
        })
    }

    /** Posts the outcome to the main thread, unless the call was cancelled by its tag meanwhile. */
    private fun deliver(call: Call, callback: AbsCallback<T>, response: Response<T>, success: Boolean) {
        OkGo.getInstance().mainHandler.post {
            if (call.isCanceled()) return@post
            if (success) callback.deliverSuccess(response) else callback.deliverError(response)
            callback.onFinish()
        }
    }

    private fun buildRequest(): okhttp3.Request {
        requireNotNull(url) { "no url" }
        val builder = okhttp3.Request.Builder().tag(tag)
        if (method == "GET") {
            val httpUrl = url.toHttpUrl().newBuilder()
            for ((key, value) in params.values) httpUrl.addQueryParameter(key, value)
            builder.url(httpUrl.build()).get()
        } else {
            val body = json?.toRequestBody("application/json; charset=utf-8".toMediaType())
                ?: FormBody.Builder().apply {
                    for ((key, value) in params.values) add(key, value)
                }.build()
            builder.url(url).post(body)
        }
        return builder.build()
    }
}
