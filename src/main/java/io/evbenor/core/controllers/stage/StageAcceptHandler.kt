/*
 * Handles an inbound accept event by finding the joined participant whose id matches the payload,
 * marking them accepted to join the stage, dropping them from the access request list and
 * notifying listeners.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer

internal suspend fun StageRoomNodeController.handleAcceptedPeer(inboundEvent: InboundMeetingEvent){
    // The cast throws if the payload is another type; an id with no joined participant ends the
    // handler with nothing changed.
    val acceptedPeer = participantController.joinedParticipants
        .find { it.id == (inboundEvent.payload as WebSocketWebinarStagePeer).id }
        ?: return

    acceptedPeer._stageStatus = StageStatus.ACCEPTED_TO_JOIN_STAGE
    // remove returns false when the peer had no pending request.
    val requestListModified = _accessRequests.remove(acceptedPeer)
    emitEvent(StageAcceptedCallback(acceptedPeer))
    // Only notify about the request list when the accepted peer was actually in it
    if (requestListModified) {
        emitEvent(AcceptRequestsUpdatedCallback(this))
    }
}
