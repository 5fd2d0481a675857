/*
 * The stage states of a participant, with a mapping from the socket protocol's StageType.
 */
package io.evbenor.core.controllers

import socket.room.StageType

enum class StageStatus {
    OFF_STAGE,
    ON_STAGE,
    REQUESTED_TO_JOIN_STAGE,
    ACCEPTED_TO_JOIN_STAGE,
    REJECTED_TO_JOIN_STAGE;

    companion object {
        /**
         * The when is exhaustive, so any new StageType value fails to compile here until it is
         * mapped. APPROVED maps to ACCEPTED_TO_JOIN_STAGE.
         */
        fun fromStageType(stageType: StageType): StageStatus = when (stageType) {
            StageType.STAGE_TYPE_OFF_STAGE -> OFF_STAGE
            StageType.STAGE_TYPE_ON_STAGE -> ON_STAGE
            StageType.STAGE_TYPE_APPROVED_STAGE -> ACCEPTED_TO_JOIN_STAGE
            StageType.STAGE_TYPE_REQUESTED_STAGE -> REQUESTED_TO_JOIN_STAGE
            StageType.STAGE_TYPE_REJECTED_STAGE -> REJECTED_TO_JOIN_STAGE
        }
    }
}
