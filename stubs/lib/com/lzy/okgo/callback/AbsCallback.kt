// Stand-in for OkGo's callback base (com.lzy.okgo.callback), not served by any registry here: what
// a request needs from StringCallback and FileCallback.
package com.lzy.okgo.callback

import com.lzy.okgo.model.Response

/**
 * The success and error hooks are declared by each subclass, because the app overrides them with a
 * nullable response on StringCallback and a non-null one on FileCallback.
 */
abstract class AbsCallback<T> {

    /** Turns the HTTP response into the body type; runs on OkHttp's worker thread. */
    internal abstract fun convertResponse(response: okhttp3.Response): T

    internal abstract fun deliverSuccess(response: Response<T>)

    internal abstract fun deliverError(response: Response<T>)

    /** Called on the main thread after onSuccess or onError. */
    open fun onFinish() {}
}
