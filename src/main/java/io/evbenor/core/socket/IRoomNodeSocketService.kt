/*
 * Socket contract to the room node. Listeners register for each inbound event type, and outbound
 * messages are either awaited for a reply or sent without one.
 */
package io.evbenor.core.socket

import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import kotlinx.serialization.json.JsonElement

interface IRoomNodeSocketService {
    fun addMessageEventListener(type: InboundMeetingEventType, listener: SocketMessageEventListener)

    /**
     * Waits for the room node's reply and returns its payload; a reply with an error throws.
     */
    suspend fun sendMessage(type: OutboundMeetingEventType, payload: JsonElement?): JsonElement?

    suspend fun sendMessageAsync(type: OutboundMeetingEventType, payload: JsonElement?)
}

/**
 * Gets the decoded event. It is suspending, so in RoomNodeSocketService a slow listener delays the
 * ones after it.
 */
interface SocketMessageEventListener {
    suspend fun onMessageEvent(event: InboundMeetingEvent)
}
