/*
 * Self-listener callback that reports the local participant's stage status. The status is read
 * from controller.self each time a listener is invoked, so every listener gets the value current
 * at emission.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteSelfEventsListener

/**
 * Notifies self-event listeners of the same status change, via selfController.
 */
internal class SelfStageStatusUpdatedCallback(private val controller: StageRoomNodeController) :
    (DyteSelfEventsListener) -> Unit {
    override fun invoke(eventListener: DyteSelfEventsListener) {
        eventListener.onStageStatusUpdated(controller.self.stageStatus)
    }
}
