/*
 * Function object that gives a stage listener self's stage status; removedFromStage emits it
 * first, once OFF_STAGE is set.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class RemovedStageStatusCallback(private val controller: StageRoomNodeController) :
    (DyteStageEventListener) -> Unit {
    /**
     * Reads status at invocation, not when this object is built.
     */
    override fun invoke(eventListener: DyteStageEventListener) {
        eventListener.onStageStatusUpdated(controller.self.stageStatus)
    }
}
