/*
 * Each channel operation is one request and reply over the room-node socket. request() decodes the
 * reply into the expected type and turns any exception into a Failure. Sending into a channel only
 * passes the channelId to the shared chat controller, so channel messages arrive and are stored
 * through that controller's listener and list.
 */
package io.evbenor.core.chat.channel

import android.net.Uri
import io.evbenor.core.Result
import io.evbenor.core.chat.BaseChatController
import io.evbenor.core.chat.models.ChatChannel
import io.evbenor.core.chat.models.ChatChannelUpdateParams
import io.evbenor.core.models.DyteParticipant
import io.evbenor.core.socket.IRoomNodeSocketService
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement

/**
 * Channels of a CHAT meeting, kept by the room node; an error it reports comes back as the
 * Failure's message.
 */
class ChatChannelController(
    private val socket: IRoomNodeSocketService,
    private val chatController: BaseChatController,
) {
    /**
     * ignoreUnknownKeys lets replies carrying extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * It is inline and reified so that T's serializer is resolved at each call site. A null reply
     * makes !! throw, which is caught here as well.
     */
    private suspend inline fun <reified T> request(type: OutboundMeetingEventType, payload: JsonElement?): Result<T, String> =
        try {
            Result.Success(json.decodeFromJsonElement<T>(socket.sendMessage(type, payload)!!))
        } catch (e: Exception) {
            Result.Failure(e.message ?: "Unknown exception occurs")
        }

    /**
     * Unlike the other calls, this is not wrapped in request(), so a null reply or a decode error
     * propagates to the caller as an exception.
     */
    suspend fun getChannels(): List<ChatChannel> =
        json.decodeFromJsonElement(socket.sendMessage(OutboundMeetingEventType.GET_CHANNELS, null)!!)

    suspend fun createChannel(
        name: String,
        memberIds: List<String>,
        displayPictureUrl: String?,
        visibility: ChatChannel.ChannelVisibility,
        isDirectMessage: Boolean,
    ): Result<ChatChannel, String> = request(
        OutboundMeetingEventType.CREATE_CHANNEL,
        json.encodeToJsonElement(ChatChannel("", name, displayPictureUrl, visibility, isDirectMessage, memberIds))
    )

    suspend fun updateChannel(channelId: String, channelUpdateParams: ChatChannelUpdateParams): Result<ChatChannel, String> =
        request(OutboundMeetingEventType.UPDATE_CHANNEL, buildJsonObject {
            put("channelId", JsonPrimitive(channelId))
            put("update", json.encodeToJsonElement(channelUpdateParams))
        })

    /**
     * Members are decoded as WebSocketMeetingPeerUser and mapped field by field to
     * DyteParticipant. A Failure is passed back unchanged, since its success type is Nothing.
     */
    suspend fun getChannelMembers(channelId: String): Result<List<DyteParticipant>, String> =
        when (val members = request<List<WebSocketMeetingPeerUser>>(
            OutboundMeetingEventType.GET_CHANNEL_MEMBERS,
            buildJsonObject { put("channelId", JsonPrimitive(channelId)) }
        )) {
            is Result.Success -> Result.Success(members.value.map {
                DyteParticipant(it.id, it.userId, it.name, it.picture, it.isHost, it.clientSpecificId, it.flags, it.presetName)
            })
            is Result.Failure -> members
        }

    /**
     * Forwards to the shared chat controller with the channelId set.
     */
    suspend fun sendTextMessageToChannel(channelId: String, message: String) = chatController.sendMessage(message, channelId)

    suspend fun sendImageMessageToChannel(channelId: String, imageUri: Uri) = chatController.sendImageMessage(imageUri, channelId)

    suspend fun sendFileMessageToChannel(channelId: String, fileUri: Uri) = chatController.sendFileMessage(fileUri, channelId)
}
