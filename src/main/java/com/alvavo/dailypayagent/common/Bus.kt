/*
 * Thin wrapper over LiveEventBus that posts and observes typed values on named string channels,
 * with lifecycle-bound observers and the value class taken from the reified type.
 */
package com.alvavo.dailypayagent.common

import androidx.lifecycle.LifecycleOwner
import com.jeremyliao.liveeventbus.LiveEventBus

object Bus {

    inline fun <reified T : Any> post(channel: String, value: T) {
        LiveEventBus.get(channel, T::class.java).post(value)
    }

    inline fun <reified T : Any> observe(
        channel: String,
        owner: LifecycleOwner,
        noinline observer: (t: T) -> Unit
    ) {
        LiveEventBus.get(channel, T::class.java).observe(owner) { t ->
            observer.invoke(t)
        }
    }
}
