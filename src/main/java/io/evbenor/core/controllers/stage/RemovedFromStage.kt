/*
 * Extension on StageRoomNodeController that handles self being taken off stage. Stage and self
 * listeners both get the new status, and stage listeners also get onRemovedFromStage.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus

internal suspend fun StageRoomNodeController.removedFromStage() {
    // Set before the emits so both status callbacks read OFF_STAGE; the removal notice follows.
    self._stageStatus = StageStatus.OFF_STAGE
    emitEvent(RemovedStageStatusCallback(this))
    selfController.emitEvent(RemovedSelfStageStatusCallback(this))
    emitEvent(RemovedFromStageCallback)
}
