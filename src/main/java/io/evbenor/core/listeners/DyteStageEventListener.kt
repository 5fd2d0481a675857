/*
 * Stage callbacks with no-op defaults. They cover the local status, the full list of pending join
 * requests, and per-participant changes such as requests added, withdrawn or rejected and
 * presenting started or stopped.
 */
package io.evbenor.core.listeners

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.models.DyteJoinedMeetingParticipant

interface DyteStageEventListener {
    /**
     * startedPresenting calls this with the local participant's status.
     */
    fun onStageStatusUpdated(stageStatus: StageStatus) {}

    /**
     * Gets the controller's whole request list, as RoomJoinedRequestsUpdatedCallback passes it,
     * not only the change.
     */
    fun onStageRequestsUpdated(accessRequests: List<DyteJoinedMeetingParticipant>) {}

    fun onPresentRequestAdded(participant: DyteJoinedMeetingParticipant) {}

    fun onPresentRequestWithdrawn(participant: DyteJoinedMeetingParticipant) {}

    fun onPresentRequestClosed(participant: DyteJoinedMeetingParticipant) {}

    fun onPresentRequestRejected(participant: DyteJoinedMeetingParticipant) {}

    fun onPresentRequestReceived() {}

    fun onParticipantStartedPresenting(participant: DyteJoinedMeetingParticipant) {}

    fun onParticipantStoppedPresenting(participant: DyteJoinedMeetingParticipant) {}

    fun onParticipantRemovedFromStage(participant: DyteJoinedMeetingParticipant) {}

    fun onRequestedToLeaveStage(participant: DyteJoinedMeetingParticipant) {}

    fun onRemovedFromStage() {}
}
