/*
 * init fills the meta from the participant info and room data, and picks permissions by token
 * kind. It then connects the room-node and hive sockets and builds the participant, self, stage,
 * recording and chat controllers, all sharing serialScope, one HostController and internalEvents.
 * Finally it sends JOIN_ROOM and hands the reply to every internalEvents listener. The lateinit
 * properties stay unset until init has assigned them, and reading one earlier throws
 * UninitializedPropertyAccessException.
 */
package io.evbenor.core.controllers

import io.evbenor.core.chat.RoomNodeChatController
import io.evbenor.core.chat.channel.ChatChannelController
import io.evbenor.core.controllers.stage.BaseStageController
import io.evbenor.core.controllers.stage.StageRoomNodeController
import io.evbenor.core.controllers.stage.StageSocketServiceController
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.feat.DyteChat
import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.core.host.HostController
import io.evbenor.core.models.DyteMeetingType
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.network.ApiClient
import io.evbenor.core.network.info.SelfPermissions
import io.evbenor.core.socket.RoomNodeSocketService
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import io.evbenor.core.socket.socketservice.SockratesSocketService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import java.time.Instant

/**
 * Joins one participant to a meeting: init() sets up every controller from the server's answers,
 * connects both sockets and joins the room. Call it off the serial scope's thread.
 */
class ControllerContainer(meetingInfo: MeetingInfo) : IControllerContainer {
    override val platformUtilsProvider = PlatformUtilsProvider

    /**
     * limitedParallelism(1) runs the coroutines launched here one at a time; SupervisorJob keeps
     * one failed child from cancelling the others.
     */
    private val serialScope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))
    private val apiClient = ApiClient(meetingInfo)
    private val metaController = MetaController(meetingInfo, this)
    /**
     * ParticipantController, the stage controller and the room-node recording controller are
     * registered here and receive onRoomJoined.
     */
    internal val internalEvents = EventEmitter<InternalEvents>()

    val meta: IMetaController = metaController
    lateinit var self: DyteSelfParticipant
    lateinit var participants: ParticipantController
    lateinit var selfController: SelfController
    lateinit var stage: BaseStageController
    lateinit var recording: IRecordingController
    lateinit var chat: DyteChat

    suspend fun init() {
        metaController.init()
        val participantInfo = apiClient.getParticipantInfo()
        metaController.setParticipantInfo(participantInfo)
        // v2 tokens take permissions from the preset inside the participant info; v1 makes a
        // separate request for the user preset.
        val permissions = if (metaController.isV2AuthToken()) {
            SelfPermissions.getParticipantPermissionsFromV2(participantInfo.presetInfo)
        } else {
            SelfPermissions.getParticipantPermissionsFromV1(apiClient.getUserPreset())
        }
        val room = apiClient.getRoomNodeData()
        metaController.setIsHive(room.useHive)
        metaController.setRoomUuid(room.roomUuid)
        metaController.setMeetingTitle(room.title)
        metaController.setMeetingStartedTimestamp(room.startedAt)
        // Instant.parse expects an ISO-8601 instant; any other startedAt format throws and aborts
        // init.
        metaController.setMeetingStartedTime(Instant.parse(room.startedAt).toEpochMilli())

        // The peerId is appended as a query parameter to both socket URLs, and both sockets are
        // connected before any controller is built.
        val roomSocket = RoomNodeSocketService(apiClient.getClient(), "${room.roomNodeUrl}?peerId=${meta.peerId}")
        roomSocket.connect()
        val hiveSocket = SockratesSocketService(apiClient.getClient(), "${room.socketServiceUrl}?peerId=${meta.peerId}")
        hiveSocket.connect()

        // One HostController is shared by participants, self and the stage controller.
        val hostController = HostController(roomSocket)
        participants = ParticipantController(serialScope, roomSocket, hostController)
        self = DyteSelfParticipant(
            meta.peerId,
            participantInfo.id,
            participantInfo.name,
            null,
            permissions.canDoParticipantHostControls(),
            null,
            ParticipantFlags(permissions.miscellaneous.isRecorder, permissions.miscellaneous.isHiddenParticipant),
            participantInfo.presetInfo.name,
            participants,
            hostController,
            permissions,
        )
        // add() passes self into every new participant, so it is assigned right after self is
        // built.
        participants.self = self
        selfController = SelfController()
        internalEvents.addListener(participants)

        // useHive routes stage and recording through the hive socket; otherwise both use the room
        // node, and room-node recording also listens on internalEvents.
        if (room.useHive) {
            stage = StageSocketServiceController(self, hiveSocket, serialScope, participants, selfController, hostController, internalEvents)
            recording = RecordingSocketServiceController(apiClient, permissions.canRecord(), hiveSocket, serialScope).also { it.init() }
        } else {
            stage = StageRoomNodeController(self, participants, hostController, selfController, permissions, roomSocket, serialScope)
            recording = RecordingRoomNodeController(apiClient, permissions.canRecord(), roomSocket, serialScope).also {
                it.init()
                internalEvents.addListener(it)
            }
        }
        // setupEvents runs before the stage controller is registered, and everything is registered
        // before JOIN_ROOM, so the join reply reaches every listener.
        stage.setupEvents()
        internalEvents.addListener(stage)

        val chatController = RoomNodeChatController(apiClient, roomSocket)
        // Channels exist only in CHAT meetings; otherwise DyteChat gets null.
        val channels = if (meta.getMeetingType() == DyteMeetingType.CHAT) ChatChannelController(roomSocket, chatController) else null
        chat = DyteChat(chatController, channels, serialScope)

        // JOIN_ROOM is sent last. Its reply is decoded as WebSocketJoinRoomModel, and a null reply
        // makes !! throw.
        val joinRoom = Json.decodeFromJsonElement<WebSocketJoinRoomModel>(roomSocket.sendMessage(OutboundMeetingEventType.JOIN_ROOM, null)!!)
        // Listeners run on the IO dispatcher, not on serialScope; ParticipantController takes the
        // same lock here as its peer handlers do.
        withContext(Dispatchers.IO) {
            internalEvents.emitEvent { it.onRoomJoined(joinRoom) }
        }
    }
}
