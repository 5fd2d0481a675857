/*
 * Stage-listener callback that reports the controller's pending join requests. It is built around
 * one controller and passed to emitEvent, which invokes it once for each listener.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class RoomJoinedRequestsUpdatedCallback(private val controller: StageRoomNodeController) :
    (DyteStageEventListener) -> Unit {
    /**
     * Hands listeners the controller's request list as it stands at invocation.
     */
    override fun invoke(eventListener: DyteStageEventListener) {
        eventListener.onStageRequestsUpdated(controller._accessRequests)
    }
}
