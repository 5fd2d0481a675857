/*
 * Emitter for self-event listeners; the stage code sends self stage-status updates through it.
 */
package io.evbenor.core.controllers

import io.evbenor.core.events.EventEmitter
import io.evbenor.core.listeners.DyteSelfEventsListener

class SelfController : EventEmitter<DyteSelfEventsListener>()
