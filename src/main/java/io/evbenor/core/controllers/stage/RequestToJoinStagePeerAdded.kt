/*
 * Handles a join-stage request pushed by the room node. The requesting joined participant is
 * marked as having asked and is added to the controller's request list. Stage listeners then hear
 * about the single new request and about the updated list.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarRequestToJoinPeerAdded

/**
 * If the payload is any model other than WebSocketWebinarRequestToJoinPeerAdded, the cast inside
 * the lookup throws.
 */
internal suspend fun StageRoomNodeController.requestToJoinStagePeerAdded(event: InboundMeetingEvent) {
    // Ignore requests from peers that are not among the joined participants
    val peer: DyteJoinedMeetingParticipant = participantController.joinedParticipants.firstOrNull { candidate ->
        candidate.id == (event.payload as WebSocketWebinarRequestToJoinPeerAdded).id
    } ?: return

    // Status is set before the emits so listeners read REQUESTED_TO_JOIN_STAGE.
    peer._stageStatus = StageStatus.REQUESTED_TO_JOIN_STAGE
    _accessRequests.add(peer)
    emitEvent(PresentRequestAddedCallback(peer))
    // This runs after the add, so a callback that reads _accessRequests when invoked sees the new
    // peer in it.
    emitEvent(PeerAddedRequestsUpdatedCallback(this))
}
