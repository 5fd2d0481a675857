/*
 * Moves the local participant onto the stage. It announces ON_STAGE first to stage listeners, then
 * to self-event listeners through selfController.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus

internal suspend fun StageRoomNodeController.startedPresenting() {
    // Set before both emits; unlike acceptance, no extra notice follows.
    self._stageStatus = StageStatus.ON_STAGE
    emitEvent(StartedPresentingStageStatusCallback(this))
    selfController.emitEvent(SelfStageStatusUpdatedCallback(this))
}
