/*
 * Runs stage access over a socket service. A listener decodes incoming room events to refresh the
 * pending access-request list and the local participant's stage status, while the suspend methods
 * encode and send requests, grants, denials, joins, leaves and kicks. setupEvents must run before
 * any of these events can reach the listener. Status changes for the local user are stored on
 * self, then announced to the self controller's listeners and to this controller's listeners. Join
 * and leave also tell internal listeners to connect or disconnect media.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.ParticipantController
import io.evbenor.core.controllers.SelfController
import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.core.host.IHostController
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.socket.socketservice.ISockratesSocketService
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import io.evbenor.core.socket.socketservice.SocketServiceUtils
import kotlinx.coroutines.CoroutineScope
import socket.livestreaming.DenyStageAccessRequest
import socket.livestreaming.GetStageRequestsResponse
import socket.livestreaming.GrantStageAccessRequest
import socket.livestreaming.LeaveStageRequest
import socket.room.PeerStatusUpdate

internal class StageSocketServiceController(
    val self: DyteSelfParticipant,
    private val socketService: ISockratesSocketService,
    scope: CoroutineScope,
    private val participantController: ParticipantController,
    private val selfController: SelfController,
    private val hostController: IHostController,
    private val internalEventsEmitter: EventEmitter<InternalEvents>,
) : BaseStageController(self, scope) {
    /**
     * One listener serves every subscription and picks its branch by comparing the event id with
     * the room event ids.
     */
    private val socketEventListener =
        object : SocketServiceEventListener {
            override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
                when (event) {
                    SocketServiceUtils.RoomEvent.GET_STAGE_REQUESTS.id -> {
                        payload?.let {
                            val event = GetStageRequestsResponse.ADAPTER.decode(it)
                            // The list is replaced by the server's snapshot rather than merged, so
                            // a request missing from the latest response disappears, and an empty
                            // response clears the list.
                            _accessRequests.clear()
                            _accessRequests.addAll(
                                event.stage_requests.map {
                                    // Each request carries only peer id, user id and display name,
                                    // so the other participant fields get fixed defaults, with all
                                    // three flags false and an empty string.
                                    DyteJoinedMeetingParticipant(
                                        it.peer_id,
                                        it.user_id,
                                        it.display_name,
                                        null,
                                        false,
                                        null,
                                        ParticipantFlags(false, false, false),
                                        "",
                                        participantController,
                                        hostController,
                                        self.selfPermissions
                                    )
                                }
                            )
                        }

                        // This runs even when the payload is null, so listeners then receive the
                        // unchanged list.
                        emitEvent { it.onStageRequestsUpdated(_accessRequests) }
                    }

                    SocketServiceUtils.RoomEvent.PEER_STAGE_STATUS_UPDATE.id -> {
                        payload?.let {
                            val event = PeerStatusUpdate.ADAPTER.decode(payload)
                            // Updates for other users are ignored, so only the local participant's
                            // status is changed here.
                            if (event.user_id == self.userId) {

                                // If stage_type is absent, nothing is stored or announced.
                                val newStatus = event.stage_type?.let { StageStatus.fromStageType(it) }
                                newStatus?.let {
                                    self._stageStatus = newStatus
                                    // The self controller's listeners are notified before this
                                    // controller's own listeners.
                                    selfController.emitEvent { selfControllerListener ->
                                        selfControllerListener.onStageStatusUpdated(
                                            newStatus
                                        )
                                    }
                                    emitEvent { it.onStageStatusUpdated(newStatus) }
                                }
                            }
                        } ?: DyteLogger.error("StageSocketServiceController::empty payload for PEER_STAGE_STATUS_UPDATE")
                    }
                }
            }
        }

    /**
     * This controller always reports an empty viewer list.
     */
    override val viewers: List<DyteJoinedMeetingParticipant>
        get() = listOf()

    override fun setupEvents() {
        socketService.subscribe(
            SocketServiceUtils.RoomEvent.REQUEST_STAGE_ACCESS.id,
            socketEventListener
        )
        socketService.subscribe(
            SocketServiceUtils.RoomEvent.PEER_STAGE_STATUS_UPDATE.id,
            socketEventListener
        )

        socketService.subscribe(
            SocketServiceUtils.RoomEvent.GET_STAGE_REQUESTS.id,
            socketEventListener
        )
    }

    /**
     * The status is set locally right after sending, without waiting for a server reply.
     */
    override suspend fun requestAccess() {
        socketService.send(
            SocketServiceUtils.RoomEvent.REQUEST_STAGE_ACCESS.id,
            null
        )
        self._stageStatus = StageStatus.REQUESTED_TO_JOIN_STAGE
    }

    override suspend fun denyAccess(id: String) {
        socketService.send(
            id = SocketServiceUtils.RoomEvent.DENY_STAGE_REQUEST.id,
            payload = DenyStageAccessRequest(listOf(id)).encode()
        )
    }

    /**
     * All user ids in the current request list go out in one message, so an empty list sends a
     * denial with no ids.
     */
    override suspend fun denyAccessAll() {
        val participantIds = _accessRequests.map { it.userId }
        socketService.send(
            id = SocketServiceUtils.RoomEvent.DENY_STAGE_REQUEST.id,
            payload = DenyStageAccessRequest(participantIds).encode()
        )
    }

    override suspend fun grantAccess(id: String) {
        socketService.send(
            id = SocketServiceUtils.RoomEvent.GRANT_STAGE_REQUEST.id,
            payload = GrantStageAccessRequest(listOf(id)).encode()
        )
    }

    /**
     * As with denyAccessAll, the ids are taken from the request list as it stands when this is
     * called.
     */
    override suspend fun grantAccessAll() {
        val ids = _accessRequests.map { it.userId }
        socketService.send(
            id = SocketServiceUtils.RoomEvent.GRANT_STAGE_REQUEST.id,
            payload = GrantStageAccessRequest(ids).encode()
        )
    }

    /**
     * ON_STAGE is set as soon as the message is sent, and media connection is requested only after
     * that.
     */
    override suspend fun join() {
        socketService.send(
            SocketServiceUtils.RoomEvent.JOIN_STAGE.id,
            null
        )
        self._stageStatus = StageStatus.ON_STAGE
        internalEventsEmitter.emitEvent {
            it.connectMedia()
        }
    }

    /**
     * Media is disconnected before the leave message is sent. The stage status is not changed
     * here, so it changes only when a status update for this user arrives.
     */
    override suspend fun leave() {
        internalEventsEmitter.emitEvent {
                it.disconnectMedia()
        }
        socketService.send(
            SocketServiceUtils.RoomEvent.LEAVE_STAGE.id,
            LeaveStageRequest(listOf(self.userId)).encode()
        )
    }

    /**
     * Removing another participant reuses the leave event with that participant's id instead of
     * the local user's id.
     */
    override suspend fun kick(id: String) {
        socketService.send(
            SocketServiceUtils.RoomEvent.LEAVE_STAGE.id,
            LeaveStageRequest(listOf(id)).encode()
        )
    }

    /**
     * No payload is sent, and the local status is left as it was, for example
     * REQUESTED_TO_JOIN_STAGE after requestAccess.
     */
    override suspend fun cancelRequestAccess() {
        socketService.send(
            SocketServiceUtils.RoomEvent.CANCEL_STAGE_REQUEST.id,
            null
        )
    }
}
