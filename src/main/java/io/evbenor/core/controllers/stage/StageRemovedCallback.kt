/*
 * Wraps a participant taken off the stage into a listener callback reporting their removal from
 * stage.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class StageRemovedCallback(
    private val removedPeer: DyteJoinedMeetingParticipant
) : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onParticipantRemovedFromStage(removedPeer)
    }
}
