/*
 * Function object given to emitEvent for each stage listener, reporting self's stage status after
 * a stage request is accepted.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class AcceptedStageStatusCallback(private val controller: StageRoomNodeController) :
    (DyteStageEventListener) -> Unit {
    /**
     * Emitted after the status is set, so listeners see ACCEPTED_TO_JOIN_STAGE.
     */
    override fun invoke(eventListener: DyteStageEventListener) {
        eventListener.onStageStatusUpdated(controller.self.stageStatus)
    }
}
