/*
 * Extension on StageRoomNodeController that runs when self's stage request is accepted. Stage
 * listeners and then self listeners get the new status, and stage listeners are then told through
 * onPresentRequestReceived.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus

internal suspend fun StageRoomNodeController.requestToJoinStageAccepted() {
    // Set first so both status callbacks read ACCEPTED_TO_JOIN_STAGE; the request notice follows.
    self._stageStatus = StageStatus.ACCEPTED_TO_JOIN_STAGE
    emitEvent(AcceptedStageStatusCallback(this))
    selfController.emitEvent(AcceptedSelfStageStatusCallback(this))
    emitEvent(PresentRequestReceivedCallback)
}
