package io.evbenor.core.models

import io.evbenor.core.controllers.ParticipantController
import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.core.host.IHostController
import io.evbenor.core.network.info.SelfPermissions

/**
 * The local participant: its stage status and permissions drive the stage and host controls.
 */
class DyteSelfParticipant(
    id: String,
    userId: String,
    name: String,
    picture: String?,
    isHost: Boolean,
    clientSpecificId: String?,
    flags: ParticipantFlags,
    presetName: String,
    participantController: ParticipantController,
    hostController: IHostController,
    selfPermissions: SelfPermissions,
) : DyteJoinedMeetingParticipant(
    id,
    userId,
    name,
    picture,
    isHost,
    clientSpecificId,
    flags,
    presetName,
    participantController,
    hostController,
    selfPermissions,
)
