/*
 * Function object that gives a self-event listener self's stage status; requestToJoinStageAccepted
 * passes it to selfController.emitEvent once the status is ACCEPTED_TO_JOIN_STAGE.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteSelfEventsListener

/**
 * Self-event counterpart, delivered through selfController rather than the stage listeners.
 */
internal class AcceptedSelfStageStatusCallback(private val controller: StageRoomNodeController) :
    (DyteSelfEventsListener) -> Unit {
    /**
     * Reads stageStatus when invoked, not when the object is built.
     */
    override fun invoke(eventListener: DyteSelfEventsListener) {
        eventListener.onStageStatusUpdated(controller.self.stageStatus)
    }
}
