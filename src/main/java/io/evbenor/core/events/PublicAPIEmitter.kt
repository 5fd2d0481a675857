/*
 * Exposes only listener registration of an EventEmitter, not emitEvent. Subclasses supply the
 * emitter whose listeners receive events.
 */
package io.evbenor.core.events

/**
 * Public face of an internal emitter: listeners are handed on to emitterSuperClass.
 */
abstract class PublicAPIEmitter<T> {
    abstract val emitterSuperClass: EventEmitter<T>

    fun addListener(listener: T) = emitterSuperClass.addListener(listener)

    fun removeListener(listener: T) = emitterSuperClass.removeListener(listener)
}
