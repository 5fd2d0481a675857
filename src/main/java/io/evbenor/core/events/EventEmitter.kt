/*
 * Keeps a set of listeners and runs a given callback on each one. The copy-on-write list lets
 * listeners be added or removed while an emit is still iterating.
 */
package io.evbenor.core.events

import java.util.concurrent.CopyOnWriteArrayList

open class EventEmitter<T> {
    private val listeners = CopyOnWriteArrayList<T>()

    fun addListener(listener: T) {
        // addIfAbsent stops a listener from being registered twice, so one emit calls it only
        // once.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: T) {
        listeners.remove(listener)
    }

    fun emitEvent(event: (T) -> Unit) {
        listeners.forEach(event)
    }
}
