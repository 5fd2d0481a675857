/*
 * Callbacks about the local participant's stage status and about requests to leave the stage. Both
 * default to doing nothing.
 */
package io.evbenor.core.listeners

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.models.DyteJoinedMeetingParticipant

interface DyteSelfEventsListener {
    fun onStageStatusUpdated(stageStatus: StageStatus) {}

    fun onRequestedToLeaveStage(participant: DyteJoinedMeetingParticipant) {}
}
