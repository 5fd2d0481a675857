/*
 * Connects BaseChatController to the room-node socket. Outgoing messages go out as
 * SEND_CHAT_MESSAGE events. The payload of each WEB_SOCKET_CHAT_MESSAGE event is stored through
 * onNewMessage by a listener registered at construction.
 */
package io.evbenor.core.chat

import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.network.IApiClient
import io.evbenor.core.socket.IRoomNodeSocketService
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import kotlinx.serialization.json.JsonObject

/**
 * Sends chat messages over the room-node socket; the room node stamps and broadcasts each one,
 * back to the sender too.
 */
class RoomNodeChatController(
    apiClient: IApiClient,
    private val socket: IRoomNodeSocketService,
) : BaseChatController(apiClient) {
    init {
        socket.addMessageEventListener(InboundMeetingEventType.WEB_SOCKET_CHAT_MESSAGE, object : SocketMessageEventListener {
            override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                // The payload must already be a DyteChatMessage; any other payload makes the cast
                // throw a ClassCastException.
                onNewMessage(event.payload as DyteChatMessage)
            }
        })
    }

    override suspend fun send(message: JsonObject) {
        // The reply from sendMessage is discarded; the message enters this participant's list only
        // through the listener above.
        socket.sendMessage(OutboundMeetingEventType.SEND_CHAT_MESSAGE, message)
    }
}
