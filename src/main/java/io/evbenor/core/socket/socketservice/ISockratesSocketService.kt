/*
 * Subscribes listeners to integer event ids and sends optional byte payloads under an event id.
 */
package io.evbenor.core.socket.socketservice

interface ISockratesSocketService {
    fun subscribe(event: Int, listener: SocketServiceEventListener)

    suspend fun send(id: Int, payload: ByteArray?)
}

interface SocketServiceEventListener {
    fun onEvent(event: Int, eventId: String?, payload: ByteArray?)
}
