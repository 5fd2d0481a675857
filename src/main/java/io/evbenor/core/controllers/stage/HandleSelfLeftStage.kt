/*
 * Moves the local user off stage, tells both this controller's listeners and the self controller's
 * listeners, and then reports the new status.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus

internal fun StageRoomNodeController.handleSelfLeftStage(){
    self._stageStatus = StageStatus.OFF_STAGE
    this.emitEvent{
        it.onRequestedToLeaveStage(self)
    }
    selfController.emitEvent{
        it.onRequestedToLeaveStage(self)
    }
    this.emitEvent {
        it.onStageStatusUpdated(StageStatus.OFF_STAGE)
    }
}
