/*
 * Wraps a participant who left the stage into a listener callback reporting that they stopped
 * presenting.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class StageLeftPeerCallback(
    private val leftPeer: DyteJoinedMeetingParticipant
) : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onParticipantStoppedPresenting(leftPeer)
    }
}
