/*
 * Chat state shared by transports: subclasses supply send() and call onNewMessage for each
 * incoming message, which stores it and notifies listeners. Text goes straight to send(). Files
 * and images are first POSTed to the API base URL's /files path, and the response body becomes the
 * message's link. Pagination runs only over the messages kept locally.
 */
package io.evbenor.core.chat

import android.net.Uri
import io.evbenor.core.Result
import io.evbenor.core.chat.models.GetMessagesResult
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.listeners.DyteChatEventsListener
import io.evbenor.core.network.IApiClient
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the messages this participant received. Files and images are uploaded first; the message
 * carries the link the server gave them. A channelId sends to that channel.
 */
abstract class BaseChatController(private val apiClient: IApiClient) : EventEmitter<DyteChatEventsListener>() {
    /**
     * A copy-on-write list lets getMessages and pagination read while onNewMessage appends from
     * socket handlers.
     */
    private val messages = CopyOnWriteArrayList<DyteChatMessage>()

    protected abstract suspend fun send(message: JsonObject)

    protected fun onNewMessage(message: DyteChatMessage) {
        messages.add(message)
        emitEvent { it.onNewChatMessage(message) }
    }

    /**
     * Returns a copy, so a caller's list never changes after the call.
     */
    fun getMessages(): List<DyteChatMessage> = messages.toList()

    suspend fun sendMessage(message: String, channelId: String? = null) =
        send(buildJsonObject {
            put("type", JsonPrimitive("TEXT"))
            put("message", JsonPrimitive(message))
            // A null channelId is encoded as JSON null, which means the meeting chat.
            put("channelId", JsonPrimitive(channelId))
        })

    suspend fun sendFileMessage(filePath: String, channelId: String? = null) = sendFile("FILE", File(filePath), channelId)

    /**
     * Only the Uri's path is used; a Uri with no path makes !! throw a NullPointerException.
     */
    suspend fun sendFileMessage(fileUri: Uri, channelId: String? = null) = sendFile("FILE", File(fileUri.path!!), channelId)

    suspend fun sendImageMessage(imagePath: String, channelId: String? = null) = sendFile("IMAGE", File(imagePath), channelId)

    suspend fun sendImageMessage(imageUri: Uri, channelId: String? = null) = sendFile("IMAGE", File(imageUri.path!!), channelId)

    private suspend fun sendFile(type: String, file: File, channelId: String?) {
        // The file name goes as a query parameter and the whole file is read into memory as the
        // body; the response text is used unchanged as the link.
        val link = apiClient.getClient().post("${apiClient.getApiBaseUrl()}/files") {
            parameter("name", file.name)
            setBody(file.readBytes())
        }.bodyAsText()
        send(buildJsonObject {
            put("type", JsonPrimitive(type))
            put("name", JsonPrimitive(file.name))
            // The size is file.length() in bytes.
            put("size", JsonPrimitive(file.length()))
            put("link", JsonPrimitive(link))
            put("channelId", JsonPrimitive(channelId))
        })
    }

    /**
     * A page of the messages of one channel (null: the meeting chat) sent before the timestamp,
     * newest first, or after it, oldest first, when reversed is false.
     */
    fun getMessagesPaginated(
        timestamp: Long,
        size: Int,
        offset: Int,
        reversed: Boolean,
        channelId: String?,
    ): Result<GetMessagesResult, String> {
        // Channels are matched by equality, so a null channelId selects only messages whose
        // channelId is null.
        val inChannel = messages.filter { it.channelId == channelId }
        // Example: with times 10, 20, 30 and 40, timestamp 35 and reversed true, the candidates
        // are 30, 20, 10; size 2 and offset 0 give [30, 20] with hasMore true, since 3 > 2. The
        // timestamp itself is excluded in both directions.
        val candidates = if (reversed) {
            inChannel.filter { it.time < timestamp }.sortedByDescending { it.time }
        } else {
            inChannel.filter { it.time > timestamp }.sortedBy { it.time }
        }
        // Always returns Success; hasMore is true when candidates remain past offset + size.
        return Result.Success(GetMessagesResult(candidates.drop(offset).take(size), candidates.size > offset + size))
    }
}
