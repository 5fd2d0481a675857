/*
 * Tracks which peers in a room-node meeting carry the recorder flag and turns that set's changes
 * into recording started and stopped signals. Peer lists from room join and peer-joined socket
 * events both pass through updateRecordingParticipant, while peer-left events remove ids, all
 * inside coroutines on the shared scope. The first recorder added fires onRecordingPeerJoined, and
 * removing the last one fires onRecordingPeerLeft. setupEvents must run for the join and leave
 * listeners to exist.
 */
package io.evbenor.core.controllers

import io.evbenor.core.events.InternalEvents
import io.evbenor.core.network.ApiClient
import io.evbenor.core.socket.RoomNodeSocketService
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RecordingRoomNodeController(
    apiClient: ApiClient,
    canRecord: Boolean,
    private val socket: RoomNodeSocketService,
    scope: CoroutineScope
) : RecordingController(apiClient, canRecord, scope), InternalEvents {
    /**
     * Ids of peers seen with flags.recorder set; its size going from 0 to 1 and back to 0 marks
     * start and stop, so ids must be unique.
     */
    private var recordingPeerIds = mutableSetOf<String>()

    override fun setupEvents() {
        socket.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_PEER_JOINED,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        // The cast assumes every peer-joined payload is a
                        // WebSocketMeetingPeerUser; any other type throws inside the launched
                        // coroutine.
                        val peer = event.payload as WebSocketMeetingPeerUser
                        updateRecordingParticipant(peer)
                    }
                }
            }
        )

        socket.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_PEER_LEFT,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        val peer = event.payload as WebSocketMeetingPeerUser
                        // Recording is considered stopped once the last recorder peer leaves
                        if (recordingPeerIds.remove(peer.id) && recordingPeerIds.isEmpty()) {
                            onRecordingPeerLeft()
                        }
                    }
                }
            }
        )
    }

    private fun updateRecordingParticipant(peer: WebSocketMeetingPeerUser) {
        // The contains check stops a peer reported twice from being counted twice. For example,
        // recorder A joins and the size becomes 1, so the callback fires; recorder B joins and the
        // size becomes 2, with no callback; A leaves, B remains; B leaves, the set is empty, and
        // the left callback fires.
        if (peer.flags.recorder && !recordingPeerIds.contains(peer.id)) {
            recordingPeerIds.add(peer.id)
            if (recordingPeerIds.size == 1) {
                onRecordingPeerJoined()
            }
        }
    }

    override fun onRoomJoined(webSocketJoinRoomModel: WebSocketJoinRoomModel) {
        // The supertype is named explicitly so that InternalEvents' implementation runs before the
        // existing peers are scanned.
        super<InternalEvents>.onRoomJoined(webSocketJoinRoomModel)
        scope.launch {
            // A null peers list adds nothing.
            webSocketJoinRoomModel.peers?.forEach { peer -> updateRecordingParticipant(peer) }
        }
    }
}
