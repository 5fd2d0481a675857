/*
 * init registers the peer event handlers, and each one runs in a coroutine on serialScope under a
 * lock on the joined list; onRoomJoined takes the same lock for the join reply. A joined peer is
 * added as a participant built with self and the shared host controller. A peer that leaves is
 * removed by id and its id is remembered. Pin events set pinnedPeerId. Video views are cached per
 * participant id and track kind.
 */
package io.evbenor.core.controllers

import io.evbenor.core.VideoView
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.host.IHostController
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.socket.IRoomNodeSocketService
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the other joined participants and the pinned peer current from the room join and the
 * socket's peer events, handled in order on serialScope.
 */
class ParticipantController(
    val serialScope: CoroutineScope,
    private val socket: IRoomNodeSocketService,
    private val hostController: IHostController,
) : InternalEvents {
    /**
     * Must be assigned before the first add() runs.
     */
    lateinit var self: DyteSelfParticipant
    private val joined = CopyOnWriteArrayList<DyteJoinedMeetingParticipant>()
    /**
     * A plain set, read and changed only while holding the joined lock.
     */
    private val leftIds = mutableSetOf<String>()
    private var pinnedPeerId: String? = null
    private val videoViews = ConcurrentHashMap<Pair<String, Boolean>, VideoView>()

    /**
     * Returns the live list, not a copy, so callers see later changes; its iterators are
     * snapshots.
     */
    val joinedParticipants: List<DyteJoinedMeetingParticipant>
        get() = joined

    /**
     * Recomputed on each read; only ON_STAGE participants are included.
     */
    val activeParticipants: List<DyteJoinedMeetingParticipant>
        get() = joined.filter { it.stageStatus == StageStatus.ON_STAGE }

    init {
        on(InboundMeetingEventType.WEB_SOCKET_PEER_JOINED) { add(it as WebSocketMeetingPeerUser) }
        // Example: if the join reply lists A and B but B's leave event was handled first, leftIds
        // holds B and onRoomJoined adds only A.
        on(InboundMeetingEventType.WEB_SOCKET_PEER_LEFT) { left ->
            val id = (left as WebSocketMeetingPeerUser).id
            leftIds.add(id)
            joined.removeIf { it.id == id }
        }
        on(InboundMeetingEventType.WEB_SOCKET_PEER_PINNED) { pinnedPeerId = (it as WebSocketWebinarStagePeer).id }
        on(InboundMeetingEventType.WEB_SOCKET_PEER_UNPINNED) { pinnedPeerId = null }
    }

    private fun on(type: InboundMeetingEventType, handle: (Any?) -> Unit) {
        socket.addMessageEventListener(type, object : SocketMessageEventListener {
            override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                // launch returns at once, so the socket listener does not wait for the handler.
                // The lock is still needed because onRoomJoined runs on another dispatcher.
                serialScope.launch { synchronized(joined) { handle(event.payload) } }
            }
        })
    }

    private fun add(peer: WebSocketMeetingPeerUser) {
        joined.add(WebSocketMeetingPeerUser.fromWebSocketMeetingPeerUser(peer, self, this, hostController))
    }

    /**
     * Peer events may have been handled before the join reply gets here, so the reply only adds
     * the peers that are not yet listed and have not left since.
     */
    override fun onRoomJoined(webSocketJoinRoomModel: WebSocketJoinRoomModel) = synchronized(joined) {
        // Null peers adds nothing, yet pinnedPeerId is still overwritten. leftIds is never
        // cleared, so a peer id that left is never added from a join reply.
        webSocketJoinRoomModel.peers?.filter { peer -> peer.id !in leftIds && joined.none { it.id == peer.id } }?.forEach(::add)
        pinnedPeerId = webSocketJoinRoomModel.pinnedPeerId
    }

    /**
     * Searches joined participants first and then self, so self can be the pinned participant.
     */
    fun getPinnedParticipant(): DyteJoinedMeetingParticipant? = (joined + self).firstOrNull { it.id == pinnedPeerId }

    fun getVideoView(participant: DyteJoinedMeetingParticipant): VideoView? =
        videoViews.getOrPut(participant.id to false) { VideoView(participant, false) }

    fun getScreenShareView(participant: DyteJoinedMeetingParticipant): VideoView =
        videoViews.getOrPut(participant.id to true) { VideoView(participant, true) }
}
