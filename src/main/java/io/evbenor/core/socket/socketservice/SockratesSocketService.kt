/*
 * Opens a Ktor WebSocket session, then reads each incoming frame on an IO coroutine, decodes it
 * and hands it to the listeners for its event. connect must finish before send is called, because
 * send uses the session and only connect assigns it. Subscriptions may be added before or after
 * connecting, since both paths share the listener map.
 */
package io.evbenor.core.socket.socketservice

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.websocket.Frame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okio.ByteString.Companion.toByteString
import socket.frame.SocketServiceFrame
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Binary socket to the socket service: every message is a SocketServiceFrame, dispatched to the
 * listeners subscribed to its event id.
 */
class SockratesSocketService(private val client: HttpClient, private val url: String) : ISockratesSocketService {
    /**
     * The concurrent map and the copy-on-write lists let subscribe add listeners while the read
     * loop is iterating over them.
     */
    private val listeners = ConcurrentHashMap<Int, CopyOnWriteArrayList<SocketServiceEventListener>>()
    private lateinit var session: DefaultClientWebSocketSession

    suspend fun connect() {
        session = client.webSocketSession(url)
        // The read loop runs in its own scope, so connect returns as soon as the session opens;
        // listeners are then called on an IO thread until the incoming channel closes.
        CoroutineScope(Dispatchers.IO).launch {
            for (frame in session.incoming) {
                val message = SocketServiceFrame.ADAPTER.decode(frame.data)
                listeners[message.event]?.forEach { it.onEvent(message.event, message.id, message.payload.toByteArray()) }
            }
        }
    }

    override fun subscribe(event: Int, listener: SocketServiceEventListener) {
        listeners.getOrPut(event) { CopyOnWriteArrayList() }.add(listener)
    }

    override suspend fun send(id: Int, payload: ByteArray?) {
        // A null payload goes out as zero bytes, and every frame gets a fresh random UUID as its
        // id.
        val frame = SocketServiceFrame(id, UUID.randomUUID().toString(), (payload ?: ByteArray(0)).toByteString())
        session.send(Frame.Binary(true, frame.encode()))
    }
}
