/*
 * Wraps a joined participant in this deprecated subclass, which passes every constructor argument
 * straight up to DyteJoinedMeetingParticipant and adds no new behaviour. The companion factory
 * rebuilds an instance from an existing participant's fields.
 */
package io.evbenor.core.models

import io.evbenor.core.controllers.ParticipantController
import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.core.host.IHostController
import io.evbenor.core.network.info.SelfPermissions

/**
 * This class is deprecated, use [DyteJoinedMeetingParticipant] instead
 */
@Deprecated("Use DyteJoinedMeetingParticipant")
open class DyteScreenShareMeetingParticipant(
    override val id: String,
    override val userId: String,
    override var name: String,
    override val picture: String?,
    private val isHost: Boolean,
    override val clientSpecificId: String?,
    override val flags: ParticipantFlags,
    override val presetName: String,
    participantController: ParticipantController,
    internal val _hostController: IHostController,
    internal val _selfPermissions: SelfPermissions,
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
    _hostController,
    _selfPermissions,
) {


    /**
     * Reads this class's own private isHost, which holds the same value passed up to the parent
     * constructor.
     */
    override fun isHost(): Boolean {
        return isHost
    }

    companion object {
        /**
         * Reads the host flag through isHost() because the parent keeps it private.
         */
        fun fromJoinedParticipant(participant: DyteJoinedMeetingParticipant): DyteScreenShareMeetingParticipant {
            return DyteScreenShareMeetingParticipant(
                participant.id,
                participant.userId,
                participant.name,
                participant.picture,
                participant.isHost(),
                participant.clientSpecificId,
                participant.flags,
                participant.presetName,
                participant.participantController,
                participant.hostController,
                participant.selfPermissions,
            ).apply {
                // Only the screen-share track is copied, so the new instance's _videoTrack stays
                // null until set elsewhere.
                _screenShareTrack = participant._screenShareTrack
            }
        }
    }
}
