// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), an analytics service. The served SDK
// can't run in this app's host (Robolectric on a JVM): its classes fail the JVM's bytecode
// verifier and its device-id threads read Android services the host lacks. Only the members this
// app calls: it keeps the user's consent and whether collection started; nothing is collected or sent.
package com.baidu.mobstat

import android.content.Context

object StatService {
    /** Whether the user agreed to statistics collection. */
    var authorized = false
        private set

    /** Whether start() ran with consent given. */
    var started = false
        private set

    @JvmStatic
    fun setAuthorizedState(context: Context, authorized: Boolean) {
        this.authorized = authorized
    }

    @JvmStatic
    fun start(context: Context) {
        started = authorized
    }
}
