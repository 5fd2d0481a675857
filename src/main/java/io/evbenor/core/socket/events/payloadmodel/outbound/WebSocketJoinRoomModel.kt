package io.evbenor.core.socket.events.payloadmodel.outbound

import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer
import kotlinx.serialization.Serializable

/**
 * The room node's answer to JOIN_ROOM: the other peers, the pending stage requests and the pinned
 * peer.
 */
@Serializable
data class WebSocketJoinRoomModel(
    val peers: List<WebSocketMeetingPeerUser>? = null,
    val requestToJoinPeersList: List<WebSocketWebinarStagePeer> = emptyList(),
    val pinnedPeerId: String? = null,
)
