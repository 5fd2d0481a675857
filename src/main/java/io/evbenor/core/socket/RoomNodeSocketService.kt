/*
 * connect must run before any send, because the session is lateinit. Outbound requests are matched
 * to replies by random ids held in replies until the reader coroutine completes them. Pushed
 * events are dispatched by type to listeners added through addMessageEventListener.
 */
package io.evbenor.core.socket

import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * JSON socket to the room node. A frame with an id answers the message sent with that id; one with
 * an event is decoded into that event's payload model and handed to its listeners in arrival order.
 */
class RoomNodeSocketService(private val client: HttpClient, private val url: String) : IRoomNodeSocketService {
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * One list per event type, created at the first registration. Copy-on-write lets listeners be
     * added while the reader is iterating.
     */
    private val listeners = ConcurrentHashMap<InboundMeetingEventType, CopyOnWriteArrayList<SocketMessageEventListener>>()
    /**
     * Pending sendMessage calls, keyed by their id. An entry is removed when its reply arrives.
     */
    private val replies = ConcurrentHashMap<String, CompletableDeferred<JsonElement?>>()
    /**
     * Set by connect; a send before connect throws UninitializedPropertyAccessException.
     */
    private lateinit var session: DefaultClientWebSocketSession

    suspend fun connect() {
        session = client.webSocketSession(url)
        // The reader runs in its own scope on the IO dispatcher, not tied to the caller, so
        // connect returns once the session is open. It loops until the incoming channel closes.
        CoroutineScope(Dispatchers.IO).launch {
            for (frame in session.incoming) {
                // Each frame is expected to be a text frame holding a JSON object; any other frame
                // throws here.
                val message = json.parseToJsonElement((frame as Frame.Text).readText()).jsonObject
                // A JSON null payload is treated the same as a missing one.
                val payload = message["payload"]?.takeUnless { it is JsonNull }
                val id = message["id"]
                if (id != null) {
                    // remove both fetches and drops the waiting reply. An id with no pending call
                    // yields null, and that reply is ignored.
                    val reply = replies.remove(id.jsonPrimitive.content)
                    val error = message["error"]
                    // An error field fails the waiting sendMessage, with the error text as the
                    // message. Otherwise the call resumes with the payload, which may be null.
                    if (error != null) reply?.completeExceptionally(Exception(error.jsonPrimitive.content)) else reply?.complete(payload)
                } else {
                    // A frame without an id must name an InboundMeetingEventType exactly, for
                    // example "WEB_SOCKET_CHAT_MESSAGE"; otherwise valueOf throws.
                    val type = InboundMeetingEventType.valueOf(message["event"]!!.jsonPrimitive.content)
                    // Decodes with the type's serializer. A payload on a type without a serializer
                    // throws at the !!, and a frame with no payload gives the event a null
                    // payload.
                    val event = InboundMeetingEvent(type, payload?.let { json.decodeFromJsonElement(type.payloadSerializer!!, it) })
                    // Listeners run one at a time inside the reader, so each must return before
                    // the next frame is read.
                    listeners[type]?.forEach { it.onMessageEvent(event) }
                }
            }
        }
    }

    override fun addMessageEventListener(type: InboundMeetingEventType, listener: SocketMessageEventListener) {
        listeners.getOrPut(type) { CopyOnWriteArrayList() }.add(listener)
    }

    override suspend fun sendMessage(type: OutboundMeetingEventType, payload: JsonElement?): JsonElement? {
        val id = UUID.randomUUID().toString()
        val reply = CompletableDeferred<JsonElement?>()
        // Registered before sending, so a reply that comes back at once still finds its deferred.
        replies[id] = reply
        send(id, type, payload)
        // Suspends, with no timeout, until the reader completes the deferred.
        return reply.await()
    }

    /**
     * Sent without an id, so no reply is tracked.
     */
    override suspend fun sendMessageAsync(type: OutboundMeetingEventType, payload: JsonElement?) = send(null, type, payload)

    private suspend fun send(id: String?, type: OutboundMeetingEventType, payload: JsonElement?) {
        // Builds, for example, {"id":"u1","event":"KICK_PEER","payload":{"id":"p1"}}. The id is
        // left out for async sends, and payload is JSON null when there is none.
        session.send(Frame.Text(buildJsonObject {
            id?.let { put("id", JsonPrimitive(it)) }
            put("event", JsonPrimitive(type.name))
            put("payload", payload ?: JsonNull)
        }.toString()))
    }
}
