package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus

internal suspend fun StageRoomNodeController.setupEvents10OnMessageEvent2() {
    // Set first so both status callbacks read ACCEPTED_TO_JOIN_STAGE; the request notice follows.
    self._stageStatus = StageStatus.ACCEPTED_TO_JOIN_STAGE
    emitEvent(StageRoomNodeControllerSetupEvents10OnMessageEvent21(this))
    selfController.emitEvent(StageRoomNodeControllerSetupEvents10OnMessageEvent22(this))
    emitEvent(StageRoomNodeControllerSetupEvents10OnMessageEvent23)
}
