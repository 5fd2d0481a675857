/*
 * Builds a participant from an incoming stage request and, if its status is a request to join,
 * queues it in the access requests and notifies listeners.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser

internal fun StageRoomNodeController.handlePresentRequest(event: InboundMeetingEvent) {
    val joinedParticipant =
        WebSocketMeetingPeerUser.fromWebSocketMeetingPeerUser(
            event.payload as WebSocketMeetingPeerUser,
            self,
            participantController,
            hostController
        )
    // Any other status is ignored and no event is sent.
    if (joinedParticipant.stageStatus == StageStatus.REQUESTED_TO_JOIN_STAGE) {
        _accessRequests.add(joinedParticipant)
        emitEvent { it.onPresentRequestAdded(joinedParticipant) }
        // Sent after the single-request event and carries the whole updated list.
        emitEvent { it.onStageRequestsUpdated(_accessRequests) }
    }
}
