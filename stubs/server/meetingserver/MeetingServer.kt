// Stand-in for the meeting service that the SDK talks to: its REST API, the room-node JSON socket and the
// socket-service protobuf socket, for one meeting, with all state in memory. Callers are told apart by their
// bearer token, whose payload the caller writes (sign-in is not rebuilt). Test scope only.
package meetingserver

import io.evbenor.core.chat.models.ChatChannel
import io.evbenor.core.chat.models.ChatChannelUpdateParams
import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.core.network.info.MeetingSessionInfo
import io.evbenor.core.network.info.ParticipantInfo
import io.evbenor.core.network.info.RecordingInfo
import io.evbenor.core.network.models.IceServer
import io.evbenor.core.network.models.IceServersWrapper
import io.evbenor.core.network.models.IpDetailsResponsePayload
import io.evbenor.core.network.models.MultiplePluginResponse
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.PluginAuthResponse
import io.evbenor.core.network.models.PluginConfigResponse
import io.evbenor.core.network.models.PluginResponse
import io.evbenor.core.network.models.UserPreset
import io.evbenor.core.network.models.UserPresetData
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.UserPresetPermissions
import io.evbenor.core.observability.PostDyteLogs
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.InboundMeetingEventType.*
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType.*
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import io.evbenor.core.socket.socketservice.SocketServiceUtils.MediaEvent
import io.evbenor.core.socket.socketservice.SocketServiceUtils.RoomEvent
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.origin
import io.ktor.server.request.receive
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import media.edge.RecordingStartedBroadcastResponse
import media.edge.RecordingStoppedBroadcastResponse
import okio.ByteString
import okio.ByteString.Companion.toByteString
import socket.frame.SocketServiceFrame
import socket.livestreaming.DenyStageAccessRequest
import socket.livestreaming.GetStageRequestsResponse
import socket.livestreaming.GrantStageAccessRequest
import socket.livestreaming.LeaveStageRequest
import socket.livestreaming.StageRequest
import socket.room.PeerStatusUpdate
import socket.room.StageType
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** What a caller writes into its token's payload; meetingId marks a v2 token. */
@Serializable
data class TokenClaims(
    val userId: String,
    val name: String,
    val organizationId: String,
    val presetName: String,
    val meetingId: String? = null,
)

