/*
 * Function object that gives a stage listener the pending access requests after a peer's request
 * is added.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class PeerAddedRequestsUpdatedCallback(private val controller: StageRoomNodeController) :
    (DyteStageEventListener) -> Unit {
    /**
     * Sent after the peer is added, so the list includes it.
     */
    override fun invoke(eventListener: DyteStageEventListener) {
        // Passes the live internal list, not a copy, so a listener that keeps it sees later
        // changes.
        eventListener.onStageRequestsUpdated(controller._accessRequests)
    }
}
