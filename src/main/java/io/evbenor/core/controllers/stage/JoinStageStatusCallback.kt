/*
 * Function object that gives each stage listener self's stage status.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class JoinStageStatusCallback(private val controller: StageRoomNodeController) :
    (DyteStageEventListener) -> Unit {
    /**
     * Reads the status when invoked, so listeners get the current value.
     */
    override fun invoke(eventListener: DyteStageEventListener) {
        // Reads the _stageStatus field that the stage extension functions assign, where the other
        // status callbacks read stageStatus.
        eventListener.onStageStatusUpdated(controller.self._stageStatus)
    }
}
