package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus

internal suspend fun StageRoomNodeController.setupEvents11OnMessageEvent2() {
    // Set before both emits; unlike acceptance, no extra notice follows.
    self._stageStatus = StageStatus.ON_STAGE
    emitEvent(StageRoomNodeControllerSetupEvents11OnMessageEvent21(this))
    selfController.emitEvent(StageRoomNodeControllerSetupEvents11OnMessageEvent22(this))
}
