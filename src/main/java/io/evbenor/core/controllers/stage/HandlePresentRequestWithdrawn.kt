/*
 * Handles a withdrawn stage request by moving the matching joined participant off stage, dropping
 * it from the access requests and notifying listeners.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer

internal fun StageRoomNodeController.handlePresentRequestWithdrawn(event: InboundMeetingEvent) =
    participantController.joinedParticipants.find {
        it.id == (event.payload as WebSocketWebinarStagePeer).id
    }?.run {
        _stageStatus = StageStatus.OFF_STAGE
        _accessRequests.remove(this)
        emitEvent {
            it.onPresentRequestWithdrawn(this@run)
        }
        emitEvent {
            it.onStageRequestsUpdated(_accessRequests)
        }
    }
