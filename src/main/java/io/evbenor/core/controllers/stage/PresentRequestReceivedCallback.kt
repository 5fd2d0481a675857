/*
 * Function object calling onPresentRequestReceived; requestToJoinStageAccepted emits it as its
 * last notice, after the status updates.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

/**
 * A singleton because the callback carries no state or arguments.
 */
internal object PresentRequestReceivedCallback :
    (DyteStageEventListener) -> Unit {
    override fun invoke(eventListener: DyteStageEventListener) {
        eventListener.onPresentRequestReceived()
    }
}
