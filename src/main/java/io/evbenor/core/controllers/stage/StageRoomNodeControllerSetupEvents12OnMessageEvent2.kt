package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus

internal suspend fun StageRoomNodeController.setupEvents12OnMessageEvent2() {
    // Set before the emits so both status callbacks read OFF_STAGE; the removal notice follows.
    self._stageStatus = StageStatus.OFF_STAGE
    emitEvent(StageRoomNodeControllerSetupEvents12OnMessageEvent21(this))
    selfController.emitEvent(StageRoomNodeControllerSetupEvents12OnMessageEvent22(this))
    emitEvent(StageRoomNodeControllerSetupEvents12OnMessageEvent23)
}
