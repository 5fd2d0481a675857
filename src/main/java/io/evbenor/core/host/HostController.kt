/*
 * Turns host actions into room-node socket messages. Each method sends its event type with the
 * target peer's id, and unpinPeer sends no id.
 */
package io.evbenor.core.host

import io.evbenor.core.socket.IRoomNodeSocketService
import io.evbenor.core.socket.events.OutboundMeetingEventType
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Sends each host control to the room node, which applies it to the peer with that id.
 */
class HostController(private val socket: IRoomNodeSocketService) : IHostController {
    override suspend fun muteAudio(id: String) = send(OutboundMeetingEventType.MUTE_AUDIO, id)

    override suspend fun muteVideo(id: String) = send(OutboundMeetingEventType.MUTE_VIDEO, id)

    override suspend fun pinPeer(id: String) = send(OutboundMeetingEventType.PIN_PEER, id)

    override suspend fun unpinPeer() = send(OutboundMeetingEventType.UNPIN_PEER, null)

    override suspend fun kickPeer(id: String) = send(OutboundMeetingEventType.KICK_PEER, id)

    /**
     * sendMessage waits for the room node's reply, so every host action suspends until the server
     * answers and throws if the reply carries an error.
     */
    private suspend fun send(type: OutboundMeetingEventType, id: String?) {
        // With an id, the payload is {"id": id}, so kickPeer("p1") sends KICK_PEER with
        // {"id":"p1"}. With null, the payload is null, and the socket service writes that as JSON
        // null.
        socket.sendMessage(type, id?.let { buildJsonObject { put("id", JsonPrimitive(it)) } })
    }
}
