/*
 * Function object that gives a self-event listener self's stage status; removedFromStage emits it
 * through selfController after setting OFF_STAGE.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteSelfEventsListener

/**
 * Same status change reported to self-event listeners instead of stage listeners.
 */
internal class RemovedSelfStageStatusCallback(private val controller: StageRoomNodeController) :
    (DyteSelfEventsListener) -> Unit {
    /**
     * Reads stageStatus when invoked, so the listener gets the value set just before the emit.
     */
    override fun invoke(eventListener: DyteSelfEventsListener) {
        eventListener.onStageStatusUpdated(controller.self.stageStatus)
    }
}
