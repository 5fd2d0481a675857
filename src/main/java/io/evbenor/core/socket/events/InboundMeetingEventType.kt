/*
 * Lists the events the room node can push and pairs each with the serializer RoomNodeSocketService
 * uses to decode its payload. An event name must match the frame's event string exactly.
 */
package io.evbenor.core.socket.events

import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarRequestToJoinPeerAdded
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer
import kotlinx.serialization.KSerializer

/**
 * Events the room node pushes, each with the model its payload decodes into (null: no payload).
 */
enum class InboundMeetingEventType(val payloadSerializer: KSerializer<*>? = null) {
    /**
     * Join and leave both carry the peer user model.
     */
    WEB_SOCKET_PEER_JOINED(WebSocketMeetingPeerUser.serializer()),
    WEB_SOCKET_PEER_LEFT(WebSocketMeetingPeerUser.serializer()),
    WEB_SOCKET_PEER_PINNED(WebSocketWebinarStagePeer.serializer()),
    /**
     * No serializer, so a frame of this type must arrive without a payload; a payload makes
     * decoding throw.
     */
    WEB_SOCKET_PEER_UNPINNED,
    /**
     * requestToJoinStagePeerAdded casts to this payload model to read the requesting peer's id.
     */
    WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED(WebSocketWebinarRequestToJoinPeerAdded.serializer()),
    WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN(WebSocketWebinarStagePeer.serializer()),
    WEB_SOCKET_PEER_STARTED_PRESENTING(WebSocketWebinarStagePeer.serializer()),
    WEB_SOCKET_PEER_STOPPED_PRESENTING(WebSocketWebinarStagePeer.serializer()),
    WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE(WebSocketWebinarStagePeer.serializer()),
    WEB_SOCKET_PEER_REMOVED_FROM_STAGE(WebSocketWebinarStagePeer.serializer()),
    WEB_SOCKET_PEER_ADDED_TO_STAGE(WebSocketWebinarStagePeer.serializer()),
    /**
     * These stage events have no serializer, so a listener sees a null payload for them.
     */
    WEB_SOCKET_REQUEST_TO_JOIN_STAGE_REJECTED,
    WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED,
    WEB_SOCKET_STARTED_PRESENTING,
    WEB_SOCKET_REMOVED_FROM_STAGE,
    /**
     * Decodes straight into the public DyteChatMessage, so the chat model doubles as the wire
     * format.
     */
    WEB_SOCKET_CHAT_MESSAGE(DyteChatMessage.serializer()),
}
