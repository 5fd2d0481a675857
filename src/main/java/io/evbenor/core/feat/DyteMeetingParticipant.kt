/*
 * Extends the base participant with a mutable stage status, which stage code sets, and with a
 * scope taken from the participant controller.
 */
package io.evbenor.core.feat

import io.evbenor.core.controllers.ParticipantController
import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.models.DyteParticipant

/**
 * A participant of a meeting: adds the stage status and the controller that knows the room.
 */
open class DyteMeetingParticipant(
    id: String,
    userId: String,
    name: String,
    picture: String?,
    isHost: Boolean,
    clientSpecificId: String?,
    flags: ParticipantFlags,
    presetName: String,
    internal val participantController: ParticipantController,
) : DyteParticipant(id, userId, name, picture, isHost, clientSpecificId, flags, presetName) {
    /**
     * Starts as OFF_STAGE. Internal code writes it, for example when a join request arrives or
     * presenting starts, and outside callers read it through stageStatus.
     */
    internal var _stageStatus = StageStatus.OFF_STAGE

    val stageStatus get() = _stageStatus

    /**
     * Goes to the controller on every access instead of storing a scope of its own.
     */
    internal val serialScope get() = participantController.serialScope
}
