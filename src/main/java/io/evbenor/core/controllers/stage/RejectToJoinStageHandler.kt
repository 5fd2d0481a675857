/*
 * Sets the local participant's stage status to rejected and reports it to both the stage
 * controller's and the self controller's listeners.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus

internal class RejectToJoinStageHandler(private val controller: StageRoomNodeController) {

    operator fun invoke() {
        controller.self._stageStatus = StageStatus.REJECTED_TO_JOIN_STAGE
        controller.emitEvent { it.onStageStatusUpdated(controller.self.stageStatus) }
        // Listeners of the self controller get the same status.
        controller.selfController.emitEvent { it.onStageStatusUpdated(controller.self.stageStatus) }
    }
}
