// Stand-in for OkGo's HttpParams (com.lzy.okgo.model), not served by any registry here: the
// parameters of a request, sent as the query string of a GET or the form of a POST.
package com.lzy.okgo.model

class HttpParams {

    /** A null value is kept out of the request; putting a key again replaces its value. */
    internal val values = LinkedHashMap<String, String>()

    fun put(key: String, value: String?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    fun put(key: String, value: Int) {
        values[key] = value.toString()
    }
}
