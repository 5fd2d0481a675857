/*
 * Handles an inbound removal event by setting the matching joined participant off stage and
 * notifying listeners of the removal; the access request list is not touched and unknown ids are
 * ignored.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer

internal suspend fun StageRoomNodeController.handleRemovedPeer(inboundEvent: InboundMeetingEvent){
    val removedPeer = participantController.joinedParticipants
        .find { it.id == (inboundEvent.payload as WebSocketWebinarStagePeer).id }
        ?: return

    removedPeer._stageStatus = StageStatus.OFF_STAGE
    emitEvent(StageRemovedCallback(removedPeer))
}
