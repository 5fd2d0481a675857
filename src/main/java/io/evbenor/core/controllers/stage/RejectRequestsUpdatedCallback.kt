/*
 * Hands the controller's access request list, read when invoked, to a stage listener's
 * requests-updated hook; the reject handler emits it after each handled rejection.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class RejectRequestsUpdatedCallback(
    private val controller: StageRoomNodeController
) : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onStageRequestsUpdated(
            controller._accessRequests
        )
    }
}
