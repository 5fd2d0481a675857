/*
 * Forwards a participant's stop-presenting notice to this controller's listeners without changing
 * any state.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal fun StageRoomNodeController.emitParticipantStoppedPresenting(leftPeer: DyteJoinedMeetingParticipant) {
    emitEvent { it.onParticipantStoppedPresenting(leftPeer) }
}
