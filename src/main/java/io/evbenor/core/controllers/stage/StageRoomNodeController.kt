/*
 * Runs the stage flow for presenting over a room-node socket. Inbound socket events are routed to
 * handler calls, and local actions (requesting, joining, leaving, kicking, granting and denying)
 * become outbound socket messages. Each status change is reported to listeners. Pending stage
 * requests live in the inherited _accessRequests list: onRoomJoined rebuilds it from the room
 * snapshot, and the inbound handlers keep it current after that. setupEvents must have run before
 * server events are expected, because every reaction to the server goes through the listeners it
 * registers.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.ParticipantController
import io.evbenor.core.controllers.SelfController
import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.host.IHostController
import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.network.info.SelfPermissions
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.socket.IRoomNodeSocketService
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

/**
 * The self participant's stage status is kept in self._stageStatus. Changes to it are reported
 * both to stage listeners through emitEvent and to self listeners through selfController, so both
 * audiences see the same transition.
 */
internal class StageRoomNodeController(
    val self: DyteSelfParticipant,
    val participantController: ParticipantController,
    val hostController: IHostController,
    val selfController: SelfController,
    private val permissions: SelfPermissions,
    private val socketController: IRoomNodeSocketService,
    scope: CoroutineScope
) : BaseStageController(self, scope) {
    /**
     * Computed on every read as the joined participants that are not active. For example, joined
     * A, B and C with active B gives viewers A and C. The active list is turned into a set so each
     * membership check is a hash lookup rather than a list scan.
     */
    override val viewers: List<DyteJoinedMeetingParticipant>
        get() = participantController.joinedParticipants.minus(participantController.activeParticipants.toSet())

    // Follow a join or a leave, which can change the pending requests, with the list as it stands.
    private val joinResetEvent: (DyteStageEventListener) -> Unit = { it.onStageRequestsUpdated(_accessRequests) }
    private val leaveResetEvent: (DyteStageEventListener) -> Unit = { it.onStageRequestsUpdated(_accessRequests) }

    /**
     * Registers one listener per inbound event type, so each type reaches exactly one handler from
     * this controller.
     */
    override fun setupEvents() {
        socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    // launch returns at once, so onMessageEvent finishes without waiting for the
                    // handler. Handlers for separate events can therefore run concurrently in
                    // scope, and all listeners below follow the same pattern.
                    scope.launch {
                        requestToJoinStagePeerAdded(event)
                    }
                }
            }
        )
        socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        handlePresentRequestWithdrawn(event)
                    }
                }
            }
        )
        socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_PEER_STARTED_PRESENTING,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        handleParticipantStartedPresenting(event)
                    }
                }
            }
        )
        socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_PEER_STOPPED_PRESENTING,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        handleLeftPeer(event)
                    }
                }
            }
        )
        socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        handleRejectedPeer(event)
                    }
                }
            }
        )
        socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_PEER_REMOVED_FROM_STAGE,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        handleRemovedPeer(event)
                    }
                }
            }
        )
        socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_PEER_ADDED_TO_STAGE,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        handleAcceptedPeer(event)
                    }
                }
            }
        )
        socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_REJECTED,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        // A fresh handler object is built for each event and invoked right away.
                        // It receives the controller but not the event.
                        RejectToJoinStageHandler(this@StageRoomNodeController)()
                    }
                }
            }
        )
        socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_PEER_LEFT,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        // Unlike the handler above, this handler gets the event as well as the
                        // controller, so it can tell which peer left.
                        PendingRequestLeftHandler(event, this@StageRoomNodeController)()
                    }
                }
            }
        )
        socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        // Only the event type matters for these self-directed events, so the event
                        // object is not passed on.
                        requestToJoinStageAccepted()
                    }
                }
            }
        )
        socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_STARTED_PRESENTING,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        startedPresenting()
                    }
                }
            }
        )
        socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_REMOVED_FROM_STAGE,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        removedFromStage()
                    }
                }
            }
        )
        socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_PEER_JOINED,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        handlePresentRequest(event)
                    }
                }
            }
        )
    }

    /**
     * runBlocking on the scope's context makes the call wait until the requests are rebuilt and
     * listeners notified, so callers find a consistent list once it returns. The calling thread is
     * blocked in the meantime.
     */
    override fun onRoomJoined(webSocketJoinRoomModel: WebSocketJoinRoomModel) = runBlocking(scope.coroutineContext) {
        super.onRoomJoined(webSocketJoinRoomModel)

        // Rebuild the pending stage requests from the peers already waiting in the room
        _accessRequests.clear()
        val waitingPeers = ArrayList<DyteJoinedMeetingParticipant>()
        // A waiting peer is matched by id against the joined participants, and peers with no match
        // are skipped. For example, waiting ids A and B with only A joined leaves a single
        // request, A, whose status becomes REQUESTED_TO_JOIN_STAGE.
        webSocketJoinRoomModel.requestToJoinPeersList.forEach { waitingPeer ->
            participantController.joinedParticipants.firstOrNull { it.id == waitingPeer.id }?.let {
                it._stageStatus = StageStatus.REQUESTED_TO_JOIN_STAGE
                waitingPeers.add(it)
            }
        }
        // The clear above ensures requests from an earlier room snapshot do not survive a rejoin.
        _accessRequests.addAll(waitingPeers)

        emitEvent(RoomJoinedRequestsUpdatedCallback(this@StageRoomNodeController))
    }

    /**
     * This is the only method here that sends through sendMessageAsync. The local status is set to
     * requested right after handing over the message, without waiting for any reply from the
     * server.
     */
    override suspend fun requestAccess() {
        socketController.sendMessageAsync(OutboundMeetingEventType.REQUEST_TO_JOIN_STAGE, JsonPrimitive("REQUEST_TO_PRESENT"))
        self._stageStatus = StageStatus.REQUESTED_TO_JOIN_STAGE
        emitEvent(StageStatusUpdatedCallback(this))
        selfController.emitEvent(SelfStageStatusUpdatedCallback(this))
    }

    /**
     * The status is set to OFF_STAGE only after sendMessage returns. If sending throws, the status
     * and the listeners are left unchanged.
     */
    override suspend fun cancelRequestAccess() {
        socketController.sendMessage(OutboundMeetingEventType.WITHDRAW_REQUEST_TO_JOIN_STAGE, null)
        self._stageStatus = StageStatus.OFF_STAGE
        emitEvent(StageStatusUpdatedCallback(this))
        selfController.emitEvent(SelfStageStatusUpdatedCallback(this))
    }

    override suspend fun join() {
        // Joining goes ahead if self may produce video or audio, or has already been accepted or
        // is on stage. For example, both permissions not ALLOWED with status
        // REQUESTED_TO_JOIN_STAGE sends nothing and notifies no one. The status itself is not
        // changed by this method.
        if (permissions.media.video.permission == DyteMediaPermission.ALLOWED || permissions.media.audioPermission == DyteMediaPermission.ALLOWED || self._stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE || self._stageStatus == StageStatus.ON_STAGE) {
            socketController.sendMessage(OutboundMeetingEventType.START_PRESENTING, null)
            emitEvent(JoinStageStatusCallback(this))
            selfController.emitEvent(SelfStageStatusUpdatedCallback(this))
            emitEvent(joinResetEvent)
        }
    }

    /**
     * Here the order is reversed: OFF_STAGE is set before STOP_PRESENTING is sent. If sending
     * throws, self already reads as off stage, but no listener has been told.
     */
    override suspend fun leave() {
        self._stageStatus = StageStatus.OFF_STAGE
        socketController.sendMessage(OutboundMeetingEventType.STOP_PRESENTING, null)
        emitEvent(StageStatusUpdatedCallback(this))
        selfController.emitEvent(SelfStageStatusUpdatedCallback(this))
        emitEvent(leaveResetEvent)
    }

    /**
     * Sends the peer id together with a moderator removal type. This method changes no local state
     * itself.
     */
    override suspend fun kick(id: String) {
        socketController.sendMessage(OutboundMeetingEventType.REMOVE_PEER_FROM_STAGE, buildJsonObject {
            put("id", JsonPrimitive(id))
            put("type", JsonPrimitive("REQUESTED_BY_MODERATOR"))
        })
    }

    /**
     * When the host lacks canAcceptRequests, the error is logged and UnsupportedOperationException
     * is thrown before anything is sent.
     */
    override suspend fun grantAccess(id: String) {
        if (!permissions.host.canAcceptRequests) {
            DyteLogger.error("DyteWebinar::unauthorized_acceptRequest")
            throw UnsupportedOperationException("not allowed to accept webinar requests")
        }

        // The accept payload is an array even for a single peer, and each entry grants both audio
        // and video.
        socketController.sendMessage(
            OutboundMeetingEventType.ACCEPT_PRESENTING_REQUEST,
            buildJsonArray {
                addJsonObject {
                    put("id", JsonPrimitive(id))
                    put("canProduceAudio", JsonPrimitive("ALLOWED"))
                    put("canProduceVideo", JsonPrimitive("ALLOWED"))
                }
            }
        )
    }

    /**
     * All pending requests are accepted in one message. With no pending requests, an empty array
     * is still sent. _accessRequests is not modified here.
     */
    override suspend fun grantAccessAll() {
        if (!permissions.host.canAcceptRequests) {
            DyteLogger.error("DyteWebinar::unauthorized_acceptRequest")
            throw UnsupportedOperationException("not allowed to accept webinar requests")
        }

        socketController.sendMessage(
            OutboundMeetingEventType.ACCEPT_PRESENTING_REQUEST,
            buildJsonArray {
                _accessRequests.forEach {
                    addJsonObject {
                        put("id", JsonPrimitive(it.id))
                        put("canProduceAudio", JsonPrimitive("ALLOWED"))
                        put("canProduceVideo", JsonPrimitive("ALLOWED"))
                    }
                }
            }
        )
    }

    /**
     * Unlike the accept, the reject payload is a single object. Denying several peers therefore
     * takes one message each, as denyAccessAll does.
     */
    override suspend fun denyAccess(id: String) {
        if (!permissions.host.canAcceptRequests) {
            DyteLogger.error("DyteWebinar::unauthorized_rejectRequest")
            throw UnsupportedOperationException("not allowed to reject webinar requests")
        }
        socketController.sendMessage(
            OutboundMeetingEventType.REJECT_PRESENTING_REQUEST,
            buildJsonObject {
                put("id", JsonPrimitive(id))
            }
        )
    }

    override suspend fun denyAccessAll() {
        if (!permissions.host.canAcceptRequests) {
            DyteLogger.error("DyteWebinar::unauthorized_rejectRequest")
            throw UnsupportedOperationException("not allowed to reject webinar requests")
        }

        // map copies the ids into a new list before any send. The loop then walks this snapshot
        // even if handlers change _accessRequests while a send is suspended. An empty list sends
        // nothing.
        _accessRequests.map { it.id }.forEach { id ->
            socketController.sendMessage(
                OutboundMeetingEventType.REJECT_PRESENTING_REQUEST,
                buildJsonObject {
                    put("id", JsonPrimitive(id))
                }
            )
        }
    }
}
