/*
 * Internal hooks for joining a room and for media. Each defaults to a no-op, so implementers
 * override only the ones they use.
 */
package io.evbenor.core.events

import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel

interface InternalEvents {
    fun onRoomJoined(webSocketJoinRoomModel: WebSocketJoinRoomModel) {}

    fun connectMedia() {}

    fun disconnectMedia() {}
}
