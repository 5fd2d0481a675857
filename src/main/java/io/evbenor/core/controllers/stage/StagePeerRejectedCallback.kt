/*
 * Wraps a participant whose stage request was turned down into a listener callback for the
 * rejection.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class StagePeerRejectedCallback(
    private val rejectedPeer: DyteJoinedMeetingParticipant
) : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onPresentRequestRejected(rejectedPeer)
    }
}
