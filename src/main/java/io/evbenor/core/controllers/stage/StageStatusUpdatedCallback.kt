/*
 * Passes the stage status of the controller's self participant, read when invoked, to a listener's
 * status-updated hook.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class StageStatusUpdatedCallback(
    private val controller: StageRoomNodeController
) : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onStageStatusUpdated(controller.self.stageStatus)
    }
}
