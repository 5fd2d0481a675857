/*
 * Handles an inbound reject event: the matching joined participant goes off stage and leaves the
 * access request list, then listeners get the rejection followed by the updated list.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer

internal suspend fun StageRoomNodeController.handleRejectedPeer(inboundEvent: InboundMeetingEvent){
    val rejectedPeer = participantController.joinedParticipants
        .find { it.id == (inboundEvent.payload as WebSocketWebinarStagePeer).id }
        ?: return

    rejectedPeer._stageStatus = StageStatus.OFF_STAGE
    _accessRequests.remove(rejectedPeer)
    emitEvent(StagePeerRejectedCallback(rejectedPeer))
    // Sent even when remove found no pending request, unlike the accept path.
    emitEvent(RejectRequestsUpdatedCallback(this))
}