class MeetingServer(
    private val title: String,
    private val startedAt: String,
    private val roomUuid: String,
    private val useHive: Boolean,
    private val presets: Map<String, ParticipantPreset>,
    private val iceServers: List<String> = listOf("stun:127.0.0.1:3478"),
    private val plugins: Map<String, String> = emptyMap(),
) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val lock = Mutex()
    private val users = ConcurrentHashMap<String, TokenClaims>()
    private val peers = LinkedHashMap<String, WebSocketMeetingPeerUser>()
    private val roomSessions = HashMap<String, WebSocketSession>()
    private val peerIps = ConcurrentHashMap<String, String>()
    private var pinnedPeerId: String? = null
    private val channels = LinkedHashMap<String, ChatChannel>()
    private val files = ConcurrentHashMap<String, ByteArray>()
    private var recordingId: String? = null
    private var liveStreamUrl: String? = null
    private val hiveSessions = HashSet<WebSocketSession>()
    private val stageRequests = LinkedHashMap<String, StageRequest>()

    /** Each peer's muted media ("audio", "video"), as host controls left them. */
    val muted = ConcurrentHashMap<String, MutableSet<String>>()
    val uploadedLogs = mutableListOf<String>()
    lateinit var baseUrl: String

    private val server = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
        install(WebSockets)
        routing {
            get("/room") {
                caller()
                val ws = baseUrl.replace("http", "ws")
                respondJson(MeetingSessionInfo(roomUuid, title, startedAt, useHive, "$ws/room", "$ws/socket"))
            }
            get("/participant") {
                val claims = caller()
                respondJson(ParticipantInfo(claims.userId, claims.name, claims.organizationId, presets.getValue(claims.presetName)))
            }
            get("/preset") { respondJson(v1Preset(presets.getValue(caller().presetName))) }
            get("/ice-servers") { caller(); respondJson(IceServersWrapper(iceServers.map { IceServer(it) })) }
            post("/recordings") {
                caller()
                lock.withLock {
                    if (recordingId != null) return@post call.respond(HttpStatusCode.Conflict)
                    val id = UUID.randomUUID().toString()
                    recordingId = id
                    if (useHive) {
                        hiveBroadcast(MediaEvent.RECORDING_STARTED_BROADCAST.id, RecordingStartedBroadcastResponse().encode())
                    } else {
                        val recorder = WebSocketMeetingPeerUser("recorder-$id", "recorder", "Recorder", flags = ParticipantFlags(recorder = true))
                        roomSend(peers.keys, WEB_SOCKET_PEER_JOINED, recorder)
                        peers[recorder.id] = recorder
                    }
                    respondJson(RecordingInfo(id))
                }
            }
            post("/recordings/{id}/stop") {
                caller()
                lock.withLock {
                    val id = call.parameters["id"]
                    if (id != recordingId) return@post call.respond(HttpStatusCode.NotFound)
                    recordingId = null
                    if (useHive) hiveBroadcast(MediaEvent.RECORDING_STOPPED_BROADCAST.id, RecordingStoppedBroadcastResponse().encode())
                    else leave("recorder-$id")
                    call.respond(HttpStatusCode.OK)
                }
            }
            get("/recordings/active") {
                caller()
                recordingId?.let { respondJson(RecordingInfo(it)) } ?: call.respond(HttpStatusCode.NotFound)
            }
            get("/plugins") { caller(); respondJson(MultiplePluginResponse(plugins.keys.map(::plugin))) }
            get("/plugins/{id}") {
                caller()
                call.parameters["id"]!!.takeIf { it in plugins }?.let { respondJson(plugin(it)) } ?: call.respond(HttpStatusCode.NotFound)
            }
            get("/plugins/{id}/site/config.json") {
                plugins[call.parameters["id"]]?.let { respondJson(PluginConfigResponse(it)) } ?: call.respond(HttpStatusCode.NotFound)
            }
            post("/plugins/{id}/authorize") {
                caller()
                call.parameters["id"]!!.takeIf { it in plugins } ?: return@post call.respond(HttpStatusCode.NotFound)
                respondJson(PluginAuthResponse(UUID.randomUUID().toString()))
            }
            post("/logs") {
                caller()
                val logs = json.decodeFromString<PostDyteLogs>(call.receiveText())
                synchronized(uploadedLogs) { uploadedLogs.addAll(logs.logs) }
                call.respond(HttpStatusCode.OK)
            }
            get("/livestream") {
                caller()
                liveStreamUrl?.let { call.respondText(it) } ?: call.respond(HttpStatusCode.NotFound)
            }
            post("/livestream/start") { caller(); liveStreamUrl = "$baseUrl/live/$roomUuid"; call.respond(HttpStatusCode.OK) }
            post("/livestream/stop") { caller(); liveStreamUrl = null; call.respond(HttpStatusCode.OK) }
            get("/peers/{id}/ip") {
                caller()
                peerIps[call.parameters["id"]]?.let { respondJson(IpDetailsResponsePayload(it)) } ?: call.respond(HttpStatusCode.NotFound)
            }
            post("/files") {
                caller()
                val id = UUID.randomUUID().toString()
                files[id] = call.receive<ByteArray>()
                call.respondText("$baseUrl/files/$id/${call.request.queryParameters["name"]}")
            }
            get("/files/{id}/{name}") {
                files[call.parameters["id"]]?.let { call.respondBytes(it) } ?: call.respond(HttpStatusCode.NotFound)
            }
            webSocket("/room") {
                val claims = claimsOf(call)
                val peerId = call.request.queryParameters["peerId"]!!
                peerIps[peerId] = call.request.origin.remoteAddress
                try {
                    for (frame in incoming) {
                        val message = json.parseToJsonElement((frame as Frame.Text).readText()).jsonObject
                        val type = OutboundMeetingEventType.valueOf(message["event"]!!.jsonPrimitive.content)
                        val payload = message["payload"]?.takeUnless { it is JsonNull }
                        val reply = lock.withLock { runCatching { onRoomMessage(claims, peerId, this, type, payload) } }
                        val id = message["id"] ?: continue
                        send(Frame.Text(buildJsonObject {
                            put("id", id)
                            reply.onSuccess { put("payload", it ?: JsonNull) }.onFailure { put("error", JsonPrimitive(it.message)) }
                        }.toString()))
                    }
                } finally {
                    lock.withLock { if (roomSessions[peerId] == this) leave(peerId) }
                }
            }
            webSocket("/socket") {
                val claims = claimsOf(call)
                val peerId = call.request.queryParameters["peerId"]!!
                lock.withLock { hiveSessions.add(this) }
                try {
                    for (frame in incoming) {
                        val message = SocketServiceFrame.ADAPTER.decode(frame.data)
                        lock.withLock { onHiveMessage(claims, peerId, message.event, message.payload) }
                    }
                } finally {
                    lock.withLock { hiveSessions.remove(this) }
                }
            }
        }
    }

    fun start(): String {
        server.start(wait = false)
        val port = runBlocking { server.engine.resolvedConnectors().first().port }
        baseUrl = "http://127.0.0.1:$port"
        return baseUrl
    }

    fun stop() = server.stop(0, 0)

    private fun claimsOf(call: ApplicationCall): TokenClaims {
        val token = call.request.headers[HttpHeaders.Authorization]!!.removePrefix("Bearer ")
        val claims = json.decodeFromString<TokenClaims>(String(Base64.getUrlDecoder().decode(token.split(".")[1])))
        users[claims.userId] = claims
        return claims
    }

    private fun io.ktor.server.routing.RoutingContext.caller() = claimsOf(call)

    private suspend inline fun <reified T> io.ktor.server.routing.RoutingContext.respondJson(value: T) =
        call.respondText(json.encodeToString(value), ContentType.Application.Json)

    private fun plugin(id: String) = PluginResponse(id, plugins.getValue(id), "$baseUrl/plugins/$id/site")

    private fun v1Preset(preset: ParticipantPreset) = preset.permissions.run {
        UserPresetDataWrapper(UserPresetData(UserPreset(UserPresetPermissions(
            canEditDisplayName, hiddenParticipant, isRecorder,
            host.canAcceptRequests, host.canMuteAudio, host.canMuteVideo, host.canKickParticipant, host.canPinParticipant, host.canTriggerRecording,
            plugins.canClose, plugins.canLaunch, polls.canCreate, polls.canView, polls.canVote,
            media.video.permission, media.audioPermission, chat.canSendText, chat.canSendFiles,
            waitingRoom.canAcceptRequests, liveStream.canLiveStream,
        ))))
    }

    private fun peerOf(claims: TokenClaims, peerId: String): WebSocketMeetingPeerUser {
        val permissions = presets.getValue(claims.presetName).permissions
        val isHost = permissions.host.run { canMuteAudio || canMuteVideo || canKickParticipant || canPinParticipant }
        val flags = ParticipantFlags(permissions.isRecorder, permissions.hiddenParticipant)
        return WebSocketMeetingPeerUser(peerId, claims.userId, claims.name, isHost = isHost, flags = flags, presetName = claims.presetName)
    }

    private suspend fun roomSend(to: Collection<String>, type: InboundMeetingEventType, payload: Any? = null) {
        val body = when (payload) {
            null -> JsonNull
            is WebSocketMeetingPeerUser -> json.encodeToJsonElement(payload)
            is DyteChatMessage -> json.encodeToJsonElement(payload)
            else -> json.encodeToJsonElement(WebSocketWebinarStagePeer(payload as String))
        }
        val text = buildJsonObject { put("event", JsonPrimitive(type.name)); put("payload", body) }.toString()
        to.toList().forEach { roomSessions[it]?.send(Frame.Text(text)) }
    }

    private fun others(peerId: String) = peers.keys - peerId

    /** Sets the peer's stage status and tells the peer (where it has an event of its own) and the others. */
    private suspend fun stageChange(id: String, status: StageStatus, toPeer: InboundMeetingEventType?, toOthers: InboundMeetingEventType) {
        peers[id]?.let { peers[id] = it.copy(stageStatus = status) }
        toPeer?.let { roomSend(listOf(id), it) }
        roomSend(others(id), toOthers, id)
    }

    private suspend fun leave(peerId: String) {
        val peer = peers.remove(peerId) ?: return
        roomSessions.remove(peerId)?.close()
        if (pinnedPeerId == peerId) pinnedPeerId = null
        roomSend(peers.keys, WEB_SOCKET_PEER_LEFT, peer)
    }

    private fun id(payload: JsonElement?) = payload!!.jsonObject["id"]!!.jsonPrimitive.content

    private fun channel(payload: JsonElement?): ChatChannel {
        val id = payload!!.jsonObject["channelId"]!!.jsonPrimitive.content
        return channels[id] ?: throw IllegalArgumentException("channel $id not found")
    }

    private suspend fun onRoomMessage(
        claims: TokenClaims,
        peerId: String,
        session: WebSocketSession,
        type: OutboundMeetingEventType,
        payload: JsonElement?,
    ): JsonElement? {
        when (type) {
            JOIN_ROOM -> {
                val me = peerOf(claims, peerId)
                roomSend(peers.keys, WEB_SOCKET_PEER_JOINED, me)
                val present = peers.values.toList()
                peers[peerId] = me
                roomSessions[peerId] = session
                val requests = present.filter { it.stageStatus == StageStatus.REQUESTED_TO_JOIN_STAGE }.map { WebSocketWebinarStagePeer(it.id) }
                return json.encodeToJsonElement(WebSocketJoinRoomModel(present, requests, pinnedPeerId))
            }
            REQUEST_TO_JOIN_STAGE -> stageChange(peerId, StageStatus.REQUESTED_TO_JOIN_STAGE, null, WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED)
            WITHDRAW_REQUEST_TO_JOIN_STAGE -> stageChange(peerId, StageStatus.OFF_STAGE, null, WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN)
            ACCEPT_PRESENTING_REQUEST -> payload!!.jsonArray.forEach {
                stageChange(id(it), StageStatus.ACCEPTED_TO_JOIN_STAGE, WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED, WEB_SOCKET_PEER_ADDED_TO_STAGE)
            }
            REJECT_PRESENTING_REQUEST ->
                stageChange(id(payload), StageStatus.REJECTED_TO_JOIN_STAGE, WEB_SOCKET_REQUEST_TO_JOIN_STAGE_REJECTED, WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE)
            START_PRESENTING -> stageChange(peerId, StageStatus.ON_STAGE, WEB_SOCKET_STARTED_PRESENTING, WEB_SOCKET_PEER_STARTED_PRESENTING)
            STOP_PRESENTING -> stageChange(peerId, StageStatus.OFF_STAGE, null, WEB_SOCKET_PEER_STOPPED_PRESENTING)
            REMOVE_PEER_FROM_STAGE -> stageChange(id(payload), StageStatus.OFF_STAGE, WEB_SOCKET_REMOVED_FROM_STAGE, WEB_SOCKET_PEER_REMOVED_FROM_STAGE)
            MUTE_AUDIO -> muted.getOrPut(id(payload)) { mutableSetOf() }.add("audio")
            MUTE_VIDEO -> muted.getOrPut(id(payload)) { mutableSetOf() }.add("video")
            PIN_PEER -> {
                pinnedPeerId = id(payload)
                roomSend(peers.keys, WEB_SOCKET_PEER_PINNED, pinnedPeerId)
            }
            UNPIN_PEER -> {
                pinnedPeerId = null
                roomSend(peers.keys, WEB_SOCKET_PEER_UNPINNED)
            }
            KICK_PEER -> leave(id(payload))
            SEND_CHAT_MESSAGE -> {
                val fields = payload!!.jsonObject.mapValues { it.value.jsonPrimitive.takeUnless { value -> value is JsonNull }?.content }
                val message = DyteChatMessage(
                    UUID.randomUUID().toString(), claims.userId, claims.name, fields.getValue("type")!!, System.currentTimeMillis(),
                    fields["message"], fields["name"], fields["size"]?.toLong(), fields["link"], fields["channelId"],
                )
                val members = message.channelId?.let { channelId -> channels.getValue(channelId).memberIds }
                roomSend(peers.filterValues { members == null || it.userId in members }.keys, WEB_SOCKET_CHAT_MESSAGE, message)
            }
            GET_CHANNELS -> return json.encodeToJsonElement(channels.values.filter { claims.userId in it.memberIds })
            CREATE_CHANNEL -> {
                val asked = json.decodeFromJsonElement<ChatChannel>(payload!!)
                val channel = asked.copy(id = UUID.randomUUID().toString(), memberIds = (asked.memberIds + claims.userId).distinct())
                channels[channel.id] = channel
                return json.encodeToJsonElement(channel)
            }
            UPDATE_CHANNEL -> {
                val channel = channel(payload)
                val update = json.decodeFromJsonElement<ChatChannelUpdateParams>(payload!!.jsonObject["update"]!!)
                val updated = channel.copy(
                    displayName = update.displayName ?: channel.displayName,
                    displayPictureUrl = update.displayPictureUrl ?: channel.displayPictureUrl,
                    visibility = update.visibility ?: channel.visibility,
                    memberIds = update.memberIds ?: channel.memberIds,
                )
                channels[updated.id] = updated
                return json.encodeToJsonElement(updated)
            }
            GET_CHANNEL_MEMBERS -> return json.encodeToJsonElement(
                channel(payload).memberIds.mapNotNull { userId ->
                    peers.values.firstOrNull { it.userId == userId } ?: users[userId]?.let { peerOf(it, userId) }
                }
            )
        }
        return null
    }

    private suspend fun hiveBroadcast(event: Int, payload: ByteArray) {
        val frame = SocketServiceFrame(event, UUID.randomUUID().toString(), payload.toByteString()).encode()
        hiveSessions.toList().forEach { it.send(Frame.Binary(true, frame)) }
    }

    private suspend fun onHiveMessage(claims: TokenClaims, peerId: String, event: Int, payload: ByteString) {
        val changed = mutableMapOf<String, StageType>()
        fun status(userId: String, type: StageType) {
            stageRequests.remove(userId)
            changed[userId] = type
        }
        when (event) {
            RoomEvent.REQUEST_STAGE_ACCESS.id -> {
                status(claims.userId, StageType.STAGE_TYPE_REQUESTED_STAGE)
                stageRequests[claims.userId] = StageRequest(peerId, claims.userId, claims.name)
            }
            RoomEvent.CANCEL_STAGE_REQUEST.id -> status(claims.userId, StageType.STAGE_TYPE_OFF_STAGE)
            RoomEvent.GRANT_STAGE_REQUEST.id ->
                GrantStageAccessRequest.ADAPTER.decode(payload).user_ids.forEach { status(it, StageType.STAGE_TYPE_APPROVED_STAGE) }
            RoomEvent.DENY_STAGE_REQUEST.id ->
                DenyStageAccessRequest.ADAPTER.decode(payload).user_ids.forEach { status(it, StageType.STAGE_TYPE_REJECTED_STAGE) }
            RoomEvent.JOIN_STAGE.id -> status(claims.userId, StageType.STAGE_TYPE_ON_STAGE)
            RoomEvent.LEAVE_STAGE.id ->
                LeaveStageRequest.ADAPTER.decode(payload).user_ids.forEach { status(it, StageType.STAGE_TYPE_OFF_STAGE) }
        }
        hiveBroadcast(RoomEvent.GET_STAGE_REQUESTS.id, GetStageRequestsResponse(stageRequests.values.toList()).encode())
        changed.forEach { (userId, type) -> hiveBroadcast(RoomEvent.PEER_STAGE_STATUS_UPDATE.id, PeerStatusUpdate(userId, type).encode()) }
    }
}
