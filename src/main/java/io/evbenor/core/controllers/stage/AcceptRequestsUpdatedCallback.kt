/*
 * Hands the controller's access request list, read when the callback runs rather than when it is
 * built, to a stage listener's requests-updated hook.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class AcceptRequestsUpdatedCallback(
    private val controller: StageRoomNodeController
) : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onStageRequestsUpdated(
            controller._accessRequests
        )
    }
}
