/*
 * Describes a peer sent by the room node and turns it into a joined participant for the local
 * client. Optional fields that are missing decode to their defaults, so a peer with no stage
 * status reads as off stage. The companion's builder passes the peer's identity fields through
 * unchanged and adds the shared participant and host controllers and the local permissions. It
 * then copies the stage status onto the built object, because the constructor call does not take
 * it.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import io.evbenor.core.controllers.ParticipantController
import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.core.host.IHostController
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteSelfParticipant
import kotlinx.serialization.Serializable

/**
 * A peer as the room node describes it, when it joins, leaves or is listed on joining the room.
 */
@Serializable
data class WebSocketMeetingPeerUser(
    val id: String,
    val userId: String,
    val name: String,
    val picture: String? = null,
    val isHost: Boolean = false,
    val clientSpecificId: String? = null,
    val flags: ParticipantFlags = ParticipantFlags(),
    val presetName: String = "",
    val stageStatus: StageStatus = StageStatus.OFF_STAGE,
) {
    companion object {
        /**
         * Controls on the built participant are checked against the local participant's permissions.
         */
        fun fromWebSocketMeetingPeerUser(
            peer: WebSocketMeetingPeerUser,
            self: DyteSelfParticipant,
            participantController: ParticipantController,
            hostController: IHostController,
        ) = DyteJoinedMeetingParticipant(
            peer.id,
            peer.userId,
            peer.name,
            peer.picture,
            peer.isHost,
            peer.clientSpecificId,
            peer.flags,
            peer.presetName,
            participantController,
            hostController,
            self.selfPermissions,
        ).apply { _stageStatus = peer.stageStatus }
    }
}

/**
 * A leaving peer is decoded with the same fields as a joining one.
 */
typealias WebSocketPeerLeftModel = WebSocketMeetingPeerUser
