/*
 * Handles an inbound stage-leave event by finding the matching joined participant, setting them
 * off stage and telling listeners they stopped presenting; unknown ids are ignored.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer

internal suspend fun StageRoomNodeController.handleLeftPeer(inboundEvent: InboundMeetingEvent) {
    val leftPeer = participantController.joinedParticipants
        .find { it.id == (inboundEvent.payload as WebSocketWebinarStagePeer).id }
        ?: return

    // The access request list is left as it is here.
    leftPeer._stageStatus = StageStatus.OFF_STAGE
    emitEvent(StageLeftPeerCallback(leftPeer))
}
