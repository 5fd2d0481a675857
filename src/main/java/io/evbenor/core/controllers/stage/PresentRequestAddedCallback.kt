/*
 * Function object that tells a stage listener a participant's request to present was added; one is
 * built for each peer.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

/**
 * Holds the peer, so each listener receives the participant whose request was added.
 */
internal class PresentRequestAddedCallback(private val joinedPeer: DyteJoinedMeetingParticipant) :
    (DyteStageEventListener) -> Unit {
    override fun invoke(eventListener: DyteStageEventListener) {
        eventListener.onPresentRequestAdded(joinedPeer)
    }
}
