/*
 * Stage-listener callback that startedPresenting passes to emitEvent. Each listener gets
 * onStageStatusUpdated with the local participant's own status, never the status of another peer.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class StartedPresentingStageStatusCallback(private val controller: StageRoomNodeController) :
    (DyteStageEventListener) -> Unit {
    /**
     * Reads status at invocation; the shown caller sets ON_STAGE first.
     */
    override fun invoke(eventListener: DyteStageEventListener) {
        eventListener.onStageStatusUpdated(controller.self.stageStatus)
    }
}
