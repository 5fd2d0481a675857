/*
 * Removes a departing peer's pending stage request, if it had one, then tells listeners the
 * request closed and sends the shortened request list.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerLeftModel

internal class PendingRequestLeftHandler(
    private val event: InboundMeetingEvent,
    private val controller: StageRoomNodeController
) {
    operator fun invoke() {
        // The cast throws ClassCastException if the payload is not a WebSocketPeerLeftModel.
        val leftParticipantPeerId = (event.payload as WebSocketPeerLeftModel).id
        // Only peers with a pending stage request are of interest here
        val pendingRequestIndex = controller._accessRequests.indexOfFirst { it.id == leftParticipantPeerId }
        // -1 means the peer had no pending request, so nothing is emitted.
        if(pendingRequestIndex == -1) return
        val pendingRequestParticipant = controller._accessRequests.removeAt(pendingRequestIndex)
        controller.emitEvent { it.onPresentRequestClosed(pendingRequestParticipant) }
        // Sent after the removal, so the list no longer holds the departed peer.
        controller.emitEvent { it.onStageRequestsUpdated(controller._accessRequests) }
    }
}
