/*
 * Marks a joined participant as on stage when the server reports they started presenting, then
 * notifies listeners with that participant.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer

internal fun StageRoomNodeController.handleParticipantStartedPresenting(event: InboundMeetingEvent) =
    participantController.joinedParticipants.find {
        // A payload of another type throws here, but only when there is at least one joined
        // participant to compare against.
        it.id == (event.payload as WebSocketWebinarStagePeer).id
    }?.run {
        _stageStatus = StageStatus.ON_STAGE
        emitEvent { it.onParticipantStartedPresenting(this@run) }
    }
